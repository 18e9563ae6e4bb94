/*
 * Drives the camera preview on the GLSurfaceView's GL thread. onSurfaceCreated builds the camera
 * texture, its SurfaceTexture, the base filters and two drawers. Each onFrameAvailable asks for a
 * render, and onDrawFrame then latches the camera image, draws it oriented and mirrored into an
 * offscreen double buffer, and applies the optional beauty pass, the lookup, the subclass hook and
 * the shared pipeline's transform. The final texture is drawn to the window and passed to record,
 * which feeds a VideoRecorder through a draw callback and a VideoEncoder with pixels read back.
 * Setters only store values; the GL work they imply runs in the next onDrawFrame.
 */
package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.nier.camera.device.CameraDevice;
import com.garbeto.media.nier.record.video.VideoRecorder;
import com.garbeto.media.opengl.BeautyFilter;
import com.garbeto.media.opengl.QuadFilter;
import com.garbeto.media.shortvideo.pipeline.CameraFramePipeline;
import com.uc.falcon.graphics.core.GlHelper;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera renderer: each camera frame is drawn into an offscreen buffer, passed through beauty,
 * the colour lookup and the face effects, then drawn to the view and to the recorder (a surface
 * encoder, or the byte encoder fed with pixels read back).
 */
@TargetApi(18)
public class FrameRenderer implements BaseRenderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Reads a 512x512 table laid out as 8x8 tiles of 64x64. blue * 63 picks two neighbouring tiles
     * and mixes them by its fraction: blue 0.5 gives 31.5, so tiles 31 (column 7, row 3) and 32
     * (column 0, row 4) are mixed half and half. Red and green address a point inside a tile,
     * inset by half a texel so sampling stays inside that tile. uAlpha mixes the original and
     * graded colour, and alpha is forced to 1.
     */
    private static final String LUT_FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform sampler2D sLookup;\n"
            + "uniform float uAlpha;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(sTexture, textureCoordinate);\n"
            + "    float blue = color.b * 63.0;\n"
            + "    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
            + "    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
            + "    vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "    vec4 graded = mix(texture2D(sLookup, q1 * 0.125 + rg), texture2D(sLookup, q2 * 0.125 + rg), fract(blue));\n"
            + "    gl_FragColor = vec4(mix(color.rgb, graded.rgb, uAlpha), 1.0);\n"
            + "}";
    private static final String LUT_VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 uPosMtx;\n"
            + "uniform mat4 uTexMtx;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = uPosMtx * position;\n"
            + "  textureCoordinate = (uTexMtx * inputTextureCoordinate).xy;\n"
            + "}";

    private final GLSurfaceView view;
    private final CameraDevice device;
    private final Context context;
    protected QuadFilter oesFilter;
    protected QuadFilter filter;
    /**
     * The preview size comes from the device's listener; onDrawFrame falls back to the view size
     * until it is known.
     */
    protected int frameWidth;
    protected int frameHeight;
    protected int viewWidth;
    protected int viewHeight;

    private SurfaceTexture surfaceTexture;
    private int cameraTexture = -1;
    /**
     * Offscreen target sized to the camera frame; the filters render through it, and it is rebuilt
     * when the frame size changes.
     */
    private DoubleBuffer buffer;
    private final float[] cameraMatrix = new float[16];
    private FrameDrawer screenDrawer;
    private FrameDrawer recordDrawer;
    private BeautyFilter beautyFilter;
    private LutFilter lutFilter;
    private Bitmap lookup;
    private float lookupAlpha = 1f;
    /**
     * Set by setLookup so that the GL thread rebuilds lutFilter, because the lookup texture can
     * only be made while this context is current.
     */
    private boolean lookupChanged;
    private final FilterLevels levels = new FilterLevels();
    private boolean beautyEnabled;
    private boolean beautyColorEnabled;
    /**
     * On by default, unlike beauty and beauty colour, so frames go through the pipeline's
     * transform unless this is turned off.
     */
    private boolean beautyFaceEnabled = true;
    /**
     * Set on the first camera frame and never cleared in this class.
     */
    private volatile boolean rendering;
    private VideoConfig config = VideoConfig.createDefault();
    private OnCompleteListener completeListener;
    /**
     * Hand-off to the GL thread: setRecorder writes the recorder and then the flag, both volatile,
     * so once record sees the flag it also sees the new recorder. Only the GL thread touches
     * recorder.
     */
    private volatile VideoRecorder pendingRecorder;
    private volatile boolean recorderChanged;
    private VideoRecorder recorder;
    private volatile VideoEncoder pendingEncoder;
    private volatile boolean encoderChanged;
    private VideoEncoder byteEncoder;
    /**
     * Readback target at the record size; pixels holds width * height * 4 RGBA bytes, so 720x1280
     * takes 3,686,400 bytes.
     */
    private DoubleBuffer recordBuffer;
    private ByteBuffer pixels;

    public FrameRenderer(GLSurfaceView view, CameraDevice device) {
        this.view = view;
        this.device = device;
        this.context = view.getContext().getApplicationContext();
        device.addPreviewSizeListener((width, height) -> {
            frameWidth = width;
            frameHeight = height;
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // Runs again whenever the GL context is recreated, which discards every GL object of the
        // old context. Everything is rebuilt: the cached buffer and filters are dropped without
        // being deleted, and lookupChanged rebuilds the lookup from the stored bitmap. The old
        // SurfaceTexture is released because its texture no longer exists.
        cameraTexture = GlHelper.createTexture(true);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(cameraTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        oesFilter = QuadFilter.createOesFilter();
        oesFilter.onInit();
        filter = QuadFilter.createFilter();
        filter.onInit();
        screenDrawer = new FrameDrawer();
        screenDrawer.init();
        recordDrawer = new FrameDrawer();
        recordDrawer.init();
        buffer = null;
        beautyFilter = null;
        lutFilter = null;
        lookupChanged = true;
        // Called at the end of every surface creation, once the SurfaceTexture exists; a listener
        // set later is not told about an earlier creation.
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // This may run off the GL thread; requestRender makes the view call onDrawFrame on its own
        // thread.
        rendering = true;
        view.requestRender();
    }

    protected void configureDrawer(FrameDrawer drawer) {
        drawer.setInputSize(frameWidth, frameHeight);
        drawer.setOutputSize(viewWidth, viewHeight);
        // Zero quarter turns, because the orientation was already applied when the camera image
        // went into the buffer.
        drawer.setRotation(0);
    }

    protected void configureRecordDrawer(FrameDrawer drawer) {
        drawer.setInputSize(frameWidth, frameHeight);
        // Sized from the config; for the surface path, record replaces this with the recorder's
        // own size.
        drawer.setOutputSize(config.width, config.height);
        drawer.setRotation(0);
    }

    /**
     * Hook for subclasses that compose more into the frame.
     */
    protected int filterTexture(int srcTexture, boolean fliped) {
        return srcTexture;
    }

    protected boolean transformFlip(boolean fliped) {
        return fliped;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera image into cameraTexture and refreshes the transform read
        // below; this must run with the context current.
        surfaceTexture.updateTexImage();
        // Until the preview size is known, the frame is treated as view-sized; if both sizes are
        // still zero, nothing is drawn.
        if (frameWidth <= 0 || frameHeight <= 0) {
            frameWidth = viewWidth;
            frameHeight = viewHeight;
        }
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        if (buffer == null || buffer.getWidth() != frameWidth || buffer.getHeight() != frameHeight) {
            if (buffer != null) {
                buffer.release();
            }
            buffer = new DoubleBuffer(frameWidth, frameHeight);
        }
        boolean front = device.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // the camera transform is QuadFilter's second matrix, the orientation and mirror its first
        surfaceTexture.getTransformMatrix(oesFilter.getTexMatrix());
        Matrix.setIdentityM(cameraMatrix, 0);
        Matrix.scaleM(cameraMatrix, 0, transformFlip(front) ? -1 : 1, 1, 1);
        // A portrait frame such as 720x1280 is turned 90° for the front camera and -90° for the
        // back camera.
        if (frameHeight > frameWidth) {
            // the sensor delivers landscape frames
            Matrix.rotateM(cameraMatrix, 0, front ? 90 : -90, 0, 0, 1);
        }
        // Draws the camera texture through the camera and orientation matrices into buffer; each
        // later pass takes the texture id that the previous pass returned.
        int texture = oesFilter.render(true, buffer, cameraTexture, cameraMatrix, null, null);
        if (beautyEnabled) {
            // Created on first use on the GL thread and kept when beauty is switched off, until
            // the surface is recreated.
            if (beautyFilter == null) {
                beautyFilter = new BeautyFilter(context);
                beautyFilter.onInit();
            }
            // setFilterLevels stored low in vivid, mid in opacity and high in brightness, so the
            // arguments here arrive in the order high, low, mid.
            beautyFilter.setLevels(levels.brightness, levels.vivid, levels.opacity);
            beautyFilter.setLookupEnabled(beautyColorEnabled);
            texture = beautyFilter.render(true, buffer, texture);
        }
        // The passes run in this order: beauty, lookup, subclass hook, then the pipeline's face
        // effects.
        texture = applyLookup(texture);
        texture = filterTexture(texture, front);
        if (beautyFaceEnabled) {
            texture = CameraFramePipeline.getInstance().transform(texture);
        }

        // Switches from the offscreen buffer back to the window surface before drawing to the
        // screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        configureDrawer(screenDrawer);
        screenDrawer.setInputTexture(texture);
        screenDrawer.draw();
        record(texture);
    }

    private int applyLookup(int texture) {
        // The rebuild runs here on the GL thread. Releasing the old filter also deletes its lookup
        // texture, and a null or recycled bitmap leaves no lookup at all.
        if (lookupChanged) {
            lookupChanged = false;
            if (lutFilter != null) {
                lutFilter.release();
                lutFilter = null;
            }
            if (lookup != null && !lookup.isRecycled()) {
                lutFilter = new LutFilter(GlHelper.createTextureFromBitmap(lookup));
                lutFilter.onInit();
            }
        }
        if (lutFilter != null) {
            lutFilter.alpha = lookupAlpha;
            texture = lutFilter.render(true, buffer, texture);
        }
        return texture;
    }

    private void record(final int texture) {
        if (recorderChanged) {
            // start only follows a successful prepare.
            recorderChanged = false;
            recorder = pendingRecorder;
            if (recorder != null && recorder.prepare()) {
                recorder.start();
            }
        }
        if (recorder != null) {
            // The recorder supplies its size and runs this draw; the drawer is set up from the
            // config first, and its output is then replaced by that size.
            recorder.encodeFrame((width, height) -> {
                configureRecordDrawer(recordDrawer);
                recordDrawer.setOutputSize(width, height);
                recordDrawer.setInputTexture(texture);
                recordDrawer.draw();
            });
        }
        if (encoderChanged) {
            encoderChanged = false;
            byteEncoder = pendingEncoder;
            if (byteEncoder != null) {
                byteEncoder.start();
            }
        }
        if (byteEncoder != null) {
            // Sets the output size from the config, which in turn sizes the readback below.
            configureRecordDrawer(recordDrawer);
            int width = recordDrawer.getOutputWidth();
            int height = recordDrawer.getOutputHeight();
            if (recordBuffer == null || recordBuffer.getWidth() != width || recordBuffer.getHeight() != height) {
                if (recordBuffer != null) {
                    recordBuffer.release();
                }
                recordBuffer = new DoubleBuffer(width, height);
                pixels = ByteBuffer.allocate(width * height * 4);
            }
            // Draws into the record buffer so that glReadPixels reads this frame rather than the
            // window.
            recordBuffer.bindCurrent();
            recordDrawer.setInputTexture(texture);
            recordDrawer.draw();
            pixels.clear();
            // Rows arrive bottom row first, because glReadPixels reads from the lower-left corner.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // Restores the window framebuffer so the next frame's screen draw lands on screen.
            recordBuffer.restoreDefaultFramebuffer();
            // The encoder gets its own copy, because the next frame's read overwrites pixels;
            // array() works because allocate made a heap buffer.
            byteEncoder.queueFrame(pixels.array().clone(), width, height);
        }
    }

    @Override
    public void setFilterLevels(float low, float mid, float high) {
        levels.vivid = low;
        levels.opacity = mid;
        levels.brightness = high;
    }

    /**
     * The colour lookup table (512x512, 8x8 tiles) mixed in by alpha; null removes it.
     */
    @Override
    public void setLookup(Bitmap bm, float alpha) {
        lookup = bm;
        lookupAlpha = alpha;
        lookupChanged = true;
    }

    @Override
    public void setConfig(VideoConfig config) {
        this.config = config;
    }

    /**
     * Frames go to this recorder from the next frame on; it is prepared and started on the GL
     * thread. Null stops feeding the current one.
     */
    @Override
    public void setRecorder(VideoRecorder recorder) {
        pendingRecorder = recorder;
        recorderChanged = true;
    }

    @Override
    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    public void setVideoEncoder(VideoEncoder videoEncoder) {
        // Same hand-off as setRecorder; null stops the pixel readback from the next frame on.
        pendingEncoder = videoEncoder;
        encoderChanged = true;
    }

    /**
     * Skin smoothing on or off.
     */
    @Override
    public void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
    }

    /**
     * Face effects on or off.
     */
    @Override
    public void setBeautyFaceEnabled(boolean enabled) {
        beautyFaceEnabled = enabled;
    }

    /**
     * Whether camera frames are arriving.
     */
    @Override
    public boolean isRendering() {
        return rendering;
    }

    /**
     * Beauty colour (whitening) on or off.
     */
    @Override
    public void setBeautyColorEnabled(boolean enabled) {
        beautyColorEnabled = enabled;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Grades a 2D texture's colours through a lookup table texture (taken over and deleted on
     * release), mixed in by alpha. The edit player's DisplayRenderer uses it too.
     */
    public static class LutFilter extends QuadFilter {
        /**
         * Owned by this filter and deleted in release.
         */
        private final int lookupTexture;
        private float alpha = 1f;

        public LutFilter(int lookupTexture) {
            // Uses the 2D-sampler shaders above, so its input must be an ordinary 2D texture, not
            // the camera's external one.
            super(false, LUT_VERTEX, LUT_FRAGMENT);
            this.lookupTexture = lookupTexture;
        }

        @Override
        protected void bindTexture(int textureId) {
            // The base class binds the input on unit 0, and the lookup goes on unit 1, where
            // sLookup points. Switching back to unit 0 afterwards keeps later binds from replacing
            // the lookup.
            super.bindTexture(textureId);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sLookup"), 1);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), alpha);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }

        @Override
        public void release() {
            super.release();
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
        }
    }
}
