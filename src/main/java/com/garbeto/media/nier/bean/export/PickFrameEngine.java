/*
 * Extracts one or more still frames from a video by decoding it with MediaCodec onto a
 * SurfaceTexture-backed OpenGL texture, optionally drawing render tasks over each frame, then
 * reading it back as a Bitmap. The setters store the source, frame count, start time, tasks,
 * output paths and callback, and start() then runs run() on a new thread. For each target time,
 * run() calls seekAndDecode to push one frame to the surface, then awaitFrame waits on frameLock
 * until frameListener signals it and latches it. The frame is then drawn, saved and handed to the
 * listener. Targets are spaced evenly from startTimeUs to the track duration, and the finally
 * block in run() frees every resource.
 */
package com.garbeto.media.nier.bean.export;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.nier.bean.render.RenderChain;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.render.TextureDrawer;
import com.garbeto.media.opengl.ExternalTexture;
import com.garbeto.media.opengl.FrameFilter;
import com.garbeto.media.opengl.GlGeometry;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 采用OpenGL方式抽帧，即使这样有可能抽帧失败。
 * 优势是可将视频特效、贴纸、文字等渲染到抽出的帧上。
 */
@TargetApi(18)
public class PickFrameEngine implements Runnable, Exporter {
    /**
     * Dequeue timeout in microseconds (12 ms), used for both input and output buffers.
     */
    private static final int TIMEOUT_USEC = 1000*12;
    private String sourcePath;
    private FrameCallback listener;

    private int width;
    private int height;
    /**
     * -1 means unset; run() uses the preset size only when both differ from -1, otherwise it takes
     * the media size adjusted for rotation.
     */
    private int presetWidth = -1;
    private int presetHeight = -1;
    private List<String> imagePaths;
    /**
     * While true, seekAndDecode skips the decoder flush, so only seeks after the first one flush;
     * run() sets it back to true before its loop.
     */
    private boolean firstFrame = true;
    private int rotation;
    /**
     * Defaults to one frame. Call before setFrameFiles, which checks its list size against this
     * count.
     */
    private int frameCount = 1;
    /**
     * Guards frameAvailable, which frameListener sets from the SurfaceTexture callback and
     * awaitFrame clears on the export thread.
     */
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    /**
     * First target time in microseconds, 0 unless setTimestamp gives a non-negative value.
     */
    private long startTimeUs;

    private ExternalTexture textureRenderer;
    private FrameFilter glRenderer;

    private MediaExtractor extractor = null;
    private CodecWrapper decoder = null;
    private RenderChain renderChain;
    private List<RenderTask> renderTasks;

    /**
     * Filled by updateTexture in awaitFrame and passed to glRenderer.drawFrame, so each frame is
     * drawn with its SurfaceTexture transform.
     */
    private final float[] transformMatrix = GlGeometry.createIdentityMatrix();

    PickFrameEngine() {
    }

    @Override
    public void setSource(String path) {
        sourcePath = path;
    }

    @Override
    public void setMode(int count) {
        frameCount = count;
    }

    @Override
    public void setTimestamp(long t){
        // Negative values are ignored and the previous start time is kept.
        if(t >= 0){
            startTimeUs = t;
        }
    }

    @Override
    public void setTasks(List<RenderTask> tasks){
        // A null or empty list leaves earlier tasks and chain untouched; otherwise any old chain
        // is reset and replaced by a fresh one, whose tasks run() picks per frame.
        if(tasks != null && tasks.size() > 0){
            renderTasks = tasks;
            if(renderChain != null) {
                renderChain.reset();
                renderChain = null;
            }
            renderChain = new RenderChain();
        }
    }

    @Override
    public void setFrameFiles(List<String> paths) {
        // Null is always accepted; a non-null list must hold exactly frameCount paths because
        // run() reads it by frame index, e.g. setMode(3) then three paths.
        if (paths != null && paths.size() != frameCount) {
            throw new IllegalArgumentException("Image path count must be the same with setMode(int count), or just null");
        }
        imagePaths = paths;
    }

