/*
 * Draws thirteen copies of one bitmap that fade in and out, rise, pulse in size and swing in
 * rotation as a shared time value advances. Each particle has a fractional start position and a
 * phase lag; update turns the time into alpha, scale, height and rotation for each particle, and
 * draw maps the fractions to pixels using the size from setSize. Before the first update every
 * particle has alpha and scale 0, so nothing visible is drawn.
 */
package com.calbenor.android.ui.widgets.likeanim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class LikeParticleRenderer {

    private List<Particle> particles = new ArrayList<>();
    private Bitmap bitmap;
    private int width;
    private int height;
    private Paint paint = new Paint();
    private Context context;

    LikeParticleRenderer(Context context) {
        this.context = context;
        initParticles();
    }

    private void initParticles() {
        // The arguments are x and y as fractions of the view size, then the phase by which this
        // particle lags the shared time.
        particles.add(new Particle(0.5f, 0.5f, 0f));
        particles.add(new Particle(0.4f, 0.35f, 0.2f));
        particles.add(new Particle(0.3f, 0.35f, 0.75f));
        particles.add(new Particle(0.6f, 0.4f, 1f));
        particles.add(new Particle(0.19999999f, 0.75f, 0f));
        particles.add(new Particle(0.5f, 0.55f, 1.07f));
        particles.add(new Particle(0.5f, 0.75f, 0f));
        particles.add(new Particle(0.45f, 0.5f, 0.2f));
        particles.add(new Particle(0.7f, 0.7f, 0.6f));
        particles.add(new Particle(0.7f, 0.8f, .9f));
        particles.add(new Particle(0.25f, 0.75f, 0.44f));
        particles.add(new Particle(0.35f, 0.85f, 0.12f));
        particles.add(new Particle(0.65f, 0.95f, 0.25f));
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        for (Particle particle : particles) {
            // The bitmap is centered on the particle's pixel point, e.g. x 0.5 in a 400px view
            // with a 100px bitmap gives left 150.
            float pivotX = particle.baseX * width + bitmap.getWidth() / 2;
            float pivotY = particle.y * height + bitmap.getHeight() / 2;
            float left = particle.baseX * width - bitmap.getWidth() / 2;
            float top = particle.y * height - bitmap.getHeight() / 2;

            canvas.save();
            paint.setAlpha((int) (particle.alpha * 255));
            canvas.rotate(particle.rotation, pivotX, pivotY);
            canvas.scale(particle.scale, particle.scale, pivotX, pivotY);
            canvas.drawBitmap(bitmap, left, top, paint);
            canvas.restore();
        }
        paint.setAlpha(255);
    }

    public void loadBitmap(int drawable) {
        try {
            // If decoding throws, the previous bitmap, possibly null, is kept.
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        } catch (Exception e) {
            return;
        }
    }

    public void update(float f) {
        for (Particle particle : particles) {
            // Each curve gets local time f - phase; e.g. phase 0.2 at f 0.7 gives 0.5, which
            // yields alpha 1, scale 1.0, a rise of about 0.167 of the height and rotation 0.
            particle.scale = scaleCurve(f - particle.phase);
            particle.alpha = alphaCurve(f - particle.phase);
            particle.y = particle.baseY - offsetCurve(f - particle.phase);
            particle.rotation = rotationCurve(f - particle.phase);
        }
    }

    private float rotationCurve(float f) {
        // The rotation swings from -15 degrees at local time 0 to +15 at local time 1.
        return (float) (-Math.cos(f * Math.PI) * 15);
    }

    private float offsetCurve(float f) {
        return f * (1 / 3f);
    }

    private float scaleCurve(float f) {
        return (float) (0.8f + Math.abs(Math.sin(f * Math.PI)) * 0.2f);
    }

    private float alphaCurve(float f) {
        // Outside the open range 0 to 1 the particle is invisible, so each one shows once; the
        // 1.07 phase reaches only 0.93 by the end, an alpha of about 0.22.
        if (f >= 1 || f <= 0) {
            return 0;
        }
        return (float) Math.abs(Math.sin(f * Math.PI));
    }

    class Particle {
        private float baseX;
        private float baseY;
        private float y;
        private float phase;
        private float alpha;
        private float scale;
        private float rotation;

        Particle(float x, float y, float phase) {
            this.baseX = x;
            this.baseY = y;
            this.phase = phase;
            this.y = y;
        }
    }

}
