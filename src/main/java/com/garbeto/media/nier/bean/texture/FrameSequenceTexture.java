package com.garbeto.media.nier.bean.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.garbeto.media.nier.bean.core.ImagePreloader;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.opengl.GlLog;

/**
 * Plays an image sequence from the sticker path as a time-driven GL texture. update() starts an
 * ImagePreloader when needed and, on each call inside the task's time window, uploads the next
 * ready frame into one reusable GL texture. load() does nothing, so bind() shows the empty texture
 * until the first frame arrives. release() stops the preloader and deletes that texture.
 */
class FrameSequenceTexture extends BaseTexture {
    private RenderTask task;

    private ImagePreloader decoder;

    /**
     * The GL texture that receives every frame; textureId points to it only after a frame has been
     * uploaded.
     */
    private int frameTextureId = -1;

    private long lastFrameTime = -1L;

    private long lastUpdatePts = -1L;

    FrameSequenceTexture(RenderTask task) {
        this.task = task;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    private void setTextureId(int id) {
        this.textureId = id;
    }

    @Override
    public int load() {
        return 0;
    }

    private void startDecoder() {
        String path = task.getStickerInfo().getPath();
        decoder = new ImagePreloader(path);
        decoder.start();
        if(frameTextureId == -1) {
            frameTextureId = GlLog.createTexture();
        }
    }

    @Override
    public void update(long timeMs) {
        // Uses integer division by 1000 before comparing with the task's start and end times, so
        // 2000 and 2999 both give 2.
        long pts = timeMs / 1000;
        if(pts < task.getStartTime() || pts > task.getEndTime()) {
            return;
        }
        // Restarts the sequence when the current pts equals the one recorded when the preloader
        // started, but the previous call had a different pts. For example, with a start at 5 and
        // updates at 5, 6, 7 followed by 5, the preloader restarts. The id is set to 0, so bind()
        // uses the empty texture until a new frame is uploaded.
        if(lastFrameTime == pts && lastUpdatePts != pts) {
            if(decoder != null) {
                decoder.stopLoading();
                decoder = null;
                startDecoder();
                setTextureId(0);
            }
        }
        // The first call inside the window starts the preloader and records pts as the start point
        // that the restart check compares against.
        if(decoder == null) {
            startDecoder();
            lastFrameTime = pts;
        }
        lastUpdatePts = pts;
        if(decoder != null) {
            // Takes at most one frame per call, and only when the preloader already has frames
            // ready.
            if(decoder.hasFrames()) {
                ImagePreloader.ImageFrame frame = decoder.nextFrame();
                if(frame != null && frame.bitmap != null) {
                    Bitmap bitmap = frame.bitmap;
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    // Uploads through unit 0 and unbinds afterwards, leaving unit 0 with no
                    // texture bound. The bitmap is recycled once texImage2D has copied it, so the
                    // frame's bitmap must not be used after this.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextureId);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    bitmap.recycle();
                    textureId = frameTextureId;
                }
            }
        }

    }

    /**
     * Deletes the frame texture and resets both ids to -1, so a later update() creates a new
     * texture and starts a fresh preloader.
     */
    @Override
    public void release() {
        int[] textures = new int[1];
        textures[0] = frameTextureId;
        GLES20.glDeleteTextures(1, textures, 0);
        frameTextureId = -1;
        textureId = -1;
        if(decoder != null) {
            decoder.stopLoading();
            decoder = null;
        }
    }
}
