/*
 * Plays a local media file by decoding its video track into an external GL texture and its audio
 * track into an AudioTrack, with optional looping background music from a MediaPlayer. Callers set
 * the source, surface and options, then call prepare, start, pause/resume/seekTo, stop and release
 * in that order; prepare builds the EGL surface, GL filters and codec wrappers, and start reports
 * any prepare error through the error listener. Decoded frames reach the video listener, are paced
 * against a wall clock restarted at start, resume and each seek, then drawn through the frame
 * filter, optional render tasks, effects and the display renderer. When an audio track exists,
 * audio timestamps drive progress and looping; otherwise the end of video decoding does.
 * Slow-motion (TransitionCurve) and repeat (SpeedCurve) effects remap frame timestamps before
 * pacing, and setting either one clears the other.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.opengl.EGLSurface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.device.DeviceCapability;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.garbeto.media.facade.timeline.SpeedCurve;
import com.garbeto.media.facade.timeline.TransitionCurve;
import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.EffectTypeUris;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.garbeto.media.nier.bean.render.RenderChain;
import com.garbeto.media.nier.effect.EffectManager;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.nier.util.ResourceUtils;
import com.garbeto.media.opengl.DisplayRenderer;
import com.garbeto.media.opengl.EglHelper;
import com.garbeto.media.opengl.ExternalTexture;
import com.garbeto.media.opengl.GlGeometry;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.util.ConfigManager;
import com.garbeto.media.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The public lifecycle and effect setters are synchronized on the instance, while the decoder
 * listeners below are not; they share fields with those methods through seekVideoCompleted,
 * frameLock, renderLock and repeatLock.
 */
@TargetApi(18)
public class MagicNormalPlayer implements MagicVideoPlayer{
    /**
     * INIT until prepare completes, PREPARE after prepare or stop, PLAY after start or resume,
     * PAUSE after pause or once the first frame is held; release returns to INIT.
     */
    private enum State {
        INIT,
        PREPARE,
        PLAY,
        PAUSE
    }

    /**
     * Reset to 0 at the start of every prepare, so a later successful prepare clears an earlier
     * failure.
     */
    private int errorCode = 0;

    private State state = State.INIT;
    private MagicReversePlayer.CompletionListener reverseListener;
    private ProgressListener progressListener;
    private ErrorListener errorListener;

    private String dataSourcePath;

    private String bgMusicPath;
    private MediaPlayer mediaPlayer;
    private long bgMusicStartUs;
    private long bgMusicEndUs;
    private boolean hasBgMusic;
    private float bgMusicVolume = 1.0f;

    /**
     * In microseconds; also the denominator of every progress value, and progress is not reported
     * while it is 0.
     */
    private long videoDurationUs;
    private long audioDurationUs;
    private boolean hasVideoTrack;
    private boolean hasAudioTrack;

    private DisplayRenderer displayRenderer;

    private Surface outputSurface;

    private int viewWidth;
    private int viewHeight;
    private boolean mirrored;

    private EglHelper eglHelper;
    private EGLSurface surface;
    private com.garbeto.media.opengl.FrameFilter frameFilter;

    private NormalVideoDecoder videoDecoder;
    private ExternalTexture texture;
    private final Object frameLock = new Object();
    /**
     * playStartTime (nanoTime) and frameTimeOffset (microseconds) form the pacing clock: a frame
     * with mapped timestamp t is due once t - frameTimeOffset microseconds have passed since
     * playStartTime.
     */
    private long playStartTime;
    private long frameTimeOffset;
    /**
     * Seek handshake flag, also used as the monitor: seekToWithMode sets it and waits, and the
     * next frame delivered or the end of decoding clears it and notifies.
     */
    private final AtomicBoolean seekVideoCompleted = new AtomicBoolean(false);

    /**
     * Reset by stop; only the value 2 is acted on, so the first-frame request fires once per run.
     */
    private int frameCounter;
    private final float[] textureMatrix = GlGeometry.createIdentityMatrix();
    /**
     * Set by the texture listener and consumed by the next rendered frame, which then holds
     * playback on that frame.
     */
    private boolean pauseAfterFirstFrame;
    private boolean firstFramePause;

    private TrackDecoder audioDecoder;
    private byte[] dstAry;
    private AudioTrack audioTrack;
    /**
     * Chunk size for writeAudio in bytes, taken from the platform minimum buffer size in
     * setupAudioTrack.
     */
    private int audioSize;
    private float audioVolume = 1.0f;
    /**
     * Timestamp in microseconds of the last audio buffer written; buffers with earlier timestamps
     * are discarded, which is how a seek skips decoded audio from before its target.
     */
    private long audioPositionUs;

    /**
     * When set, remaps every video timestamp before pacing and is checked before repeatRange.
     */
    private TransitionCurve timeSegment;

    private SpeedCurve repeatRange;
    /**
     * NORMAL and SEEK_EFFECT_BEFORE map timestamps through repeatRange; SEEK_EFFECT_AFTER leaves
     * them as decoded because the seek target lies past the repeated range.
     */
    private RepeatActionState repeatState = RepeatActionState.NORMAL;
    /**
     * Last seek target in microseconds, compared with the repeat range end on resume; reset to 0
     * by start, stop and the repeat setters.
     */
    private long seekTimeDuration = 0L;
    private PlayerMode playerMode = PlayerMode.NORMAL;
    private ReentrantLock repeatLock = new ReentrantLock();

    private Bitmap overlayBitmap;
    private RenderChain renderTaskProcessor;
    private boolean hasRenderTasks;

