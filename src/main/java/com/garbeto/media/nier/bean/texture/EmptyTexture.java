/*
 * Supplies a 2x2 fully transparent bitmap as a GL texture. It is uploaded on the first load and
 * freed, together with the bitmap, on release.
 */
package com.garbeto.media.nier.bean.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.garbeto.media.opengl.GlLog;

class EmptyTexture extends BaseTexture {

    private Bitmap bitmap;

    public EmptyTexture() {
        bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // CLEAR mode sets every pixel to transparent, whatever the bitmap held before.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.save();
    }

    @Override
    public int load() {
        if(textureId == -1) {
            textureId = GlLog.loadTexture(bitmap, false);
        }
        return 0;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * Deletes the GL texture through the base class first, then recycles the bitmap; the
     * isRecycled check keeps repeated release calls from recycling it twice.
     */
    @Override
    public void release() {
        super.release();

        if(!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