    @Override
    public void setCallback(FrameCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1, which
     * run() turns into an exception.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                Logger.debug("PickFrameEngine", "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }

        return -1;
    }

    private void seekAndDecode(MediaExtractor extractor, CodecWrapper decoder,
                               long targetUs, ByteBuffer[] decoderInputBuffers,
                               MediaCodec.BufferInfo bufferInfo) {
        // Decoding starts from the sync frame at or before the target; frames between it and the
        // target are decoded and dropped below.
        extractor.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Flushing discards buffers left from the previous target so the loop only sees frames
        // from the new position.
        if (!firstFrame) {
            decoder.flush();
        } else {
            firstFrame = false;
        }

        // Last renderable output buffer seen before the target, kept unreleased so it can still be
        // shown if the stream ends first.
        int heldIndex = -1;
        long heldTimeUs = 0;
        // Each pass feeds at most one input sample and checks at most one output buffer, each with
        // a 12 ms timeout, until a frame is rendered or the stream ends.
        while (true) {
            boolean decodeDone = false;
            int inputBufferIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = decoderInputBuffers[inputBufferIndex];
                inputBuffer.clear();
                int chunkSize = extractor.readSampleData(inputBuffer, 0);
                long presentationTimeUs = extractor.getSampleTime();

                // A negative chunkSize means no sample is left, so nothing is queued with data.
                if (chunkSize >= 0) {
                    decoder.queueInputBuffer(inputBufferIndex, 0, chunkSize, presentationTimeUs,
                            extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0);
                }

                // End of stream is queued only once advance() fails and the read returned no data,
                // reusing the buffer just dequeued; a last sample with data is queued first and
                // EOS follows on a later pass.
                decodeDone = !extractor.advance();
                if (decodeDone && chunkSize < 0) {
                    decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    Logger.debug("PickFrameEngine", "Input video finish.");
                }
            }

            int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (outputBufferIndex >= 0) {
                // Codec config buffers carry no picture and are released without rendering.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    decoder.releaseOutputBuffer(outputBufferIndex, false);
                    continue;
                }

                boolean doRender = (bufferInfo.size != 0);

                long presentationTimeUs = bufferInfo.presentationTimeUs;
                boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                // Only one frame per target is rendered to the surface. A frame before the target
                // is held back until the next one arrives. The loop stops at the first frame at or
                // after the target, or at end of stream, so a target past the last frame gives the
                // last decoded frame.
                if (doRender && (presentationTimeUs >= targetUs || endOfStream)) {
                    if (heldIndex >= 0) {
                        decoder.releaseOutputBuffer(heldIndex, false);
                    }
                    // Rendering to the surface makes the SurfaceTexture fire frameListener;
                    // bufferInfo keeps this frame's time for run().
                    decoder.releaseOutputBuffer(outputBufferIndex, true);
                    break;
                }
                // Reached only with an empty end-of-stream buffer. The held frame is rendered and
                // its time written into bufferInfo, e.g. target 10 s, last frame 9.96 s held,
                // giving a 9.96 s timestamp. With nothing held, nothing is rendered and awaitFrame
                // waits out its timeout.
                if (endOfStream) {
                    decoder.releaseOutputBuffer(outputBufferIndex, false);
                    if (heldIndex >= 0) {
                        decoder.releaseOutputBuffer(heldIndex, true);
                        bufferInfo.presentationTimeUs = heldTimeUs;
                    }
                    break;
                }
                // The older held buffer is released unrendered, so at most one output buffer is
                // held at a time.
                if (doRender) {
                    if (heldIndex >= 0) {
                        decoder.releaseOutputBuffer(heldIndex, false);
                    }
                    heldIndex = outputBufferIndex;
                    heldTimeUs = presentationTimeUs;
                } else {
                    decoder.releaseOutputBuffer(outputBufferIndex, false);
                }
            }
        }
    }

    /**
     * Runs the export on a thread of its own.
     */
    @Override
    public void start() {
        // Each call starts a new thread running run(); run() checks Thread.interrupted() between
        // steps.
        new Thread(this, "PickFrameEngine").start();
    }

    @Override
    public void run() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(sourcePath);
            int trackIndex = findVideoTrack(extractor);
            if (trackIndex < 0) {
                // Thrown inside the try, so the catch below reports it through listener.onFailure.
                throw new RuntimeException("No video track found in " + sourcePath);
            }

            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            MediaInfo mediaInfo = new MediaInfo(sourcePath, false);
            // Duration in microseconds, the end point for frame spacing.
            long duration = format.getLong(MediaFormat.KEY_DURATION);
            if (presetWidth != -1 && presetHeight != -1) {
                width = presetWidth;
                height = presetHeight;
            } else {
                rotation = mediaInfo.getRotation();
                // For 90 or 270 degrees the sides are swapped, e.g. a 1920x1080 stream rotated 90
                // gives 1080x1920 output.
                if (rotation == 90 || rotation == 270) {
                    width = mediaInfo.getHeight();
                    height = mediaInfo.getWidth();
                } else {
                    width = mediaInfo.getWidth();
                    height = mediaInfo.getHeight();
                }
            }

            // The GL context must be current on this thread before ExternalTexture, TextureDrawer
            // and FrameFilter create GL objects.
            GlEnvironment.setup(width, height);
            GlEnvironment.makeCurrent();

            textureRenderer = new ExternalTexture();
            textureRenderer.setFrameListener(frameListener);

            decoder = new CodecWrapper(false,format);
            try {
                // The decoder writes to the ExternalTexture's surface, so frames arrive as a GL
                // texture rather than in output ByteBuffers.
                decoder.configure(format, textureRenderer.getSurface(), null, 0);
                decoder.start();
            } catch (Exception e) {
                e.printStackTrace();
                if (textureRenderer != null) {
                    textureRenderer.release();
                }
                if (decoder != null) {
                    decoder.release();
                    decoder = null;
                }
                GlEnvironment.release();
                Logger.error("PickFrameEngine", "MediaCodec: decoder no support");
                return;
            }

            TextureDrawer textureDrawer = new TextureDrawer(width, height);
            if (!textureDrawer.isInitialized()) {
                textureDrawer.init();
            }

            glRenderer = new FrameFilter();
            glRenderer.setInputTexture(textureRenderer.getTextureId());
            glRenderer.setSize(width, height);
            // Below API 21 the negated rotation is set on glRenderer; from API 21 on no rotation
            // is set here.
            if(Build.VERSION.SDK_INT < 21) {
                glRenderer.setRotation(-rotation);
            }
            glRenderer.init();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
            firstFrame = true;
            // E.g. duration 10,000,000 µs, start 0 and five frames give an interval of 2,500,000
            // and targets 0, 2.5, 5, 7.5 and 10 s; one frame gives only startTimeUs.
            long frameInterval = frameCount == 1 ? 0 : (duration - startTimeUs) / (frameCount - 1);
            for (int i = 0; i < frameCount; i++) {
                // Thread.interrupted() clears the flag; returning here skips onFailure, but the
                // finally block still frees everything.
                if(Thread.interrupted()){
                    return;
                }
                long targetUs = startTimeUs + frameInterval * i;
                seekAndDecode(extractor, decoder, targetUs, decoderInputBuffers, bufferInfo);
                // Blocks until the rendered frame reaches the SurfaceTexture, then latches it and
                // fills transformMatrix.
                awaitFrame(transformMatrix);
                glRenderer.drawFrame(transformMatrix);
                int texId = glRenderer.getOutputTexture();
                // Tasks are chosen by the decoded frame's time, which can differ from targetUs
                // after a sync seek or at stream end.
                if(renderChain != null){
                    List<RenderTask> targets = null;
                    if(renderTasks != null && renderTasks.size() > 0) {
                        //渲染每一帧队用显示的RenderTask，时间点取编码帧的时间
                        targets = FrameExtractor.getInstance().getTasksAt(renderTasks,bufferInfo.presentationTimeUs);
                    }

                    // -1 means no task applies at this time or no chain could be built, so texId
                    // stays the plain frame.
                    if(renderChain.setRenderTasks(targets) != -1) {
                        texId = renderChain.renderFrame(glRenderer.getWidth(), glRenderer.getHeight(), texId,bufferInfo.presentationTimeUs);
                    }
                }
                // Draws the final texture to the current surface so saveScreenshot can read back
                // width x height pixels.
                textureDrawer.setTextureId(texId);
                textureDrawer.draw();
                // If the screenshot gives null, extractFrame is tried for the same path and
                // targetUs.
                Bitmap bitmap = FrameExtractor.getInstance().saveScreenshot(imagePaths == null ? null : imagePaths.get(i), width, height);
                if(bitmap == null){
                    bitmap = FrameExtractor.getInstance().extractFrame(sourcePath, imagePaths == null ? null : imagePaths.get(i), width, height, targetUs);
                }
                if(Thread.interrupted()){
                    return;
                }
                if (listener != null) {
                    // The callback gets the requested targetUs, not the decoded frame time, plus
                    // the frame index.
                    listener.onFrame(bitmap, targetUs, i);
                }
            }
        } catch (Exception e) {
            // onFailure is called only on this exception path, and only if the thread was not
            // interrupted.
            e.printStackTrace();
            if (!Thread.interrupted() && listener != null) {
                listener.onFailure();
            }
        }finally {
            // Frees the texture, filter, render chain, GL environment, decoder and extractor in
            // that order; IllegalStateException is caught so later releases still run.
            if(textureRenderer != null){
                try {
                    textureRenderer.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            if(glRenderer != null) {
                glRenderer.release();
                glRenderer = null;
            }

            if(renderChain != null){
                renderChain.reset();
                renderChain = null;
            }
            GlEnvironment.release();
            if(decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                try {
                    decoder.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            if(extractor != null){
                try {
                    extractor.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Waits in 5 s slices. If no frame arrived after a wait, it returns without latching, leaving
     * the texture as last latched. On interrupt it restores the flag so run()'s next check sees
     * it.
     */
    private void awaitFrame(float[] matrix) {
        synchronized(frameLock) {
            while (!frameAvailable) {
                try {
                    frameLock.wait(5000);
                    if (!frameAvailable) {
                        return;
                    }
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // Cleared so the next frame must be signalled anew.
            frameAvailable = false;
        }

        // Latch the data.
        textureRenderer.updateTexture(matrix);
    }

    /**
     * Sets frameAvailable and wakes awaitFrame; a second frame arriving before awaitFrame cleared
     * the flag throws.
     */
    private SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            synchronized (frameLock) {
                if (frameAvailable) {
                    throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
                }
                frameAvailable = true;
                frameLock.notifyAll();
            }
        }
    };

}
