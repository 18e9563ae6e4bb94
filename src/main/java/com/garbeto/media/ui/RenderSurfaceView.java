/*
 * Hosts a caller-supplied renderer on a GL surface and chooses OpenGL ES 3 when the device and API
 * level allow it, otherwise ES 2. setupRenderer sets up the EGL setup, renderer and holder
 * callback in one pass and must run before the view is shown. The registered SurfaceListener
 * receives two signals: onSurfaceReady when the renderer reports completion, and
 * onSurfaceDestroyed when the holder's surface goes away. When the EGL surface is destroyed, the
 * camera frame pipeline singleton is stopped as well.
 */
package com.garbeto.media.ui;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.garbeto.media.opengl.GlVersion;
import com.garbeto.media.shortvideo.pipeline.CameraFramePipeline;
import com.garbeto.media.util.Logger;
import com.garbeto.media.video.BaseRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class RenderSurfaceView extends GLSurfaceView implements BaseRenderer.OnCompleteListener {
    private SurfaceListener listener;
    /**
     * Only destruction is forwarded to the listener; creation and size changes are just logged.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        @TargetApi(9)
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.log("MediaKit", "SurfaceView created");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Logger.log("MediaKit", "SurfaceView width:" + width + " height:" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.log("MediaKit", "SurfaceView destroy");
            if (listener != null) {
                listener.onSurfaceDestroyed();
            }
        }
    };

    public RenderSurfaceView(final Context context) {
        super(context);
    }

    public RenderSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The factory and client version are set before setRenderer, as GLSurfaceView requires;
     * calling this method a second time fails, because setRenderer is accepted only once.
     */
    public void setupRenderer(BaseRenderer renderer) {
        ConfigurationInfo ci = null;
        // If the service lookup throws, ci stays null and the version falls back to 2.
        try {
            ci = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
        } catch (Exception e) {
        }
        int contextVersion = 2;
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x30002 (3.2) on API 21
        // gives 3, while 0x20000 gives 2.
        if (ci != null && ci.reqGlEsVersion >= 0x30000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contextVersion = 3;
        }

        setEGLWindowSurfaceFactory(new EGLWindowSurfaceFactory() {
			@Override
			public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
				return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			}

			@Override
			public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                // The pipeline is stopped before eglDestroySurface, while the surface still
                // exists.
                CameraFramePipeline.getInstance().onStop();
				egl.eglDestroySurface(display, surface);
			}
		});
		
        // The chosen version is recorded in the GlVersion singleton so that other GL code can read
        // it.
        GlVersion.getInstance().setVersion(contextVersion);
        setEGLContextClientVersion(contextVersion);
        setRenderer(renderer);
        renderer.setOnCompleteListener(this);
        // In this mode a frame is drawn only when requestRender is called.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        SurfaceHolder holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(surfaceCallback);
    }

    public void setSurfaceListener(SurfaceListener listener) {
        this.listener = listener;
    }

    public interface SurfaceListener {
        void onSurfaceReady();
        void onSurfaceDestroyed();
    }

    /**
     * The renderer's completion callback is turned into the listener's onSurfaceReady.
     */
    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onSurfaceReady();
        }
    }
}
