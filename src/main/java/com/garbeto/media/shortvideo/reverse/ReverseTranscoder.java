/*
 * Transcodes a media file into an MP4. Decoded video frames are copied into textures, queued
 * newest first, drawn with an optional watermark and filter, and re-encoded. Audio is transcoded
 * by an AudioTransformer, or by an AudioProcessor when an audio effect is set, and both tracks are
 * muxed together. prepare builds the extractors, muxer, codecs, EGL context and renderers, and it
 * must return 10000 before start does anything. Encoded video arrives on the encoder's drain
 * thread. Samples produced before every present track's format is known are cached and flushed in
 * timestamp order once startMuxer runs. When all present tracks have finished, tryFinish releases
 * resources and posts the outcome to the listener on the main looper.
 */
package com.garbeto.media.shortvideo.reverse;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.nier.mediacodec.CodecException;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.opengl.BitmapRenderer;
import com.garbeto.media.opengl.DisplayRenderer;
import com.garbeto.media.opengl.EglHelper;
import com.garbeto.media.opengl.ExternalTexture;
import com.garbeto.media.opengl.FboTextureRenderer;
import com.garbeto.media.opengl.GlFilter;
import com.garbeto.media.opengl.GlGeometry;
import com.garbeto.media.shortvideo.sample.EncodedSample;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.pipeline.AudioFrameInfo;
import com.garbeto.media.shortvideo.transcode.AudioComposer;
import com.garbeto.media.shortvideo.transcode.AudioProcessor;
import com.garbeto.media.shortvideo.transcode.audio.AudioTransformer;
import com.garbeto.media.util.HandlerDispatcher;
import com.garbeto.media.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ReverseTranscoder implements SurfaceTexture.OnFrameAvailableListener,
        Mp4ReverseDecoder.Listener, VideoEncoder.EncoderCallback, AudioTransformer.AudioListener {
    private String sourcePath;
    private String targetPath;
    private VideoEncoder videoEncoder;
    private Mp4ReverseDecoder videoDecoder;
    private AudioTransformer audioTranscoder;
    private MediaMuxer muxer;
    private boolean hasAudio;
    private boolean hasVideo;
    private boolean prepared;
    private boolean muxerStarted;
    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    /**
     * These are muxer track indices assigned by startMuxer, not extractor track numbers.
     */
    private int audioTrackIndex;
    private int videoTrackIndex;
    /**
     * These hold encoder output formats; startMuxer waits until every present track has one.
     */
    private MediaFormat audioFormat;
    private MediaFormat videoFormat;
    private int videoWidth;
    private int videoHeight;
    private long durationUs;
    private EGLSurface eglSurface;
    private Surface encodeSurface;
    private EglHelper eglHelper;
    private Bitmap watermark;
    private GlFilter glFilter;
    /**
     * True when the encoder's input surface was obtained. This selects the DisplayRenderer path
     * that draws straight into the encoder; otherwise the BitmapRenderer reads pixels back and
     * feeds the encoder bytes.
     */
    private boolean useSurfaceEncode;

    private BitmapRenderer bitmapRenderer;
    private DisplayRenderer displayRenderer;
    private FboTextureRenderer textureTransformer;

    /**
     * The finished flags and idle start true. start resets them all to false, and tryFinish acts
     * only while idle is false, so nothing can finish before a run begins.
     */
    private boolean videoFinished = true;
    private boolean videoDecodeFinished = true;
    private boolean audioFinished = true;
    private boolean idle = true;
    private boolean interrupted = false;

    private Context context;
    private AudioFrameInfo audioEffect;
    private AudioProcessor audioMixer;

    /**
     * Percentages from 0 to 100; lastProgress is the last value posted to the listener.
     */
    private int videoProgress = 0;
    private int audioProgress = 0;
    private int lastProgress;

    private float volume = 1.0f;
    private int bitrate = 3000;

    private Listener listener;
    /**
     * Every listener call is posted through this main-looper dispatcher, so Listener methods run
     * on the main thread.
     */
    private HandlerDispatcher handler = new HandlerDispatcher(Looper.getMainLooper());

    /**
     * awaitFrame refills this each frame from the decode texture, and textureTransformer.drawFrame
     * then uses it.
     */
    private float[] transformMatrix = GlGeometry.createIdentityMatrix();
    /**
     * decodeSurfaceHolder receives decoder output and feeds textureTransformer.
     * fallbackSurfaceHolder exists only to give EGL a window surface when there is no encoder
     * surface.
     */
    private ExternalTexture decodeSurfaceHolder;
    private ExternalTexture fallbackSurfaceHolder;

    /**
     * Guards frameAvailable, the handshake between onFrameAvailable, which sets it, and
     * awaitFrame, which clears it.
     */
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    // Video
    private LinkedList<ByteBuffer> videoBuffers;
    /**
     * Paired FIFO queues of encoded video samples held until the muxer starts; entries at the same
     * position belong together.
     */
    private LinkedList<MediaCodec.BufferInfo> videoBufferInfos;

    // Audio
    private LinkedList<ByteBuffer> audioBuffers;
    /**
     * Paired audio queues. They fill before the muxer starts, and also while video is still
     * encoding, so the audio can be interleaved with video by timestamp.
     */
    private LinkedList<MediaCodec.BufferInfo> audioBufferInfos;

    // Buffers of pictures need to be rendered.
    private LinkedList<PendingFrame> pendingFrames = new LinkedList<>();

    /**
     * Used only when an audio effect is set; it receives the AudioProcessor's output.
     */
    private AudioComposer.ComposeListener audioCallback = new AudioComposer.ComposeListener() {
        @Override
        public void onDataEncoded(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // Audio written here is not held back while video runs, but writeAudioSample first
            // flushes any cached audio so the order is preserved.
            writeAudioSample(buffer, bufferInfo);
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            Logger.log("Mp4ReverseTranscoder", "Audio format arrive.");
            audioFormat = format;
            startMuxer();
        }

        @Override
        public void onFinished(boolean interrupted) {
            if (interrupted) {
                Logger.log("Mp4ReverseTranscoder", "Audio interrupted.");
            } else {
                Logger.log("Mp4ReverseTranscoder", "Audio finish.");
            }
            audioFinished = true;
            ReverseTranscoder.this.interrupted = interrupted;
            tryFinish();
        }

        @Override
        public void onProgress(float progress) {
            // Converts the fraction to a percent, e.g. 0.374 gives 37. It is reported only when it
            // is not ahead of video, so the reported value follows the slower track.
            audioProgress = (int)(progress * 100);
            if (audioProgress <= videoProgress) {
                reportProgress(audioProgress);
            }
        }
    };

    public ReverseTranscoder(Context context) {
        this.context = context;
    }

    public void setPaths(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setWatermark(Bitmap watermark) {
        this.watermark = watermark;
    }

    public void setFilter(GlFilter glFilter) {
        this.glFilter = glFilter;
    }

    public void setAudioEffect(AudioFrameInfo audioEffect) {
        this.audioEffect = audioEffect;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Setters for paths, bitrate, watermark, filter, audio effect and volume must be called first,
     * because their values are read here. Returns 10000 on success. It returns 10001 for an empty
     * or missing path, 10002 when no track can be selected, 10003 or 10004 when the video decoder
     * or encoder can't be set up, and 10005 when the muxer can't be created. prepared stays false
     * on any failure, which turns start into a no-op.
     */
    public int prepare() {
        Logger.log("Mp4ReverseTranscoder", "Transformer prepare.");
        prepared = false;
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            Logger.log("Mp4ReverseTranscoder", "Prepare fail, error path");
            return 10001;
        }
        if (!new File(sourcePath).exists()) {
            Logger.log("Mp4ReverseTranscoder", "Prepare fail, error path");
            return 10001;
        }

        // Create extractors.
        int audioTrack;
        // Each track gets its own extractor so audio and video can be read independently. Any
        // failure here is treated as a missing audio track rather than an error.
        try {
            audioExtractor = MediaUtils.createExtractor(sourcePath);
            audioTrack = MediaUtils.selectAudioTrack(audioExtractor);
        } catch (Exception e) {
            e.printStackTrace();
            audioTrack = -1;
        }

        int videoTrack;
        try {
            videoExtractor = MediaUtils.createExtractor(sourcePath);
            videoTrack = MediaUtils.selectVideoTrack(videoExtractor);
        } catch (Exception e) {
            e.printStackTrace();
            videoTrack = -1;
        }
        // Preparation fails only when both tracks are absent; a file with a single track goes on
        // with just that track.
        if (audioTrack == -1 && videoTrack == -1) {
            Logger.log("Mp4ReverseTranscoder", "Prepare fail, no track");
            return 10002;
        }

        // Create muxer.
        try {
            muxer = new MediaMuxer(targetPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Mp4ReverseTranscoder", "Prepare fail, fai to start muxer");
            return 10005;
        }

        // Find metaData about audio and video.
        MediaFormat sourceAudioFormat = null;
        if (audioTrack != -1) {
            hasAudio = true;
            Logger.log("Mp4ReverseTranscoder", "Copy audio");
            sourceAudioFormat = audioExtractor.getTrackFormat(audioTrack);
        }
        MediaFormat sourceVideoFormat = null;
        MediaFormat encodeFormat = null;
        if (videoTrack != -1) {
            hasVideo = true;
            Logger.log("Mp4ReverseTranscoder", "Copy video");
            sourceVideoFormat = videoExtractor.getTrackFormat(videoTrack);
            int width = sourceVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = sourceVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // The encoder keeps the source width and height and uses the bitrate field as set
            // before prepare.
            encodeFormat = CodecFactory.createVideoFormat(CodecFactory.VideoFormatBuilder.newBuilder()
                    .setWidth(width).setHeight(height).setBitRate(bitrate).build());
        }

        if (hasAudio) {
            MediaInfo info = new MediaInfo(sourcePath, false);

            // Setup audio transcoder.
            audioTranscoder = new AudioTransformer(audioExtractor, sourceAudioFormat);
            // The range covers the whole file: MediaInfo gives milliseconds, converted to
            // microseconds, e.g. 12,345 ms becomes 12,345,000 µs.
            audioTranscoder.addTimeRange(0, info.getDurationMs() * 1000L);
            audioTranscoder.setListener(this);

            // Setup audio composer.
            if (audioEffect != null) {
                audioMixer = new AudioProcessor(context, audioExtractor, audioEffect, info.getDurationMs());
                audioMixer.setVolume(volume, audioEffect.speed);
                audioMixer.setListener(audioCallback);
                audioMixer.prepare();
            }
        }

        if (hasVideo) {
            videoWidth = sourceVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = sourceVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // The video track's duration is the divisor for video progress in onBufferAvailable.
            durationUs = sourceVideoFormat.getLong(MediaFormat.KEY_DURATION);
            // Create decoder.
            CodecWrapper videoDecodeCodec;
            try {
                videoDecodeCodec = new CodecWrapper(false, sourceVideoFormat);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log("Mp4ReverseTranscoder", "Prepare fail, can not init decode MediaCodec");
                return 10003;
            }

            // Create encoder.
            CodecWrapper videoEncodeCodec;
            try {
                videoEncodeCodec = new CodecWrapper(true, encodeFormat);
            } catch (IOException e) {
                e.printStackTrace();
                videoDecodeCodec.release();
                Logger.log("Mp4ReverseTranscoder", "Prepare fail, can not init encode MediaCodec");
                return 10004;
            }
            // MediaCodec allows createInputSurface only after configure and before start, so
            // configuring comes first.
            videoEncodeCodec.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            videoEncoder = new VideoEncoder(videoEncodeCodec);
            try {
                encodeSurface = videoEncoder.getInputSurface();
                useSurfaceEncode = true;
            } catch (Throwable t) {
                try {
                    videoEncodeCodec.release();
                } catch (Throwable ignore) {
                }
                try {
                    videoEncodeCodec = new CodecWrapper(true, encodeFormat);
                } catch (IOException e) {
                    // Swallow it.
                }
                useSurfaceEncode = false;
                encodeSurface = null;
                // Fall back to byte-based encode.
                int format = 0;
                try {
                    format = CodecFactory.selectColorFormat();
                } catch (CodecException.FormatNotSupportException | CodecException.MimeNotSupportException e) {
                    e.printStackTrace();
                    return 10004;
                }
                encodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, format);
                videoEncodeCodec.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                videoEncoder = new VideoEncoder(videoEncodeCodec);
                videoEncoder.setColorFormat(format);
                Logger.log("Mp4ReverseTranscoder", "get encode surface fail:" + Log.getStackTraceString(t));
            }

            // Create egl.
            eglHelper = new EglHelper();
            // Without an encoder input surface, the window surface is created on an
            // ExternalTexture's Surface, so the context can still be made current for rendering
            // and readback.
            if (useSurfaceEncode && encodeSurface != null) {
                eglSurface = eglHelper.createWindowSurface(encodeSurface);
            } else {
                fallbackSurfaceHolder = new ExternalTexture();
                eglSurface = eglHelper.createWindowSurface(fallbackSurfaceHolder.getSurface());
            }
            // The textures, renderers and FBO below are created with this context current. It is
            // released at the end of the block so onProgress, onLoop and onComplete can make it
            // current again.
            eglHelper.makeCurrent(eglSurface);

            // Setup decoder
            decodeSurfaceHolder = new ExternalTexture();
            decodeSurfaceHolder.setFrameListener(this);
            // The decoder renders into the ExternalTexture's Surface, so each decoded frame shows
            // up as a texture signalled through onFrameAvailable.
            videoDecodeCodec.configure(sourceVideoFormat, decodeSurfaceHolder.getSurface(), null, 0);
            videoDecoder = new Mp4ReverseDecoder(videoExtractor, videoDecodeCodec, durationUs);

            // The renderers output at the alignTo16 size, while textureTransformer works at the
            // source size.
            int renderWidth = MediaUtils.alignTo16(videoWidth);
            int renderHeight = MediaUtils.alignTo16(videoHeight);
            // Setup render and transformer
            if (useSurfaceEncode) {
                displayRenderer = new DisplayRenderer();
                displayRenderer.setInputSize(videoWidth, videoHeight);
                displayRenderer.setOutputSize(renderWidth, renderHeight);
                displayRenderer.setOverlay(watermark);
                displayRenderer.init();
                if (glFilter != null) {
                    glFilter.setSize(renderWidth, renderHeight);
                    glFilter.init();
                }
            } else {
                bitmapRenderer = new BitmapRenderer(watermark);
                bitmapRenderer.setInputSize(videoWidth, videoHeight);
                videoEncoder.setSize(renderWidth, renderHeight);
                bitmapRenderer.setOutputSize(renderWidth, renderHeight);
                bitmapRenderer.setFlipY(false);
                if (glFilter != null) {
                    glFilter.setSize(renderWidth, renderHeight);
                    bitmapRenderer.setFilter(glFilter);
                }
                bitmapRenderer.init();
            }
            // Copies the external decode texture into a texture id returned by drawFrame, so a
            // frame outlives the next decoder output. onLoop or deletePendingTextures deletes each
            // such id.
            textureTransformer = new FboTextureRenderer();
            textureTransformer.setInputTexture(decodeSurfaceHolder.getTextureId());
            textureTransformer.setSize(videoWidth, videoHeight);

            // Setup encoder callback.
            videoEncoder.setCallback(this);

            videoDecoder.setListener(this);

            eglHelper.makeNothingCurrent();
        }

        videoBuffers = new LinkedList<>();
        videoBufferInfos = new LinkedList<>();

        audioBuffers = new LinkedList<>();
        audioBufferInfos = new LinkedList<>();
        audioBufferInfos = new LinkedList<>();

        prepared = true;
        Logger.log("Mp4ReverseTranscoder", "Transformer prepare success");
        return 10000;
    }

    /**
     * Ignored unless prepare succeeded and no run is in progress. The encoder is started in buffer
     * mode when no input surface exists. For audio, only the AudioProcessor runs when an effect is
     * set; otherwise only the AudioTransformer runs.
     */
    public void start() {
        Logger.log("Mp4ReverseTranscoder", "Transformer start.");

        if (!prepared) {
            Logger.log("Mp4ReverseTranscoder", "Transformer haven't prepared before.");
            return;
        }

        if (!idle) {
            Logger.log("Mp4ReverseTranscoder", "Transformer already in transforming.");
            return;
        }

        muxerStarted = false;
        videoFinished = false;
        videoDecodeFinished = false;
        audioFinished = false;
        idle = false;
        interrupted = false;
        lastProgress = 0;

        if (hasVideo) {
            videoDecoder.start();
            videoEncoder.start(!useSurfaceEncode);
        }
        if (hasAudio) {
            if (audioEffect != null) {
                audioMixer.start();
            } else {
                audioTranscoder.start();
            }
        }
    }

    /**
     * Called from tryFinish once every present track has finished. The encoder codec is stopped
     * and released by VideoEncoder.stop, not here.
     */
    private void release() {
        Logger.log("Mp4ReverseTranscoder", "Transformer clear.");
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
        if (videoBufferInfos != null) {
            videoBufferInfos.clear();
            videoBufferInfos = null;
        }
        if (audioBuffers != null) {
            audioBuffers.clear();
            audioBuffers = null;
        }
        if (audioBufferInfos != null) {
            audioBufferInfos.clear();
            audioBufferInfos = null;
        }
        // The EGL surface is destroyed through eglHelper, so this must happen before eglHelper is
        // released.
        if (eglSurface != null) {
            eglHelper.destroySurface(eglSurface);
            eglSurface = null;
        }
        if (eglHelper != null) {
            eglHelper.release();
            eglHelper = null;
        }
        if (encodeSurface != null) {
            encodeSurface.release();
            encodeSurface = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        if (decodeSurfaceHolder != null) {
            decodeSurfaceHolder.release();
            decodeSurfaceHolder = null;
        }
        if (fallbackSurfaceHolder != null) {
            fallbackSurfaceHolder.release();
            fallbackSurfaceHolder = null;
        }
        if (textureTransformer != null) {
            textureTransformer.release();
            textureTransformer = null;
        }
    }

    @Override
    public void onProgress(long timeStampUs) {
        // textureTransformer is non-null only when a video track was set up.
        if (textureTransformer != null) {
            // Blocks until the decoder's frame reaches the SurfaceTexture, then latches it and
            // copies it into a fresh texture while the context is current.
            eglHelper.makeCurrent(eglSurface);
            awaitFrame(transformMatrix);
            int textureId = textureTransformer.drawFrame(transformMatrix);
            eglHelper.makeNothingCurrent();

            // Add textureId to pending list.
            PendingFrame frame = new PendingFrame();
            frame.timestampUs = timeStampUs;
            frame.textureId = textureId;
            // Inserting at the head means onLoop, which walks from the head, encodes the frames in
            // the reverse of the order they arrived.
            pendingFrames.add(0, frame);
        }
    }

    private class PendingFrame {
        long timestampUs;
        int textureId;
    }

    /**
     * Waits in 500 ms slices, rechecking the flag, so timeouts and spurious wakeups simply wait
     * again; if no frame ever arrives it never returns. The flag is cleared under the lock so the
     * next frame can be signalled. updateTexture runs on this thread, which holds the GL context.
     */
    private void awaitFrame(final float[] stMatrix) {
        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.
                    frameLock.wait(500);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            frameAvailable = false;
        }
        decodeSurfaceHolder.updateTexture(stMatrix);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            if (frameAvailable) {
                // Each frame must be consumed by awaitFrame before the next one arrives; a second
                // signal before that throws.
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    @Override
    public void onLoop() {
        // Draws every pending frame in list order, newest first, then empties the list. Each
        // texture is deleted after its draw on either path.
        eglHelper.makeCurrent(eglSurface);
        for (PendingFrame frame : pendingFrames) {
            if (useSurfaceEncode) {
                displayRenderer.setInputTexture(frame.textureId);
                displayRenderer.draw();
                if (glFilter != null) {
                    glFilter.draw();
                }
                // EGL takes presentation time in nanoseconds, so 66,666 µs becomes 66,666,000 ns.
                // This becomes the encoder's input timestamp.
                eglHelper.setPresentationTime(eglSurface, frame.timestampUs * 1000);
                eglHelper.swapBuffers(eglSurface);
            } else {
                bitmapRenderer.setInputTexture(frame.textureId);
                bitmapRenderer.draw();

                // In readback mode a frame is encoded only when the renderer reports it ready;
                // otherwise it is skipped, but its texture is still deleted.
                if (bitmapRenderer.isFrameReady()) {
                    ByteBuffer readBuffer = bitmapRenderer.getFrameBuffer();
                    readBuffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                    // The pixels are copied into a heap ByteBuffer, whose array() gives the byte[]
                    // that encodeFrame expects.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(readBuffer.capacity());
                    IntBuffer intBuffer = byteBuffer.asIntBuffer();
                    intBuffer.put(readBuffer.asIntBuffer());
                    byte[] buffer = byteBuffer.array();
                    videoEncoder.encodeFrame(buffer, frame.timestampUs, bitmapRenderer.getFrameWidth(), bitmapRenderer.getFrameHeight());
                }
            }
            deleteTexture(frame.textureId);
        }
        pendingFrames.clear();
        eglHelper.makeNothingCurrent();
    }

    /**
     * Needs a current GL context; every caller makes eglSurface current first.
     */
    private void deleteTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        int[] textures = new int[1];
        textures[0] = textureId;
        GLES20.glDeleteTextures(1, textures, 0);
    }

    @Override
    public void onComplete(boolean interrupted) {
        if (interrupted) {
            Logger.log("Mp4ReverseTranscoder", "Video decode interrupted.");
        } else {
            Logger.log("Mp4ReverseTranscoder", "Video decode finish.");
        }
        deletePendingTextures();
        videoDecodeFinished = true;
        videoEncoder.stop(interrupted);
    }

    private void deletePendingTextures() {
        eglHelper.makeCurrent(eglSurface);
        for (PendingFrame frame : pendingFrames) {
            deleteTexture(frame.textureId);
        }
        pendingFrames.clear();
        eglHelper.makeNothingCurrent();
    }

    @Override
    public void onBufferAvailable(ByteBuffer buf, MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size > 0) {
            writeVideoSample(buf, bufferInfo);
            videoProgress = (int)(bufferInfo.presentationTimeUs * 100 / durationUs);
            if (audioEffect != null) {
                if (videoProgress <= audioProgress) {
                    reportProgress(videoProgress);
                }
            } else {
                reportProgress(videoProgress);
            }
        }
    }

    private void reportProgress(int progress) {
        // Progress values are ints, so any change passes this check and only repeats are
        // suppressed.
        if (Math.abs(progress - lastProgress) >= 1) {
            lastProgress = progress;
            Logger.log("Mp4ReverseTranscoder", "Progress: " + lastProgress);
            // The posted task reads lastProgress when it runs, so it delivers whatever value is
            // latest at that moment.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(lastProgress);
                    }
                }
            });
        }
    }

    @Override
    public void onFormatChanged(MediaFormat format){
        Logger.log("Mp4ReverseTranscoder", "Video format arrive.");
        videoFormat = format;
        startMuxer();
    }

    @Override
    public void onEncodeFinished(boolean interrupted) {
        if (interrupted) {
            Logger.log("Mp4ReverseTranscoder", "Video encode interrupted.");
        } else {
            Logger.log("Mp4ReverseTranscoder", "Video encode finish.");
        }
        videoFinished = true;
        this.interrupted = interrupted;

        if (hasAudio) {
            writeCachedAudio();
        }

        tryFinish();
    }

    @Override
    public synchronized void onBuffer(ByteBuffer buf, MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size > 0) {
            if (hasVideo && !videoFinished) {
                cacheAudioSample(buf, bufferInfo);
            } else {
                writeAudioSample(buf, bufferInfo);
            }
        }
    }

    @Override
    public void onFormat(MediaFormat format) {
        Logger.log("Mp4ReverseTranscoder", "Audio format arrive.");
        audioFormat = format;
        startMuxer();
    }

    @Override
    public void onFinish(boolean interrupted) {
        if (interrupted) {
            Logger.log("Mp4ReverseTranscoder", "Audio interrupted.");
        } else {
            Logger.log("Mp4ReverseTranscoder", "Audio finish.");
        }
        audioFinished = true;
        this.interrupted = interrupted;
        tryFinish();
    }

    /**
     * Setting idle before release makes completion run once per run; any later call returns at
     * once. interrupted reflects whichever track set it last.
     */
    private synchronized void tryFinish() {
        if (!idle) {
            if ((videoFinished || !hasVideo) && (audioFinished || !hasAudio)) {
                idle = true;
                release();
                if (interrupted) {
                    Logger.log("Mp4ReverseTranscoder", "interrupted.");
                    notifyInterrupted();
                } else {
                    Logger.log("Mp4ReverseTranscoder", "finish.");
                    notifyFinished();
                }
            }
        }
    }

    private void notifyInterrupted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterrupted();
                }
            }
        });
    }

    private void notifyFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }

    private synchronized void startMuxer() {
        // Starts only once every present track has a format. The video track is added before
        // audio.
        if (!muxerStarted && (videoFormat != null || !hasVideo) && (audioFormat != null || !hasAudio)) {

            if (hasVideo) {
                videoTrackIndex = muxer.addTrack(videoFormat);
            }
            if (hasAudio) {
                audioTrackIndex = muxer.addTrack(audioFormat);
            }
            muxer.start();
            muxerStarted = true;
            Logger.log("Mp4ReverseTranscoder", "Muxer start.");

            // With video, flushing the cached video also writes older cached audio through
            // writeVideoSample. Audio newer than the last video sample stays queued until more
            // video arrives or video finishes. With audio only, everything cached is written.
            if (hasVideo) {
                writeCachedVideo();
            } else if (hasAudio) {
                writeCachedAudio();
            }
            Logger.log("Mp4ReverseTranscoder", "Buffer End");
        }
    }

    private synchronized void writeVideoSample(ByteBuffer buf, MediaCodec.BufferInfo bufferInfo) {
        // Before the muxer starts, samples go to the cache instead of the muxer.
        if (!muxerStarted) {
            cacheVideoSample(buf, bufferInfo);
        } else {
            if (hasAudio) {
                // Cached audio with earlier timestamps than this video sample is written first,
                // keeping the file interleaved.
                writePendingAudio(bufferInfo);
            }
            // A sample is dropped unless its offset and size lie within the buffer's capacity and
            // its timestamp is non-negative.
            if (bufferInfo.size >= 0 && bufferInfo.offset >= 0
                    && (bufferInfo.offset + bufferInfo.size) <= buf.capacity()
                    && bufferInfo.presentationTimeUs >= 0) {
                muxer.writeSampleData(videoTrackIndex, buf, bufferInfo);
            }
        }
    }

    private synchronized void cacheVideoSample(ByteBuffer buf, MediaCodec.BufferInfo bufferInfo) {
        EncodedSample sample = EncodedSample.fromBuffer(buf, bufferInfo);
        videoBufferInfos.add(sample.info);
        videoBuffers.add(sample.buffer);
    }

    private synchronized void writePendingAudio(MediaCodec.BufferInfo videoFrameInfo) {
        while (true) {
            MediaCodec.BufferInfo pendingAudioFrame = audioBufferInfos.peek();
            // Stops at the first cached audio sample that is not strictly earlier. For example,
            // audio at 40,000 µs waits when the video sample is also at 40,000 µs.
            if (pendingAudioFrame != null && pendingAudioFrame.presentationTimeUs < videoFrameInfo.presentationTimeUs) {
                ByteBuffer byteBuffer = audioBuffers.poll();
                MediaCodec.BufferInfo bufferInfo = audioBufferInfos.poll();
                muxer.writeSampleData(audioTrackIndex, byteBuffer, bufferInfo);
            } else {
                break;
            }
        }
    }

    /**
     * The muxer is already started when this runs, so each writeVideoSample call also interleaves
     * older cached audio.
     */
    private synchronized void writeCachedVideo() {
        while (true) {
            MediaCodec.BufferInfo bufferInfo = videoBufferInfos.poll();
            if (bufferInfo != null) {
                ByteBuffer byteBuffer = videoBuffers.poll();
                writeVideoSample(byteBuffer, bufferInfo);
            } else {
                break;
            }
        }
    }

    /**
     * After the muxer starts, all cached audio is drained before this sample so order is kept, and
     * empty samples are ignored. Before the start, every sample is cached, including empty ones.
     */
    private synchronized void writeAudioSample(ByteBuffer buf, MediaCodec.BufferInfo bufferInfo) {
        if (!muxerStarted) {
            cacheAudioSample(buf, bufferInfo);
        } else {
            if (bufferInfo.size > 0){
                writeCachedAudio();
                muxer.writeSampleData(audioTrackIndex, buf, bufferInfo);
            }
        }
    }

    private synchronized void cacheAudioSample(ByteBuffer buf, MediaCodec.BufferInfo bufferInfo) {
        EncodedSample sample = EncodedSample.fromBuffer(buf, bufferInfo);
        audioBufferInfos.add(sample.info);
        audioBuffers.add(sample.buffer);
    }

    /**
     * Drains the whole audio cache and discards empty entries.
     */
    private synchronized void writeCachedAudio() {
        while (true) {
            MediaCodec.BufferInfo bufferInfo = audioBufferInfos.poll();
            if (bufferInfo != null) {
                ByteBuffer byteBuffer = audioBuffers.poll();
                if (bufferInfo.size > 0){
                    muxer.writeSampleData(audioTrackIndex, byteBuffer, bufferInfo);
                }
            } else {
                break;
            }
        }
    }

    /**
     * All three methods are invoked on the main looper; onProgress receives a percentage from 0 to
     * 100.
     */
    public interface Listener {
        void onProgress(int progress);
        void onFinished();
        void onInterrupted();
    }
}
