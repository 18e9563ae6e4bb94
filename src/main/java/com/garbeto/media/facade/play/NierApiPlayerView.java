/*
 * A TextureView that registers a surface texture listener whose callbacks do nothing.
 * onSurfaceTextureDestroyed returns false, so the view does not release the SurfaceTexture itself
 * when it is destroyed.
 */
package com.garbeto.media.facade.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 魔法视频播放器控件
 */

public class NierApiPlayerView extends TextureView {

    public NierApiPlayerView(Context context) {
        this(context, null);
    }

    public NierApiPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NierApiPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run after super(), so the listener field is already built when it is
        // registered here.
        setSurfaceTextureListener(surfaceTextureListener);
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
}