    private FilterEffectList.FilterEffect overlayEffect;
    private FilterEffectList effectTimeline = new FilterEffectList();
    /**
     * True from a seekTo until the next start; while true the effect timeline is applied even
     * without setFilterEffectList.
     */
    private boolean effectSeeking;
    private boolean effectEnabled;
    private boolean overlayEffectEnabled;
    private boolean effectRegistered;
    private ReentrantLock renderLock = new ReentrantLock();

    /**
     * The remapped timestamp of the last frame that went through pacing, or the raw timestamp of
     * the frame that completed a seek; resume restarts the pacing clock from it.
     */
    private long videoPts;

    private MagicPlayerView.PlayerStateListener renderListener;
    /**
     * Set when playback has looped back to 0 at the end, so resume restarts the clock at 0 instead
     * of at videoPts.
     */
    private boolean playbackEnded;

    private enum RepeatActionState {
        NORMAL,
        SEEK_EFFECT_BEFORE,
        SEEK_EFFECT_AFTER
    }

    private enum PlayerMode {
        NORMAL,
        FIRST_FRAME_PAUSE
    }

    // Counts decoded frames; in first-frame mode the player pauses once the second frame arrives.
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // The flag set here is only acted on when the next frame is rendered in onSeekFrame.
            frameCounter++;
            if (frameCounter == 2) {
                if (firstFramePause && playerMode == PlayerMode.FIRST_FRAME_PAUSE) {
                    pauseAfterFirstFrame = true;
                }
            }
        }
    };

    private TrackDecoder.DecodeListener audioDecodeListener = new TrackDecoder.DecodeListener() {
        @Override
        public void onOutputBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // The Buffer casts call the base-class position and limit, which keeps the calls valid
            // on runtimes where ByteBuffer does not override them; after a seek, output with
            // timestamps before the target is skipped here.
            if (bufferInfo.presentationTimeUs >= audioPositionUs) {
                ((Buffer) byteBuffer).position(bufferInfo.offset);
                ((Buffer) byteBuffer).limit(bufferInfo.offset + bufferInfo.size);
                // The copy array is reused while buffer sizes stay equal and reallocated whenever
                // the size changes.
                if (dstAry == null || dstAry.length != bufferInfo.size) {
                    dstAry = new byte[bufferInfo.size];
                }
                byteBuffer.get(dstAry);
                writeAudio(dstAry);
                audioPositionUs = bufferInfo.presentationTimeUs;
                // Example: audioPositionUs 3,000,000 against videoDurationUs 10,000,000 reports
                // 0.3.
                if (state == State.PLAY && progressListener != null && videoDurationUs != 0) {
                    double progress = (double) audioPositionUs / videoDurationUs;
                    progressListener.onProgress(progress);
                }
            }
        }

        @Override
        public void onEnd(boolean isInputEOS) {
            Logger.info("MagicPlayer", "音频解码结束");
            // With an audio track, the end of audio loops playback: repeat stages restart, audio
            // and background music rewind at once, video seeks to 0, and the completion listener
            // gets a final progress of 1.0.
            if (hasAudioTrack) {
                if (repeatRange != null) {
                    repeatRange.resetStage();
                }
                resetAudioPosition(0);
                seekVideo(0);
                if (reverseListener != null) {
                    if (progressListener != null && videoDurationUs != 0) {
                        progressListener.onProgress(1.0);
                    }
                    reverseListener.onComplete();
                }
                playbackEnded = true;
            }
        }

        @Override
        public void onOutputFormat(MediaFormat mediaFormat) {
            // Rebuilds the AudioTrack when the decoder reports its actual output format, which may
            // differ from the container format used in prepare; failures while stopping or
            // releasing the old track are only logged so the new track is still created.
            int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (audioTrack != null) {
                try {
                    if (AudioTrack.STATE_INITIALIZED == audioTrack.getState()) {
                        try {
                            audioTrack.stop();
                        } catch (Exception e) {
                        }
                    }
                    audioTrack.release();
                } catch (Exception e) {
                    Log.e("MagicPlayer", "error:" + Log.getStackTraceString(e));
                }
            }
            // setupAudioTrack reads audioVolume, so the last setVolume value carries over to the
            // new track.
            setupAudioTrack(channelCount, sampleRate);

            if (audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (Exception e) {

                }
            }
        }
    };

    private NormalVideoDecoder.FrameListener videoDecodeListener = new NormalVideoDecoder.FrameListener() {
        @Override
        public void onFrameAvailable(MediaCodec.BufferInfo bufferInfo) {
            onSeekFrame(bufferInfo, false);
        }

        @Override
        public void onSeekFrame(MediaCodec.BufferInfo bufferInfo, boolean isLast) {
            // With no seek pending the frame is paced by shouldRenderFrame and may be dropped;
            // with a seek pending the first frame delivered is shown at once, its raw timestamp
            // becomes videoPts, and the waiting seek caller is woken.
            synchronized (seekVideoCompleted) {
                if (!seekVideoCompleted.get()) {
                    if (!shouldRenderFrame(bufferInfo)) {
                        return;
                    }
                } else {
                    videoPts = bufferInfo.presentationTimeUs;
                    seekVideoCompleted.set(false);
                    seekVideoCompleted.notifyAll();
                }
            }

            // renderLock serialises use of the shared EGL surface with setLookupFilter, so
            // makeCurrent/releaseCurrent pairs from two threads never interleave.
            renderLock.lock();
            // The surface is current only while this frame is drawn and released after the swap,
            // so setLookupFilter can make it current on its own thread between frames.
            eglHelper.makeCurrent(surface);
            // updateTexture latches the newest decoded image and fills textureMatrix, which the
            // frame filter applies while drawing into its own output texture.
            texture.updateTexture(textureMatrix);
            frameFilter.drawFrame(textureMatrix);
            int textureId = frameFilter.getOutputTexture();

            // Render tasks take the filtered texture and return the texture to continue with; the
            // frame timestamp lets them vary per frame.
            if (hasRenderTasks && renderTaskProcessor != null) {
                textureId = renderTaskProcessor.renderFrame(frameFilter.getWidth(), frameFilter.getHeight(), textureId, bufferInfo.presentationTimeUs);
            }

            // A single overlay effect takes precedence over the effect timeline. The timeline is
            // consulted only while seeking or after setFilterEffectList, and it is looked up in
            // milliseconds.
            if (overlayEffectEnabled) {
                EffectManager.getInstance().setEffect(EffectTypeUris.uriOf(overlayEffect.getType()), "effect");
                textureId = EffectManager.getInstance().process(frameFilter.getWidth(), frameFilter.getHeight(), textureId, "effect");
            } else {
                if (effectSeeking || effectEnabled) {
                    if (effectTimeline != null) {
                        // Example: a frame at 2,500,000 µs looks up the effect at 2500 ms.
                        FilterEffectList.EffectPosition effect = effectTimeline.findEffectAt(bufferInfo.presentationTimeUs / 1000);
                        if (effect != null) {
                            EffectManager.getInstance().setEffect(EffectTypeUris.uriOf(effect.type), "effect");
                            textureId = EffectManager.getInstance().process(frameFilter.getWidth(), frameFilter.getHeight(), textureId, "effect");
                        }
                    }
                }
            }

            displayRenderer.setInputTexture(textureId);
            displayRenderer.draw();
            // setPresentationTime takes nanoseconds: a frame at 40,000 µs is stamped 40,000,000
            // ns.
            eglHelper.setPresentationTime(surface, bufferInfo.presentationTimeUs * 1000);
            eglHelper.swapBuffers(surface);
            eglHelper.makeNothingCurrent();
            renderLock.unlock();

            // After a first-frame request, the frame just drawn stays on screen: holdFirstFrame
            // rewinds the decoder to 0 and moves to PAUSE, then the listener is told playback is
            // showing.
            if (pauseAfterFirstFrame) {
                pauseAfterFirstFrame = false;
                holdFirstFrame();

                if (renderListener != null) {
                    renderListener.onPlaying();
                }
            } else {
                // Without an audio track progress comes from the frame timestamp: a frame at
                // 5,000,000 µs of 10,000,000 reports 0.5.
                if (!hasAudioTrack) {
                    if (state == State.PLAY && progressListener != null && videoDurationUs != 0) {
                        double progress = (double) bufferInfo.presentationTimeUs / videoDurationUs;
                        progressListener.onProgress(progress);
                    }
                }

                // onFrameAvailable always passes false, so onStopped is only signalled for frames
                // delivered through onSeekFrame with isLast set.
                if (isLast) {
                    if (renderListener != null) {
                        renderListener.onStopped();
                    }
                }
            }
        }

        @Override
        public void onDecodeFinished(boolean isInputEOS) {
            Logger.info("MagicPlayer", "视频解码结束");
            // Without an audio track, the end of video decoding does the looping onEnd does
            // otherwise: video and music rewind through seekVideoAndBgMusic, audio state is reset,
            // and completion is reported.
            if (!hasAudioTrack) {
                if (repeatRange != null) {
                    repeatRange.resetStage();
                }
                seekVideoAndBgMusic(0L);
                seekAudio(0);
                if (reverseListener != null) {
                    if (progressListener != null && videoDurationUs != 0) {
                        progressListener.onProgress(1.0);
                    }
                    reverseListener.onComplete();
                }
                playbackEnded = true;
            }

            // A seekToWithMode waiting when decoding ends would otherwise sit out its full 500 ms,
            // since no further frame will clear the flag.
            synchronized (seekVideoCompleted) {
                if (seekVideoCompleted.get()) {
                    seekVideoCompleted.set(false);
                    seekVideoCompleted.notifyAll();
                }
            }
        }
    };

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setPlayerListener(MagicPlayerView.PlayerStateListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void setDataSource(String path) {
        dataSourcePath = path;
    }

    @Override
    public void setSurface(Surface surface) {
        outputSurface = surface;
    }

    /**
     * Stored so prepare can apply it, and passed straight to the renderer once it exists.
     */
    @Override
    public void setVideoSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        if (displayRenderer != null) {
            displayRenderer.setOutputSize(viewWidth, viewHeight);
        }
    }

    /**
     * Read by start: while on, start leaves audio and background music idle, and the first resume
     * then starts them from the beginning.
     */
    @Override
    public void setFirstFramePause(boolean enabled) {
        this.firstFramePause = enabled;
        if (firstFramePause) {
            playerMode = PlayerMode.FIRST_FRAME_PAUSE;
        } else {
            playerMode = PlayerMode.NORMAL;
        }
    }

    @Override
    public void setRotation(int degrees) {
        if (displayRenderer != null) {
            // Reduced modulo 360, so 450 becomes 90; Java's remainder keeps the sign, so -90 stays
            // -90.
            displayRenderer.setRotation(degrees % 360);
        }
    }

    @Override
    public void setMirrored(boolean flip) {
        this.mirrored = flip;
        if (displayRenderer != null) {
            displayRenderer.setMirror(mirrored);
        }
    }

    @Override
    public void seekTo(long ptsUs) {
        // Scrubbing turns on timeline effects for the frames shown and turns off the single
        // overlay effect.
        effectSeeking = true;
        overlayEffectEnabled = false;
        this.seekToWithMode(ptsUs, 0);
    }

    @Override
    public void seekToWithMode(long ptsUs, int mode) {
        seekTimeDuration = ptsUs;
        playbackEnded = false;
        if (hasVideoTrack) {
            if (videoDecoder != null) {
                // The target and output mode go to the video decoder before the handshake below
                // begins.
                videoDecoder.resumeAt(ptsUs);
                videoDecoder.setOutputIndex(mode);

                // At or before the range start the repeat restarts from its first stage; past the
                // range end it is marked finished so no loop-back happens and timestamps stay
                // unmapped; a target inside the range leaves the state unchanged.
                if (repeatRange != null) {
                    repeatLock.lock();
                    if (ptsUs <= repeatRange.getStartTime()) {
                        repeatState = RepeatActionState.SEEK_EFFECT_BEFORE;
                        repeatRange.resetStage();
                    } else if (ptsUs > repeatRange.getEndTime()) {
                        repeatState = RepeatActionState.SEEK_EFFECT_AFTER;
                        if (!repeatRange.isFinished()) {
                            repeatRange.markFinished();
                        }
                    }
                    repeatLock.unlock();
                }

                // Blocks the caller up to 500 ms until the video listener shows the first frame
                // after the seek; on timeout the method carries on without it.
                synchronized (seekVideoCompleted) {
                    seekVideoCompleted.set(true);
                    try {
                        seekVideoCompleted.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (hasAudioTrack) {
            if (audioDecoder != null) {
                try {
                    audioDecoder.seekTo(ptsUs);
                    // Set only after seekTo returns without throwing, so a failed audio seek keeps
                    // the old position filter.
                    audioPositionUs = ptsUs;
                } catch (Throwable throwable) {
                    Logger.error("MagicPlayer", Log.getStackTraceString(throwable));
                }
            }
        }
        if (hasBgMusic) {
            // MediaPlayer.seekTo takes milliseconds, so 2,500,000 µs becomes 2500.
            mediaPlayer.seekTo((int) (ptsUs / 1000));
        }
    }

    @Override
    public void setRenderTasks(List<RenderTask> tasks) {
        // A non-empty list replaces any previous chain after resetting it, and processing turns on
        // only when the new chain does not return -1; an empty or null list just switches
        // processing off.
        if (tasks != null && tasks.size() > 0) {
            if (renderTaskProcessor != null) {
                renderTaskProcessor.reset();
                renderTaskProcessor = null;
            }
            renderTaskProcessor = new RenderChain();
            if (renderTaskProcessor.setRenderTasks(tasks) != -1) {
                hasRenderTasks = true;
            }
        } else {
            hasRenderTasks = false;
        }
    }

    @Override
    public void setFilterEffectList(FilterEffectList effectList) {
        // Applies the timeline to every frame, not only during seeks, and registers the shared
        // effect slot on first use.
        this.effectTimeline = effectList;
        this.effectEnabled = true;
        ensureEffectRegistered();
    }

    @Override
    public void clearFilterEffects() {

        effectTimeline = null;
        effectEnabled = false;
    }

    @Override
    public synchronized void setEffectParam(FilterEffectList.FilterEffect effect) {
        overlayEffect = effect;
        overlayEffectEnabled = true;
        ensureEffectRegistered();
    }

    @Override
    public void clearEffect() {
        overlayEffectEnabled = false;
    }

    @Override
    public void stopDecoding() {
        // Only signals the decoders; state, the AudioTrack and the surface are untouched, so stop
        // and release are still needed.
        if (audioDecoder != null) {
            audioDecoder.onEnd(true);
        }
        if (videoDecoder != null) {
            videoDecoder.setStopRequested(true);
        }
    }

    /**
     * The default effect is registered once per player and released in release.
     */
    private void ensureEffectRegistered() {
        // The overlay and timeline paths both use the slot named "effect", so one registration
        // serves both.
        if (!effectRegistered) {
            EffectManager.getInstance().setEffect(NierConfig.getDefaultEffect(), "effect");
            effectRegistered = true;
        }
    }

    @Override
    public void setCompletionListener(MagicReversePlayer.CompletionListener listener) {
        reverseListener = listener;
    }

    @Override
    public void setCallback(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public boolean isPlaying() {
        return hasAudioTrack;
    }

    @Override
    public synchronized void prepare() {
        // Declared outside the try so the finally block after background music setup can close it.
        FileInputStream mediaInputStream = null;

        Logger.info("MagicPlayer", "Prepare");
        errorCode = 0;

        // Audio and video each get their own extractor on the same path, so the two decoders read
        // and seek their tracks independently.
        MediaExtractor audioExtractor = null;
        int audioIndex = -1;
        try {
            audioExtractor = MediaUtils.createExtractor(dataSourcePath);
            audioIndex = MediaUtils.selectAudioTrack(audioExtractor);
            if (audioIndex != -1) {
                hasAudioTrack = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaExtractor videoExtractor = null;
        MediaFormat videoFormat = null;
        int videoIndex = -1;
        try {
            videoExtractor = MediaUtils.createExtractor(dataSourcePath);
            videoIndex = MediaUtils.selectVideoTrack(videoExtractor);
            if (videoIndex != -1) {
                hasVideoTrack = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Error codes reported later by start(): 1 means no track, 2 means the video codec failed,
        // 3 means the audio codec failed. An unprepared player reports 4.
        if (audioIndex == -1 && videoIndex == -1) {
            Logger.info("MagicPlayer", "Prepare fail, no track");
            errorCode = 1;
            return;
        }

        int width = 0;
        int height = 0;
        if (hasVideoTrack) {
            videoFormat = videoExtractor.getTrackFormat(videoIndex);
            width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // For 90 or 270 degree rotation the displayed size is swapped: a 1920x1080 stream
            // tagged 90 is treated as 1080x1920.
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                int rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
                if (rotation == 90 || rotation == 270) {
                    width = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    height = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                }
            }
            if (videoFormat.containsKey(MediaFormat.KEY_DURATION)) {
                videoDurationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
            } else {
                // MediaInfo reports milliseconds: 12,345 ms becomes 12,345,000 µs; if it throws,
                // videoDurationUs stays unchanged.
                try {
                    MediaInfo info = new MediaInfo(dataSourcePath, false);
                    videoDurationUs = info.getDurationMs() * 1000L;
                } catch (Exception e) {
                    Logger.error("MagicPlayer", "error:" + Log.getStackTraceString(e));
                }
            }

            // The EGL surface is current on the preparing thread only while GL objects are
            // created, and released at the end of this block so the frame listener can make it
            // current.
            eglHelper = new EglHelper();
            Log.i("MagicPlayer", "mSurface is null:" + (outputSurface == null));
            surface = eglHelper.createWindowSurface(outputSurface);
            eglHelper.makeCurrent(surface);

            texture = new ExternalTexture();
            texture.setFrameListener(frameAvailableListener);
            CodecWrapper videoDecoder;
            try {
                // The codec renders into the texture's Surface, so decoded frames reach GL without
                // a copy through memory.
                videoDecoder = new CodecWrapper(false, videoFormat);
                videoDecoder.configure(videoFormat, texture.getSurface(), null, 0);
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
                Logger.info("MagicPlayer", "Prepare fail, can not init video decode MediaCodec");
                errorCode = 2;
                return;
            }

            // Pipeline: external texture, then the frame filter at source size applying the
            // texture matrix, then the display renderer for rotation, mirroring, overlay and
            // output size.
            frameFilter = new com.garbeto.media.opengl.FrameFilter();
            frameFilter.setInputTexture(texture.getTextureId());
            frameFilter.setSize(width, height);
            frameFilter.init();

            displayRenderer = new DisplayRenderer();
            displayRenderer.setMirror(mirrored);
            displayRenderer.setInputSize(width, height);
            // Applied only when setVideoSize ran first; otherwise setVideoSize applies it later.
            if (viewWidth != 0 && viewHeight != 0) {
                displayRenderer.setOutputSize(viewWidth, viewHeight);
            }
            displayRenderer.setInputTexture(frameFilter.getOutputTexture());
            displayRenderer.setOverlay(overlayBitmap);
            displayRenderer.init();

            eglHelper.makeNothingCurrent();

            this.videoDecoder = new NormalVideoDecoder(videoExtractor, videoDecoder);
            this.videoDecoder.setFrameListener(videoDecodeListener);
        }
        if (hasAudioTrack) {
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioIndex);
            if (audioFormat.containsKey(MediaFormat.KEY_DURATION)) {
                audioDurationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
            } else {
                Logger.error("MagicPlayer", "no audio duration!");
            }

            // The ADTS flag is forced only when the device supports it, the format lacks the key,
            // and the config value "audio-mixed" is "1".
            if (DeviceCapability.isAdtsSupported()) {
                if (!audioFormat.containsKey(MediaFormat.KEY_IS_ADTS)) {
                    if (!TextUtils.isEmpty(ConfigManager.getInstance().get("audio-mixed")) &&
                            "1".equals(ConfigManager.getInstance().get("audio-mixed"))) {
                        audioFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                    }
                }
            }

            // A failure here, like the video codec failure above, returns before state becomes
            // PREPARE, so start reports the code.
            CodecWrapper audioDecoder;
            try {
                audioDecoder = CodecFactory.createDecoder(audioFormat);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("MagicPlayer", "Prepare fail, can not init video decode MediaCodec");
                errorCode = 3;
                return;
            }
            int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // An initial track from the container format; onOutputFormat replaces it once the
            // decoder reports its real format.
            setupAudioTrack(channelCount, sampleRate);
            this.audioDecoder = new TrackDecoder(audioExtractor, audioDecoder);
            this.audioDecoder.setListener(audioDecodeListener);
        }
        if (hasBgMusic) {
            mediaPlayer = new MediaPlayer();
            try {
                // Music loops by itself; the file is handed over by descriptor and the stream
                // closed afterwards, and errors are only printed, so prepare still succeeds.
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(bgMusicVolume, bgMusicVolume);
                File file = new File(bgMusicPath);
                mediaInputStream = new FileInputStream(file);
                mediaPlayer.setDataSource(mediaInputStream.getFD());
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ResourceUtils.closeQuietly(mediaInputStream);
            }
        }
        state = State.PREPARE;
    }

    @Override
    public synchronized void start() {
        Logger.info("MagicPlayer", "Start");
        // Prepare errors take priority; code 4 covers start without a finished prepare, after
        // release, or a second start while already playing.
        if (errorCode != 0) {
            if (errorListener != null) {
                errorListener.onError(errorCode);
            }
        } else if (state != State.PREPARE) {
            if (errorListener != null) {
                errorListener.onError(4);
            }
        } else {
            // In first-frame mode audio and music stay idle until the first resume, while the
            // video decoder always starts so the first frame can appear.
            if (hasAudioTrack && !firstFramePause) {
                startAudioPlayback();
            }
            if (hasVideoTrack) {
                if (videoDecoder != null) {
                    videoDecoder.start();
                }
            }
            if (hasBgMusic) {
                if (!firstFramePause) {
                    if (mediaPlayer != null) {
                        Logger.info("MagicPlayer", "start bg music");
                        mediaPlayer.start();
                        mediaPlayer.seekTo((int) bgMusicStartUs);
                    }
                }
            }
            state = State.PLAY;
            // The clock starts at offset 0, so a frame at 1,000,000 µs is due one second after
            // start.
            playStartTime = System.nanoTime();
            if (repeatRange != null) {
                repeatRange.resetStage();
                repeatState = RepeatActionState.NORMAL;
                seekTimeDuration = 0L;
            }
            audioPositionUs = 0L;
            frameTimeOffset = 0L;
            effectSeeking = false;
        }
    }

    /**
     * Used for the first audio start; resumeAudioPlayback continues after an ordinary pause.
     */
    private void startAudioPlayback() {
        if (audioDecoder != null) {
            audioDecoder.start();
        }
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                audioTrack.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resumeAudioPlayback() {
        if (audioDecoder != null) {
            audioDecoder.resume();
        }
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.play();
        }
    }

    @Override
    public synchronized void pause() {
        Logger.info("MagicPlayer", "Pause");

        // Only PLAY moves to PAUSE, but onPaused is reported in every state.
        if (state == State.PLAY) {
            if (hasAudioTrack) {
                if (audioDecoder != null) {
                    audioDecoder.pause();
                }

                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    try {
                        audioTrack.pause();
                        // Flushing discards queued PCM, so resume does not replay audio buffered
                        // before the pause.
                        audioTrack.flush();
                    } catch (Exception e) {

                    }
                }
            }
            if (hasVideoTrack) {
                if (videoDecoder != null) {
                    videoDecoder.pause();
                }
            }
            if (hasBgMusic) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }
            state = State.PAUSE;
        }
        if (renderListener != null) {
            renderListener.onPaused();
        }
    }

    /**
     * Synchronized with the lifecycle methods so it cannot interleave with pause or stop;
     * rewinding to 0 means the first resume plays from the start.
     */
    private synchronized void holdFirstFrame() {
        if (state == State.PLAY) {
            if (hasVideoTrack) {
                if (videoDecoder != null) {
                    videoDecoder.resumeAt(0);
                }
            }
            state = State.PAUSE;
        }
    }

    @Override
    public synchronized void resume() {
        Logger.info("MagicPlayer", "Resume");

        if (state == State.PAUSE) {
            if (hasAudioTrack) {
                // The first resume after a held first frame starts audio instead of resuming it
                // and puts background music at its start position.
                if (firstFramePause) {
                    firstFramePause = false;
                    startAudioPlayback();
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo((int) bgMusicStartUs);
                    }
                } else {
                    resumeAudioPlayback();
                }
            }
            if (hasVideoTrack) {
                // Restarts the clock from the last shown frame: paused at 4,000,000 µs, a frame at
                // 4,040,000 µs is due 40 ms after resume.
                playStartTime = System.nanoTime();
                if (playbackEnded) {
                    playbackEnded = false;
                    frameTimeOffset = 0;
                } else {
                    frameTimeOffset = videoPts;
                }
                if (videoDecoder != null) {
                    videoDecoder.resume();
                }
            }
            if (hasBgMusic) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
            if (repeatRange != null) {
                repeatLock.lock();
                // A seek at or past the range end disables repeat mapping; otherwise mapping
                // resumes.
                if (seekTimeDuration >= repeatRange.getEndTime()) {
                    seekTimeDuration = 0L;
                    repeatState = RepeatActionState.SEEK_EFFECT_AFTER;
                } else {
                    repeatState = RepeatActionState.NORMAL;
                }
                repeatLock.unlock();
            }
            state = State.PLAY;
        }
    }

    @Override
    public synchronized void stop() {
        Logger.info("MagicPlayer", "Stop");

        // Only PLAY or PAUSE are torn down, but onPaused is reported in every state.
        if (state == State.PLAY || state == State.PAUSE) {
            if (hasAudioTrack) {
                if (audioDecoder != null) {
                    audioDecoder.stop();
                }

                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    try {
                        audioTrack.stop();
                    } catch (Exception e) {

                    }
                }
            }
            if (hasVideoTrack) {
                // A frame waiting for its due time returns at once, and the listener is detached
                // so later frames no longer reach this player.
                wakeFrameWaiters();
                if (videoDecoder != null) {
                    videoDecoder.setFrameListener(null);
                    videoDecoder.stop();
                }
            }
            if (hasBgMusic) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
            if (repeatRange != null) {
                repeatState = RepeatActionState.NORMAL;
                seekTimeDuration = 0L;
            }
            if (renderTaskProcessor != null) {
                renderTaskProcessor.reset();
                renderTaskProcessor = null;
            }
            frameCounter = 0;
            firstFramePause = false;
            // Returns to PREPARE so release can free the prepared resources.
            state = State.PREPARE;
        }
        if (renderListener != null) {
            renderListener.onPaused();
        }
    }

    @Override
    public synchronized void release() {
        // stop moves PLAY or PAUSE back to PREPARE, so everything prepared is freed here; a player
        // still in INIT frees nothing.
        stop();
        Logger.info("MagicPlayer", "Release");

        if (state == State.PREPARE) {
            if (hasAudioTrack) {
                if (audioTrack != null) {
                    audioTrack.release();
                }
            }
            if (hasVideoTrack) {
                if (surface != null) {
                    eglHelper.destroySurface(surface);
                    eglHelper.release();
                }
                if (texture != null) {
                    texture.release();
                }
                if (frameFilter != null) {
                    frameFilter.release();
                }
            }
            if (hasBgMusic) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
            if (reverseListener != null) {
                reverseListener = null;
            }
            if (errorListener != null) {
                errorListener = null;
            }
            if (progressListener != null) {
                progressListener = null;
            }
            if (renderListener != null) {
                renderListener = null;
            }
            // Releases the shared "effect" slot only if this player registered it.
            if (effectRegistered) {
                effectRegistered = false;
                EffectManager.getInstance().releaseEffect("effect");
            }
            state = State.INIT;
        }
    }

    @Override
    public synchronized void clearTimeEffects() {
        // Repeat and segment state are cleared under repeatLock to match the locking in
        // seekToWithMode and resume.
        repeatLock.lock();
        if (repeatRange != null) {
            repeatRange = null;
            repeatState = RepeatActionState.NORMAL;
            seekTimeDuration = 0L;
        }
        if (timeSegment != null) {
            timeSegment = null;
        }
        repeatLock.unlock();

        // During playback both streams restart from 0 so timestamps stop being remapped
        // mid-stream.
        if (state == State.PLAY) {
            seekAudio(0L);
            seekVideo(0L);
        }
    }

    @Override
    public synchronized void setSlowEffect(TransitionCurve timeSegment) {
        if (hasVideoTrack) {
            repeatRange = null;
            // Mode is a percentage of the duration: mode 40 of 10,000,000 µs starts at 4,000,000
            // µs; multiplying before dividing keeps the precision.
            long startTime = timeSegment.getMode() * videoDurationUs / 100L;
            timeSegment.setStart(startTime);
            timeSegment.setTotalDuration(videoDurationUs);
            // A ramp of 50,000 µs or less counts as no slow motion: the curve is dropped and
            // playback just jumps to its start.
            if (timeSegment.getRampLength() > 50L * 1000L) {
                if (state == State.PLAY || state == State.PAUSE) {
                    // Video seeks in source time while audio and the pacing offset use the mapped
                    // time, since paced frames are compared against mapped timestamps.
                    long audioTime = timeSegment.mapTime(startTime);
                    seekVideo(timeSegment.getStart());
                    seekAudio(audioTime);
                    frameTimeOffset = audioTime;
                }
                this.timeSegment = timeSegment;
            } else {
                if (state == State.PLAY || state == State.PAUSE) {
                    seekVideo(timeSegment.getStart());
                    seekAudio(timeSegment.getStart());
                }
                this.timeSegment = null;
            }
        }
    }

    @Override
    public synchronized TransitionCurve getSlowEffect() {
        return timeSegment;
    }

    /**
     * Finds the keyframe at or before the target with a separate extractor; when no sample exists
     * there, getSampleTime is negative and the target is returned unchanged.
     */
    private static long seekToSyncFrame(String inputFile, long targetTimeUs) throws IOException {
        MediaExtractor extractor = MediaUtils.createExtractor(inputFile);
        MediaUtils.selectVideoTrack(extractor);
        extractor.seekTo(targetTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long syncFrameTime = extractor.getSampleTime();
        extractor.release();

        if (syncFrameTime < 0) {
            return targetTimeUs;
        }

        return syncFrameTime;
    }

    @Override
    public synchronized void setRepeatEffect(SpeedCurve speedCurve) {
        if (hasVideoTrack) {
            // Same percentage rule as setSlowEffect, then snapped back to a sync frame; if the
            // lookup throws, the unsnapped time is kept.
            long startTime = speedCurve.getMode() * videoDurationUs / 100L;

            try {
                startTime = seekToSyncFrame(dataSourcePath, startTime);
            } catch (IOException e) {
                e.printStackTrace();
            }

            speedCurve.setStartTime(startTime);
            timeSegment = null;
            if (state == State.PLAY || state == State.PAUSE) {
                seekVideo(speedCurve.getStartTime());
                seekAudio(speedCurve.getStartTime());
            }
            // The repeat is dropped when it would reach the end: start 9,000,000 plus scaled
            // length 1,500,000 exceeds a 10,000,000 µs video; the seek above still takes effect.
            if (startTime + speedCurve.getScaledLength() >= videoDurationUs) {
                repeatRange = null;
            } else {
                speedCurve.resetStage();
                repeatRange = speedCurve;
            }
            repeatState = RepeatActionState.NORMAL;
            seekTimeDuration = 0L;
        }
    }

    @Override
    public synchronized SpeedCurve getRepeatEffect() {
        return repeatRange;
    }

    @Override
    public void setLookupFilter(String path) {
        // Null or empty paths are ignored; the bitmap is kept for a later prepare, and an existing
        // renderer gets it at once under renderLock with the surface current on the caller's
        // thread.
        if (!TextUtils.isEmpty(path)) {
            overlayBitmap = BitmapFactory.decodeFile(path);
            if (displayRenderer != null) {
                renderLock.lock();
                eglHelper.makeCurrent(surface);
                displayRenderer.setOverlay(overlayBitmap);
                eglHelper.makeNothingCurrent();
                renderLock.unlock();
            }
        }
    }

    private void setupAudioTrack(int channelCount, int sampleRate) {
        int channels = AudioFormat.CHANNEL_OUT_MONO;
        // Channel counts other than 1 and 2 keep the mono mask.
        switch (channelCount) {
            case 1:
                channels = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channels = AudioFormat.CHANNEL_OUT_STEREO;
                break;
        }
        int sample = sampleRate;
        int minSampleRate = 44100;
        // Buffer sizing uses at least 44,100 Hz while the track uses the real rate, so a 22,050 Hz
        // stream gets the 44,100 Hz buffer size.
        if (minSampleRate > sample) {
            sample = minSampleRate;
        }
        audioSize = AudioTrack.getMinBufferSize(sample, channels, AudioFormat.ENCODING_PCM_16BIT);
        if (audioSize <= 0) {
            // Fallback is 100 ms of 16-bit PCM: 44,100 Hz stereo gives 44100*2*2*100/1000 = 17,640
            // bytes.
            audioSize = sample * channelCount * 2 * 100 / 1000;
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT,
                audioSize, AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(audioVolume, audioVolume);
    }

    /**
     * Writes in audioSize chunks: 10,000 bytes with audioSize 4,096 go out as 4096, 4096 and 1808;
     * chunks are skipped, not retried, while the track is stopped, and an empty array makes one
     * zero-length pass.
     */
    private void writeAudio(byte[] data) {
        int length = data.length;
        int sent = 0;
        do {
            int unit = length > audioSize ? audioSize : length;
            if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.write(data, sent, unit);
            }
            length -= unit;
            sent += unit;
        } while (length > 0);
    }

    // Waits until the frame is due; returns false for frames that are already late.
    private boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
        long presentationTimeUs = info.presentationTimeUs;
        // Slow motion maps every timestamp; otherwise repeat mapping applies unless a seek landed
        // past the repeat range.
        if (timeSegment != null) {
            presentationTimeUs = timeSegment.mapTime(presentationTimeUs);
        } else if (repeatRange != null) {
            // The first frame past the range end loops back: the stage advances, video and music
            // rewind to the range start, the offset becomes the mapped start, and this frame is
            // dropped; this repeats until the range reports finished.
            if (presentationTimeUs > repeatRange.getEndTime() && !repeatRange.isFinished()) {
                repeatRange.advanceStage();
                seekVideoAndBgMusic(repeatRange.getStartTime());
                frameTimeOffset = repeatRange.mapTime(repeatRange.getStartTime());
                return false;
            }
            if (repeatState == RepeatActionState.NORMAL || repeatState == RepeatActionState.SEEK_EFFECT_BEFORE) {
                presentationTimeUs = repeatRange.mapTime(presentationTimeUs);
            }
        }

        videoPts = presentationTimeUs;
        long currentTime = System.nanoTime();
        // Example: pts 2,000,000, offset 1,000,000 and 400 ms since playStartTime give 600,000 µs,
        // so timeoutUs is 600, which sleepUntil waits as milliseconds.
        long delay = presentationTimeUs - frameTimeOffset - (currentTime - playStartTime) / 1000L;
        long timeoutUs = delay / 1000L;

        // A frame exactly at the clock origin shows at once.
        if (presentationTimeUs - frameTimeOffset == 0) {
            return true;
        }
        // Division truncates toward zero, so a frame 999 µs late (0) still shows, while one 1,000
        // µs late or more (-1) is dropped.
        if (timeoutUs < 0L) {
            return false;
        }
        if (timeoutUs == 0L) {
            return true;
        }
        sleepUntil(timeoutUs);
        return true;
    }

    /**
     * Waits in milliseconds; wakeFrameWaiters cuts the wait short on seek or stop, and the frame
     * is still rendered afterwards.
     */
    private void sleepUntil(long timeoutMillis) {
        synchronized (frameLock) {
            try {
                frameLock.wait(timeoutMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void wakeFrameWaiters() {
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    /**
     * Also moves the position filter to the target, so buffers decoded before it are dropped.
     */
    private void seekAudio(long position) {
        if (hasAudioTrack) {
            if (audioDecoder != null) {
                audioDecoder.seekTo(position);
            }
            audioPositionUs = position;
        }
    }

    /**
     * Used when audio finishes: seekNow instead of seekTo, and background music also returns to
     * its start.
     */
    private void resetAudioPosition(long position) {
        if (hasAudioTrack) {
            if (audioDecoder != null) {
                audioDecoder.seekNow(position);
            }
            audioPositionUs = position;
        }
        if (hasBgMusic) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) bgMusicStartUs);
            }
        }
    }

    /**
     * Wakes any frame waiting in sleepUntil, then restarts the clock so position is due
     * immediately.
     */
    private void seekVideo(long position) {
        if (hasVideoTrack) {
            wakeFrameWaiters();
            if (videoDecoder != null) {
                videoDecoder.seekTo(position);
            }
            playStartTime = System.nanoTime();
            frameTimeOffset = position;
        }
    }

    /**
     * Used by the video listener's loop-back paths; unlike seekVideo it calls seekSync, does not
     * wake frameLock, and returns background music to its start.
     */
    private void seekVideoAndBgMusic(long position) {
        if (hasVideoTrack) {
            if (videoDecoder != null) {
                videoDecoder.seekSync(position);
            }
            playStartTime = System.nanoTime();
            frameTimeOffset = position;
        }
        if (hasBgMusic) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) bgMusicStartUs);
            }
        }
    }

    @Override
    public void setBgMusic(String path, long startUs, long endUs) {
        Logger.info("MagicPlayer", "setBgMusic bg music");
        if (path != null) {
            hasBgMusic = true;
            bgMusicPath = path;
            bgMusicStartUs = startUs;
            bgMusicEndUs = endUs;
        } else {
            hasBgMusic = false;
            bgMusicPath = null;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        // Stored so tracks created later by setupAudioTrack use it.
        audioVolume = volume;
        if (audioTrack != null) {
            try {
                audioTrack.setStereoVolume(volume, volume);
            } catch (Exception e) {
                Logger.error("MagicPlayer", "error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void setMusicVolume(float volumeGain) {
        // Stored for the MediaPlayer that prepare creates.
        bgMusicVolume = volumeGain;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volumeGain, volumeGain);
            } catch (Exception e) {
                Logger.error("MagicPlayer", "error:" + Log.getStackTraceString(e));
            }
        }
    }
}
