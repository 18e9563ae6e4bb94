/*
 * Renders a side-by-side duet frame on top of FrameRenderer. The source texture handed in by
 * FrameRenderer fills the left half of a DoubleBuffer. The right half shows the Player's current
 * video frame, or the still bitmap when no video frame is available and an image texture exists. A
 * state machine set through setState drives the Player from onDrawFrame, with edge flags so pause
 * and resume fire once per transition. setSource must precede onSurfaceChanged, which derives the
 * output size, and playback starts only once both a surface and a source path exist.
 */
package com.garbeto.media.video;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.garbeto.media.facade.record.RenderCameraView;
import com.garbeto.media.nier.camera.device.CameraDevice;
import com.garbeto.media.nier.playback.Player;
import com.garbeto.media.nier.record.video.VideoRecorder;
import com.garbeto.media.nier.util.VideoSizeUtils;
import com.garbeto.media.opengl.GlGeometry;
import com.garbeto.media.opengl.GlLog;
import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.QuadFilter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DuetRenderer extends FrameRenderer {
    private Player player;
    private QuadFilter glHelper;
    /**
     * Edge flag: true once the Player was resumed for RECORD, so syncRecordingState resumes and
     * pauses it only once per transition.
     */
    private boolean recordStarted = false;
    /**
     * Forces syncRecordingState to re-read the player's texture id once. It is cleared on every
     * re-read, and while recording the id is re-read each frame anyway, so it only changes
     * behaviour during a record pause.
     */
    private boolean textureRefreshRequested = false;
    private boolean playStarted = false;
    private boolean surfaceReady;
    private boolean sourceSet;
    private int playerTexture = -1;
    private Bitmap bitmap;
    /**
     * Source height divided by width; it stays -1 until setSource runs.
     */
    private float aspectRatio = -1.0F;
    private RenderCameraView.PlayFinishListener completionListener;
    private DoubleBuffer doubleBuffer;
    private DUET_STATE state;
    private int width;
    private int height;
    private int outputWidth;
    private int outputHeight;
    /**
     * Recording playback divisor: outside the play states the player runs at 1/speed, so speed 2
     * plays the reference video at half rate.
     */
    private float speed = 1.0F;
    /**
     * Texture made from the bitmap when the surface is created; -1 means none, which makes
     * filterTexture always take the video path.
     */
    private int imageTexture = -1;
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    public DuetRenderer(GLSurfaceView glSurfaceView, CameraDevice device) {
        super(glSurfaceView, device);
        player = new Player();
        glHelper = QuadFilter.createFilter();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPlayFinishListener(RenderCameraView.PlayFinishListener listener) {
        completionListener = listener;
    }

    public void setSource(int width, int height, Bitmap bitmap) {
        this.width = width;
        this.height = height;
        // Casting before dividing keeps the fraction: a 720 by 1280 source gives 1280/720 ≈ 1.78,
        // which is above 1, so computeViewport fills the whole right half.
        aspectRatio = (float) this.height / this.width;
        // A null or recycled bitmap leaves any earlier bitmap and its size in place.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            this.bitmap = bitmap;
        }
    }

    // starts only once both the surface and the data source are ready
    private void startPlayback() {
        if (surfaceReady && sourceSet) {
            // Prepare and start are posted to WorkerHandler. A failure is only printed, leaving
            // state and playStarted as they were.
            WorkerHandler.get().post(() -> {
                try {
                    player.prepare();
                    player.setMute(false);
                    player.start();
                    state = DUET_STATE.PLAY;
                    playStarted = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            });
        }

    }

    public void setSourcePath(String sourcePath) {
        // The flag is set before startPlayback, which otherwise would see sourceSet false and do
        // nothing.
        sourceSet = true;
        player.setDataSource(sourcePath);
        startPlayback();
    }

    // 0 init, 1 play, 2 play paused, 3 record, 4 record paused; play is ignored while recording
    public void setState(int state) {
        // Moving from either play state to record rewinds and pauses the player first, so
        // recording starts from the beginning of the video.
        if ((this.state == DUET_STATE.PLAY || this.state == DUET_STATE.PLAYPAUSE) && state == 3) {
            rewindAndPause();
        }

        // For example, from RECORDPAUSE setState(1) leaves the state unchanged. Any value outside
        // 0 to 4, such as 7, falls to the default and resets to INIT.
        if ((this.state != DUET_STATE.RECORD && this.state != DUET_STATE.RECORDPAUSE) || state != 1) {
            switch (state) {
                case 0:
                    this.state = DUET_STATE.INIT;
                    break;
                case 1:
                    this.state = DUET_STATE.PLAY;
                    break;
                case 2:
                    this.state = DUET_STATE.PLAYPAUSE;
                    break;
                case 3:
                    this.state = DUET_STATE.RECORD;
                    break;
                case 4:
                    this.state = DUET_STATE.RECORDPAUSE;
                    break;
                default:
                    this.state = DUET_STATE.INIT;
            }
        }

    }

    public boolean isPlaying() {
        return state == DUET_STATE.PLAY;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // surfaceReady is set before startPlayback so that, if setSourcePath already ran, playback
        // starts here.
        surfaceReady = true;
        super.onSurfaceCreated(gl, eglConfig);
        // Every new surface resets the state machine to INIT.
        state = DUET_STATE.INIT;
        startPlayback();
        glHelper.onInit();
        // The player's texture id is read here and then refreshed by the sync methods in
        // onDrawFrame.
        playerTexture = player.getTextureId();
        // The bitmap becomes a texture only if setSource supplied it before this call and no
        // texture exists yet. Mipmaps are generated only when loading succeeded.
        if (bitmap != null && !bitmap.isRecycled() && imageTexture == -1) {
            imageTexture = GlLog.loadTexture(bitmap, true);
            if (imageTexture != -1) {
                GLES20.glGenerateMipmap(3553);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Skipped when either the view or the source has a non-positive size, leaving outputWidth
        // and outputHeight at their previous values, 0 before the first success.
        if (this.width > 0 && this.height > 0 && width > 0 && height > 0) {
            int[] outputSize = VideoSizeUtils.computeAlignedSize(width, height, this.width, this.height);
            outputWidth = outputSize[0];
            outputHeight = outputSize[1];
        }

    }

    @Override
    protected void configureDrawer(FrameDrawer drawer) {
        drawer.setInputSize(outputWidth, outputHeight);
        drawer.setOutputSize(viewWidth, viewHeight);
        drawer.setRotation(2);
    }

    @Override
    protected void configureRecordDrawer(FrameDrawer drawer) {
        // Unlike configureDrawer, which scales to the view, the record path keeps the output size
        // on both sides, matching the size setRecorder gives the recorder.
        drawer.setInputSize(outputWidth, outputHeight);
        drawer.setOutputSize(outputWidth, outputHeight);
        drawer.setRotation(2);
    }

    @Override
    public void setRecorder(VideoRecorder recorder) {
        // The recorder is sized from outputWidth and outputHeight, so it should be attached after
        // onSurfaceChanged has computed them.
        if (recorder != null) {
            recorder.setSize(outputWidth, outputHeight);
        }
        super.setRecorder(recorder);
    }

    @Override
    protected int filterTexture(int srcTexture, boolean fliped) {
        // The video path runs whenever the player has a frame, and also when no image texture
        // exists. The bitmap path runs only with an image texture and no available player frame.
        return player != null && player.isFrameAvailable() || imageTexture == -1 ? drawCameraFrame(srcTexture) : drawWatermarkFrame(srcTexture);
    }

    @Override
    protected boolean transformFlip(boolean fliped) {
        // A flip is reported only while a player frame is available, so in the bitmap path it is
        // always false.
        return fliped && player != null && player.isFrameAvailable();
    }

    private int drawWatermarkFrame(int srcTexture) {
        float[] mImgMatrix = GlGeometry.createIdentityMatrix();
        // The bitmap is projected into the right half of the buffer; with a 720 by 640 buffer each
        // half is 360 by 640.
        MatrixUtils.computeProjection(mImgMatrix, 1, bitmapWidth, bitmapHeight, doubleBuffer.getWidth() / 2, doubleBuffer.getHeight());
        glHelper.render(false, doubleBuffer, imageTexture, mImgMatrix, null, new int[]{doubleBuffer.getWidth() / 2, 0, doubleBuffer.getWidth() / 2, doubleBuffer.getHeight()});
        mImgMatrix = GlGeometry.createIdentityMatrix();
        MatrixUtils.computeProjection(mImgMatrix, 1, frameWidth, frameHeight, doubleBuffer.getWidth() / 2, doubleBuffer.getHeight());
        // The source texture goes into the left half in both drawing paths.
        filter.render(false, doubleBuffer, srcTexture, mImgMatrix, null, new int[]{0, 0, doubleBuffer.getWidth() / 2, doubleBuffer.getHeight()});
        // Returns the texture of the double buffer's current slot, or -1 if no slot was bound.
        return doubleBuffer.getCurrentTexture();
    }

    private int drawCameraFrame(int srcTexture) {
        // the player's transform is applied for this draw only, then the previous matrix is restored
        float[] oesTransform = new float[16];
        System.arraycopy(oesFilter.getTexMatrix(), 0, oesTransform, 0, 16);
        player.getTransformMatrix(oesFilter.getTexMatrix());
        // The player frame is drawn with oesFilter's position matrix into the right-half viewport
        // from computeViewport.
        oesFilter.render(false, doubleBuffer, playerTexture, oesFilter.getPosMatrix(), null, computeViewport());
        System.arraycopy(oesTransform, 0, oesFilter.getTexMatrix(), 0, 16);
        float[] mImgMatrix = GlGeometry.createIdentityMatrix();
        MatrixUtils.computeProjection(mImgMatrix, 1, frameWidth, frameHeight, doubleBuffer.getWidth() / 2, doubleBuffer.getHeight());
        filter.render(false, doubleBuffer, srcTexture, mImgMatrix, null, new int[]{0, 0, doubleBuffer.getWidth() / 2, doubleBuffer.getHeight()});
        return doubleBuffer.getCurrentTexture();
    }

    // right half of the output, letterboxed vertically when the source is wider than tall
    private int[] computeViewport() {
        int[] viewport;
        if (aspectRatio > 1.0F) {
            viewport = new int[]{doubleBuffer.getWidth() / 2, 0, doubleBuffer.getWidth() / 2, doubleBuffer.getHeight()};
        } else {
            int realWidth = doubleBuffer.getWidth() / 2;
            // Example: a 720-wide buffer gives a 360 half. A 1280 by 720 source has ratio 0.5625,
            // so realHeight is 202, and in a 640-high buffer offsetY is (640 - 202) / 2 = 219.
            int realHeight = (int) ((float) realWidth * aspectRatio);
            int offsetY = (doubleBuffer.getHeight() - realHeight) / 2;
            viewport = new int[]{realWidth, offsetY, realWidth, realHeight};
        }

        return viewport;
    }

    private void syncRecordingState() {
        // The texture id is kept only while record-paused with a frame available and no refresh
        // requested. In every other case it is re-read and the request is cleared.
        if (!player.isFrameAvailable() || textureRefreshRequested || state != DUET_STATE.RECORDPAUSE) {
            playerTexture = player.getTextureId();
            textureRefreshRequested = false;
        }

        // recordStarted turns these into one-shot edges: entering RECORD resumes the player once,
        // and entering RECORDPAUSE pauses it once.
        if (state == DUET_STATE.RECORD && !recordStarted) {
            player.resume();
            recordStarted = true;
        }

        if (state == DUET_STATE.RECORDPAUSE && recordStarted) {
            recordStarted = false;
            player.pause();
        }

    }

    private void syncPlaybackState() {
        // During either play state the texture id is re-read every frame.
        playerTexture = player.getTextureId();
        // playStarted makes pause and resume fire once per change between PLAY and PLAYPAUSE.
        if (state == DUET_STATE.PLAYPAUSE && playStarted) {
            playStarted = false;
            player.pause();
        }

        if (state == DUET_STATE.PLAY && !playStarted) {
            playStarted = true;
            player.resume();
        }

        // When the video ends during PLAY, it is rewound and paused, the state drops to PLAYPAUSE,
        // and the listener is told from inside onDrawFrame.
        if (player.isFinished() && state == DUET_STATE.PLAY) {
            player.seekTo(0L);
            player.pause();
            recordStarted = false;
            state = DUET_STATE.PLAYPAUSE;
            if (completionListener != null) {
                completionListener.onFinish();
            }
        }

    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Created lazily on the first frame with the output size known at that moment; later size
        // changes do not resize it.
        if (doubleBuffer == null) {
            doubleBuffer = new DoubleBuffer(outputWidth, outputHeight);
        }
        // INIT and both record states take the record path at 1/speed; only PLAY and PLAYPAUSE run
        // at normal rate. For speed 0.5 the player runs at 2.0.
        if (state != DUET_STATE.PLAY && state != DUET_STATE.PLAYPAUSE) {
            if (player != null) {
                player.setSpeed(1.0F / speed);
            }

            syncRecordingState();
        } else {
            if (player != null) {
                player.setSpeed(1.0F);
            }

            syncPlaybackState();
        }

        GLES20.glClear(16640);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        super.onDrawFrame(gl10);
    }

    private void resetFlags() {
        recordStarted = false;
        textureRefreshRequested = false;
        playStarted = false;
    }

    /**
     * Also clears recordStarted, so a later RECORD state resumes the player again.
     */
    public void rewindAndPause() {
        if (player != null) {
            player.seekTo(0L);
            player.pause();
            recordStarted = false;
        }

    }

    public void cancelTextureRefresh() {
        if (player != null && state == DUET_STATE.RECORDPAUSE) {
            textureRefreshRequested = false;
        }

    }

    public void requestTextureRefresh() {
        if (player != null && state == DUET_STATE.RECORD) {
            textureRefreshRequested = true;
        }

    }

    public void release() {
        // Stops the player and clears all edge flags. If stop throws, the exception is printed and
        // the flags stay as they were.
        if (player != null) {
            try {
                player.stop();
                resetFlags();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Set by setState, reset to INIT on surface creation, set to PLAY when playback starts, and
     * dropped to PLAYPAUSE when the video ends.
     */
    private enum DUET_STATE {
        INIT,
        PLAY,
        PLAYPAUSE,
        RECORD,
        RECORDPAUSE
    }
}
