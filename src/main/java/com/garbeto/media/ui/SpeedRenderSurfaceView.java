/*
 * Plays a data source through a Player and draws the player's texture to the view on every frame,
 * with playback speed adjustable. The constructor creates the Player and a SpeedRenderer; the
 * renderer chooses the GL ES version and installs a surface factory before setRenderer is called.
 * Playback starts through startPlayback, which is called both from setDataSource on the caller's
 * thread and from onSurfaceCreated on the GL thread. Whichever of those two events comes second
 * actually starts the player. The surfaceReady and dataSource fields are shared between those
 * threads.
 */
package com.garbeto.media.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garbeto.media.nier.playback.Player;
import com.garbeto.media.opengl.GlGeometry;
import com.garbeto.media.opengl.GlVersion;
import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.TextureRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class SpeedRenderSurfaceView extends GLSurfaceView {
    private Player player;
    private SpeedRenderer renderer;
    private String dataSource;
    /**
     * Set on the GL thread in onSurfaceCreated, at the same moment as the renderer's
     * surfaceCreated flag.
     */
    private boolean surfaceReady;

    public SpeedRenderSurfaceView(final Context context) {
        this(context, null);
    }

    public SpeedRenderSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initPlayer();
    }

    /**
     * A null or empty url is ignored, so the earlier source and the playback state stay as they
     * were.
     */
    public void setDataSource(final String url) {
        if (!TextUtils.isEmpty(url)) {
            dataSource = url;
            player.setDataSource(dataSource);
            startPlayback();
        }
    }

    public void setSpeed(final float speed) {
        // The player takes a time multiple rather than a speed: a speed of 2.0 gives 0.5 and 0.5
        // gives 2.0, and with float division a speed of 0 gives Infinity.
        float timeMultiple = 1 / speed;
        player.setSpeed(timeMultiple);
    }

    public void setCompletionCallback(Player.OnFinishListener completionCallback) {
        player.setOnFinishListener(completionCallback);
    }

    public void setMute(boolean mute) {
        player.setMute(mute);
    }

    private void startPlayback() {
        // Nothing happens until a GL surface exists and a non-empty source is set.
        if (renderer.isSurfaceCreated() && !TextUtils.isEmpty(dataSource)) {
            if (surfaceReady) {
                player.prepare();
                // Sound is switched on at every start, which overrides an earlier setMute(true).
                player.setMute(false);
                player.start();
            }
        }
    }

    private void initPlayer() {
        player = new Player();
        renderer = new SpeedRenderer(this, player);
        setRenderer(renderer);
        // Continuous mode calls onDrawFrame again and again without requestRender, so each frame
        // picks up the player's latest texture.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    private class SpeedRenderer implements Renderer {
        private GLSurfaceView surfaceView;
        private Player player;
        private TextureRenderer textureRenderer;
        private int viewWidth;
        private int viewHeight;
        private boolean surfaceCreated;
        private float[] mvpMatrix = GlGeometry.createMatrix();

        SpeedRenderer(GLSurfaceView surfaceView, Player player) {
            this.surfaceView = surfaceView;
            this.player = player;
            // Runs in the constructor, that is before initPlayer calls setRenderer, because
            // GLSurfaceView rejects a factory or client version set after that call.
            initEgl();
            // Only created here; init waits for onSurfaceCreated, when a GL context is current.
            textureRenderer = TextureRenderer.create();
        }

        private void initEgl() {
            ConfigurationInfo ci = null;
            try {
                ci = ((ActivityManager) surfaceView.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
            } catch (Exception e) {
            }
            int contextVersion = 2;
            // Same rule as RenderSurfaceView: ES 3 requires reqGlEsVersion of at least 0x30000 and
            // API 21 or higher.
            if (ci != null && ci.reqGlEsVersion >= 0x30000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                contextVersion = 3;
            }

            surfaceView.setEGLWindowSurfaceFactory(new EGLWindowSurfaceFactory() {
                @Override
                public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
                    return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
                }

                @Override
                public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                    egl.eglDestroySurface(display, surface);
                }
            });
            GlVersion.getInstance().setVersion(contextVersion);
            surfaceView.setEGLContextClientVersion(contextVersion);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            surfaceCreated = true;
            surfaceReady = true;

            // Runs on the GL thread after a new context exists, so the renderer's GL objects are
            // built again whenever the surface is recreated.
            textureRenderer.init();

            startPlayback();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Kept for onDrawFrame, which uses them for the projection and the draw viewport.
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            int textureId = player.getTextureId();
            float[] textureMatrix = textureRenderer.getTextureMatrix();
            // The matrix is recomputed on every frame from the video size and the view size, so a
            // change in either takes effect on the next frame.
            MatrixUtils.computeMatrix(mvpMatrix, 1, player.getWidth(), player.getHeight(),
                    viewWidth, viewHeight);
            // The player writes its transform into the array supplied by textureRenderer, and that
            // array is then passed to draw.
            player.getTransformMatrix(textureMatrix);
            textureRenderer.draw(viewWidth, viewHeight, textureId, textureMatrix, mvpMatrix);
        }

        public boolean isSurfaceCreated() {
            return surfaceCreated;
        }
    }
}
