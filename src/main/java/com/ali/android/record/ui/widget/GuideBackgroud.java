/*
 * Draws a filled speech-bubble shape in one solid color: a rounded rectangle with a triangular
 * arrow on one side. Sizes come from dp values converted to pixels in init, which every
 * constructor calls. On each layout the body rectangle and the three arrow points are recomputed
 * from the view's current size. onDraw joins them into one path and fills it. Arrow side,
 * alignment and shift start as TOP, CENTER and 0.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;

public class GuideBackgroud extends View {

    public enum POS {
        TOP, BOTTOM, LEFT, RIGHT
    }
    public enum ALIGN {
        START, CENTER, END;
    }

    /**
     * Which edge carries the arrow, where along that edge it sits, and, for START or END, its
     * pixel offset from that end.
     */
    private POS arrowPos = POS.TOP;
    private ALIGN arrowAlign = ALIGN.CENTER;
    private int shift;

    private int arrowWidth;
    private int arrowHeight;
    private float radius;

    private int solidColor;

    Paint paint;
    RectF bounds;
    /**
     * Three {x, y} points. Index 0 is the arrow tip on the view edge; 1 and 2 are the base corners
     * where the arrow meets the body.
     */
    int[][] arrowPoints;
    Path path;

    public GuideBackgroud(Context context) {
        super(context);
        init();
    }

    public GuideBackgroud(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideBackgroud(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * For TOP and BOTTOM, arrowWidth is the base length and arrowHeight the depth. For LEFT and
     * RIGHT the roles swap: the arrow reaches arrowWidth inward over an arrowHeight base.
     */
    private void init() {
        arrowWidth = ScreenUtils.dpToPx(12.0F);
        arrowHeight = ScreenUtils.dpToPx(6.0F);
        radius = ScreenUtils.dpToPx(8.0F);
        solidColor = getContext().getResources().getColor(R.color.app_red);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // SRC_OVER is ordinary alpha blending over what is already on the canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setColor(solidColor);
        bounds = new RectF();
        path = new Path();
        arrowPoints = new int[3][2];
    }

    public void setSolidColor(int color) {
        this.solidColor = color;
        if (paint != null) {
            paint.setColor(solidColor);
        }
    }

    public int getArrowWidth() {
        return arrowWidth;
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    public POS getArrowPos() {
        return arrowPos;
    }

    public ALIGN getArrowAlign() {
        return arrowAlign;
    }

    public int getShift() {
        return shift;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
        updateArrowPoints();
    }

    /**
     * The body fills the view except for a strip as deep as the arrow on its side. That strip is
     * arrowWidth wide for LEFT or RIGHT and arrowHeight tall for TOP or BOTTOM. Example: a 200 by
     * 60 view with a TOP arrow 6 deep gets bounds (0, 6, 200, 60).
     */
    private void updateBounds() {
        int left = 0, top = 0, right = getWidth();
        if (arrowPos == POS.LEFT) {
            left = arrowWidth;
        } else if (arrowPos == POS.RIGHT) {
            right = getWidth() - arrowWidth;
        }

        int bottom = getHeight();
        if (arrowPos == POS.TOP) {
            top = arrowHeight;
        } else if (arrowPos == POS.BOTTOM) {
            bottom = getHeight() - arrowHeight;
        }
        bounds.set(left, top, right, bottom);
    }

    /**
     * CENTER puts the tip mid-edge. START puts it shift plus half the base from the start, and END
     * mirrors that from the far end; halves use integer division. Example: TOP and CENTER on a
     * 200-wide view with a 12 by 6 arrow give a tip at (100, 0) and base corners at (94, 6) and
     * (106, 6).
     */
    private void updateArrowPoints() {
        if (arrowPos == POS.LEFT) {
            arrowPoints[0][0] = 0;
            arrowPoints[1][0] = arrowWidth;
            arrowPoints[2][0] = arrowWidth;
            if (arrowAlign == ALIGN.CENTER) {
                arrowPoints[0][1] = getHeight() / 2;
            } else if (arrowAlign == ALIGN.START) {
                arrowPoints[0][1] = shift + arrowHeight / 2;
            } else {
                arrowPoints[0][1] = getHeight() - shift - arrowHeight / 2;
            }
            arrowPoints[1][1] = arrowPoints[0][1] - arrowHeight / 2;
            arrowPoints[2][1] = arrowPoints[0][1] + arrowHeight / 2;
        } else if (arrowPos == POS.RIGHT) {
            arrowPoints[0][0] = getWidth();
            arrowPoints[1][0] = getWidth() - arrowWidth;
            arrowPoints[2][0] = getWidth() - arrowWidth;
            if (arrowAlign == ALIGN.CENTER) {
                arrowPoints[0][1] = getHeight() / 2;
            } else if (arrowAlign == ALIGN.START) {
                arrowPoints[0][1] = shift + arrowHeight / 2;
            } else {
                arrowPoints[0][1] = getHeight() - shift - arrowHeight / 2;
            }
            arrowPoints[1][1] = arrowPoints[0][1] - arrowHeight / 2;
            arrowPoints[2][1] = arrowPoints[0][1] + arrowHeight / 2;
        } else if (arrowPos == POS.TOP) {
            arrowPoints[0][1] = 0;
            arrowPoints[1][1] = arrowHeight;
            arrowPoints[2][1] = arrowHeight;
            if (arrowAlign == ALIGN.CENTER) {
                arrowPoints[0][0] = (getWidth() / 2);
            } else if (arrowAlign == ALIGN.START) {
                arrowPoints[0][0] = shift + arrowWidth / 2;
            } else {
                arrowPoints[0][0] = getWidth() - shift - arrowWidth / 2;
            }
            arrowPoints[1][0] = arrowPoints[0][0] - arrowWidth / 2;
            arrowPoints[2][0] = arrowPoints[0][0] + arrowWidth / 2;
        } else if (arrowPos == POS.BOTTOM) {
            arrowPoints[0][1] = getHeight();
            arrowPoints[1][1] = getHeight() - arrowHeight;
            arrowPoints[2][1] = getHeight() - arrowHeight;
            if (arrowAlign == ALIGN.CENTER) {
                arrowPoints[0][0] = getWidth() / 2;
            } else if (arrowAlign == ALIGN.START) {
                arrowPoints[0][0] = shift + arrowWidth / 2;
            } else {
                arrowPoints[0][0] = getWidth() - shift - arrowWidth / 2;
            }
            arrowPoints[1][0] = arrowPoints[0][0] - arrowWidth / 2;
            arrowPoints[2][0] = arrowPoints[0][0] + arrowWidth / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(View.LAYER_TYPE_NONE, null);
        // 每次绘制前清空路径, 避免重复累加
        path.reset();
        // The rectangle and the triangle are separate contours of one path. The triangle's base
        // lies on the body edge, so the single fill reads as one shape.
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        path.moveTo(arrowPoints[1][0], arrowPoints[1][1]);
        path.lineTo(arrowPoints[0][0], arrowPoints[0][1]);
        path.lineTo(arrowPoints[2][0], arrowPoints[2][1]);
        path.close();
        canvas.drawPath(path, paint);
    }
}
