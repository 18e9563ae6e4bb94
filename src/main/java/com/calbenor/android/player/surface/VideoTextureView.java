/*
 * Implements the render surface as a TextureView that is also its own texture listener. After
 * init, the platform's texture callbacks create and release the Surface and pass each event on to
 * the controller's callback. setVideoSize stores the size and requests a layout, and onMeasure
 * fits that aspect ratio inside the measure specs.
 */
package com.calbenor.android.player.surface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

/**
 * TextureView render surface. It measures itself to the video's aspect ratio within the space it
 * is given once the video size is known.
 */
@SuppressLint("ViewConstructor")
public class VideoTextureView extends TextureView implements RenderSurface, TextureView.SurfaceTextureListener {
    private final SurfaceController controller;
    /**
     * Non-null only between onSurfaceTextureAvailable and either texture destruction or release.
     */
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    public VideoTextureView(Context context, SurfaceController controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    public void init() {
        setSurfaceTextureListener(this);
    }

    @Override
    public View getSurfaceView() {
        return this;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public int getSurfaceWidth() {
        return getWidth();
    }

    @Override
    public int getSurfaceHeight() {
        return getHeight();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void release() {
        setSurfaceTextureListener(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for EXACTLY and AT_MOST, and uses the video size only
        // for UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares the two aspect ratios by cross-multiplying, which avoids fractions. For
            // example, video 1920x1080 in a 1080x1920 space: 1920*1920 is greater than 1080*1080,
            // so height becomes 1080*1080/1920 = 607 (integer division) and width stays 1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (controller.getCallback() != null) {
            // The callback is told only after surface is set, so it can call getSurface straight
            // away.
            controller.getCallback().onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (controller.getCallback() != null) {
            controller.getCallback().onSurfaceChanged();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (controller.getCallback() != null) {
            controller.getCallback().onSurfaceDestroyed();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
