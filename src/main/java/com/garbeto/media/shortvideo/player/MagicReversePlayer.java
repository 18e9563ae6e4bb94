/*
 * Plays a video file in reverse. prepare opens two MediaExtractors on the same path, one for audio
 * and one for video, and builds an EGL context, the codecs and the renderers. ReverseVideoDecoder
 * decodes into an external texture; onFrameTime copies each frame into an FBO texture and collects
 * it. onSeekComplete hands each collected batch to a bounded queue, and RenderThread times each
 * frame against a clock, draws it to the window surface and recycles its texture. Decoded audio
 * PCM from TrackDecoder is written to an AudioTrack. glLock guards the shared EGL context, and the
 * required call order is the data source and surface setters, then prepare, then start.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.facade.play.MagicPlayerView;
import com.garbeto.media.facade.timeline.SpeedCurve;
import com.garbeto.media.facade.timeline.TransitionCurve;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.opengl.DisplayRenderer;
import com.garbeto.media.opengl.EglHelper;
import com.garbeto.media.opengl.ExternalTexture;
import com.garbeto.media.opengl.FboTextureRenderer;
import com.garbeto.media.opengl.GlGeometry;
import com.garbeto.media.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Plays a file's video track backwards through ReverseVideoDecoder, its audio through TrackDecoder
 * into an AudioTrack, and optional looping background music through a MediaPlayer. State runs
 * INIT, then PREPARE (prepare), then START (start), then PLAY (first onSeekComplete), and PLAY and
 * PAUSE toggle; stop returns to PREPARE and release returns to INIT.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MagicReversePlayer implements TrackDecoder.DecodeListener, MagicVideoPlayer, ReverseVideoDecoder.ReverseFrameListener {
    private static final String TAG = "MagicReversePlayer";

    private MagicPlayerView.PlayerStateListener playerStateListener;

    private String videoPath;
    private String bgMusicPath;
    /**
     * Milliseconds into the background music where playback begins, applied by seeking right after
     * the MediaPlayer starts.
     */
    private long bgMusicStartMs;
    private long bgMusicEndMs;
    /**
     * Taken from the video track's format and used as the progress denominator both for video-only
     * files and for audio progress.
     */
    private long videoDurationUs;
    private long audioDurationUs;
    private int viewWidth;
    private int viewHeight;
    private int videoWidth;
    private int videoHeight;

    private boolean hasVideo;
    private boolean hasAudio;
    private boolean hasBgMusic;

    private TrackDecoder audioDecoder;
    private ReverseVideoDecoder videoDecoder;

    /**
     * Reused between audio output buffers and reallocated only when the decoded chunk size
     * changes.
     */
    private byte[] audioBuffer;
    private AudioTrack audioTrack;
    /**
     * Also the largest chunk writeAudio hands to AudioTrack.write in one call.
     */
    private int audioBufferSize;

    /**
     * Newest audio timestamp written; buffers with an earlier timestamp are dropped in
     * onOutputBuffer.
     */
    private long lastAudioPtsUs;
    /**
     * Timestamp of the newest frame the render thread took, used by pause and resume to rebase the
     * playback clock.
     */
    private long lastPlayPosUs;

    private Surface surface;

    private Bitmap overlayBitmap;

    /**
     * Together with pausedOffsetUs this forms the playback clock: a frame with timestamp t is due
     * when (t - pausedOffsetUs) microseconds have passed since startNanos.
     */
    private long startNanos;
    private long pausedOffsetUs;

    /**
     * Transform matrix filled by the external texture on each update and passed straight to the
     * FBO draw; it is shared by every frame.
     */
    private final float[] matrix = GlGeometry.createIdentityMatrix();
    private MediaPlayer bgMusicPlayer;
    private float audioVolume = 1f;
    private float bgMusicVolume = 1f;

    /**
     * Monitor used only for the timed wait in sleepFor, so an interrupt from RenderThread.cancel
     * ends the wait early.
     */
    private final Object lock = new Object();
    private EglHelper eglCore;
    /**
     * Its Surface is the decoder's output target; updateTexture latches the newest decoded frame
     * into the external texture.
     */
    private ExternalTexture frameTexture;
    /**
     * Copies each external-texture frame into its own texture, so several frames can wait in the
     * queue while the decoder reuses the external texture.
     */
    private FboTextureRenderer videoRenderer;
    /**
     * Draws a queued texture, plus the optional overlay bitmap, scaled from the video size to the
     * view size.
     */
    private DisplayRenderer overlayRenderer;

    /**
     * Serialises use of the single EGL context between the render thread, the decoder callback in
     * onFrameTime and setLookupFilter. Each holder makes the context current and clears it again
     * before unlocking, since a context can be current on only one thread at a time.
     */
    private ReentrantLock glLock = new ReentrantLock();

    private ErrorListener errorListener;

    private State state = State.INIT;

    // 0 means no error; any other value is reported to errorListener on start
    private int errorCode = 0;

    private ProgressListener progressListener;

    /**
     * Set when the driving track finishes; resume then restarts the clock from zero instead of
     * from the last frame.
     */
    private boolean playbackFinished;

    private CompletionListener completionListener;
    /**
     * Capacity 25 caps how many copied frame textures can wait for display; onSeekComplete blocks
     * in put while the queue is full.
     */
    private LinkedBlockingQueue<FrameTask> frameQueue = new LinkedBlockingQueue<>(25);
    private EGLSurface eglSurface;
    /**
     * Filled only by onFrameTime and emptied only by onSeekComplete, so it holds the frames of one
     * decoder batch.
     */
    private LinkedList<FrameTask> pendingFrames = new LinkedList<>();

    /**
     * One frame waiting for display: its presentation time and the texture the FBO renderer
     * produced for it.
     */
    private static class FrameTask {
        long timestampUs;
        int textureIndex;
    }


    @Override
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public boolean isPlaying() {
        return hasAudio;
    }

    @Override
    public void seekTo(long seekTimeUs) {

    }

    @Override
    public void seekToWithMode(long seekTimeUs, int mode) {

    }

    @Override
    public void setPlayerListener(MagicPlayerView.PlayerStateListener listener) {
        playerStateListener = listener;
    }

    @Override
    public void setRenderTasks(List<RenderTask> renderTasks) {

    }

    @Override
    public void setFilterEffectList(FilterEffectList filterEffectList) {

    }

    @Override
    public void clearFilterEffects() {

    }

    @Override
    public void setEffectParam(FilterEffectList.FilterEffect param) {

    }

    @Override
    public void clearEffect() {

    }

    /**
     * Asks both decode threads to finish without changing the player state; the audio thread exits
     * on its next loop check.
     */
    @Override
    public void stopDecoding() {
        if (audioDecoder != null) {
            audioDecoder.onEnd(true);
        }
        if (videoDecoder != null) {
            videoDecoder.setStopRequested(true);
        }
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setDataSource(String path) {
        videoPath = path;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Before prepare the size is only stored and prepare passes it on; after prepare the renderer
     * is updated at once.
     */
    @Override
    public void setVideoSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (overlayRenderer != null) {
            overlayRenderer.setOutputSize(viewWidth, viewHeight);
        }
    }

    @Override
    public void setFirstFramePause(boolean firstFramePause) {

    }

    @Override
    public void setRotation(int rotationDegrees) {

    }

    @Override
    public void setMirrored(boolean mirrored) {

    }

    /**
     * Any failure returns early with errorCode set and state still INIT, so the error is reported
     * only when start is called.
     */
    @Override
    public synchronized void prepare() {
        Logger.info(TAG, "Prepare");
        errorCode = 0;

        MediaExtractor audioExtractor = null;
        int audioTrackIndex = -1;

        try {
            // Audio and video need separate extractors because each extractor has one read
            // position and the two decoders advance independently.
            audioExtractor = MediaUtils.createExtractor(videoPath);
            audioTrackIndex = MediaUtils.selectAudioTrack(audioExtractor);
            if (audioTrackIndex != -1) {
                hasAudio = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaExtractor videoExtractor = null;
        int videoTrackIndex = -1;
        try {
            videoExtractor = MediaUtils.createExtractor(videoPath);
            videoTrackIndex = MediaUtils.selectVideoTrack(videoExtractor);
            if (videoTrackIndex != -1) {
                hasVideo = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Either track alone is enough; only a file with neither fails here, with code 1.
        if (audioTrackIndex == -1 && videoTrackIndex == -1) {
            Logger.info(TAG, "Prepare fail, no track");
            errorCode = 1;
            return;
        }

        if (hasVideo) {
            MediaFormat format = videoExtractor.getTrackFormat(videoTrackIndex);
            videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

            if (format.containsKey("rotation-degrees")) {
                // swap dimensions for rotated video
                int rotationDegrees = format.getInteger("rotation-degrees");
                // A 1920x1080 track with rotation-degrees 90 becomes 1080x1920 here, so the
                // renderers work in display orientation; the codec still gets the unrotated
                // format.
                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    videoWidth = format.getInteger(MediaFormat.KEY_HEIGHT);
                    videoHeight = format.getInteger(MediaFormat.KEY_WIDTH);
                }
            }

            // The reverse decoder needs the duration, so a video track without durationUs fails
            // with code 5.
            if (format.containsKey("durationUs")) {
                videoDurationUs = format.getLong("durationUs");
            } else {
                errorCode = 5;
                return;
            }

            // The context is created and made current on the calling thread so that the texture
            // and renderers below are created in it.
            eglCore = new EglHelper();
            eglSurface = eglCore.createWindowSurface(surface);
            eglCore.makeCurrent(eglSurface);

            frameTexture = new ExternalTexture();

            CodecWrapper codecWrapper;

            try {
                codecWrapper = new CodecWrapper(false, format);
                // Decoded frames go straight into the external texture's Surface instead of
                // ByteBuffers.
                codecWrapper.configure(format, frameTexture.getSurface(), null, 0);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.info(TAG, "Prepare fail, can not init video decode MediaCodec");
                errorCode = 2;
                return;
            }

            overlayRenderer = new DisplayRenderer();
            overlayRenderer.setInputSize(videoWidth, videoHeight);
            // A zero view size means setVideoSize has not been called yet; it will set the output
            // size later.
            if (viewWidth != 0 && viewHeight != 0) {
                overlayRenderer.setOutputSize(viewWidth, viewHeight);
            }

            overlayRenderer.setOverlay(overlayBitmap);
            overlayRenderer.init();

            videoRenderer = new FboTextureRenderer();
            videoRenderer.setInputTexture(frameTexture.getTextureId());
            videoRenderer.setSize(videoWidth, videoHeight);

            // Releases the context from this thread so the render thread and the decoder callback
            // can each make it current under glLock.
            eglCore.makeNothingCurrent();

            videoDecoder = new ReverseVideoDecoder(videoExtractor, codecWrapper, videoDurationUs);
            videoDecoder.setListener(this);
        }

        if (hasAudio) {
            MediaFormat format = audioExtractor.getTrackFormat(audioTrackIndex);

            // A missing audio duration is only logged; audio still plays.
            if (format.containsKey("durationUs")) {
                audioDurationUs = format.getLong("durationUs");
            } else {
                Logger.error(TAG, "no audio duration!");
            }

            CodecWrapper codecWrapper;

            try {
                codecWrapper = CodecFactory.createDecoder(format);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info(TAG, "Prepare fail, can not init video decode MediaCodec");
                errorCode = 3;
                return;
            }

            // These container values only size the first AudioTrack; onOutputFormat rebuilds it
            // from the decoder's real output format.
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            setupAudioTrack(channelCount, sampleRate);
            audioDecoder = new TrackDecoder(audioExtractor, codecWrapper);
            audioDecoder.setListener(this);
        }

        // hasBgMusic must be set by setBgMusic before prepare; a failure while preparing the
        // MediaPlayer is only printed and does not stop prepare.
        if (hasBgMusic) {
            Logger.info(TAG, "prepare bg music");

            bgMusicPlayer = new MediaPlayer();
            try {
                // Looping repeats the music for as long as the video plays.
                bgMusicPlayer.setLooping(true);
                bgMusicPlayer.setDataSource(bgMusicPath);
                bgMusicPlayer.setVolume(bgMusicVolume, bgMusicVolume);
                bgMusicPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        state = State.PREPARE;
    }

    /**
     * Builds a 16-bit PCM streaming AudioTrack; any channel count other than 2 is treated as mono,
     * and the stored audioVolume is reapplied.
     */
    private void setupAudioTrack(int channelCount, int sampleRate) {
        // The rate is raised to at least 44100 only for buffer sizing; the track itself is created
        // with the real sampleRate.
        int minSampleRate = 44100;
        int channelConfig = (channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO);
        if (sampleRate > minSampleRate) {
            minSampleRate = sampleRate;
        }
        audioBufferSize = AudioTrack.getMinBufferSize(minSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (audioBufferSize <= 0) {
            // Falls back to 100 ms of 16-bit PCM when getMinBufferSize reports an error: 44100 Hz
            // stereo gives 44100*2*2*100/1000 = 17640 bytes.
            audioBufferSize = minSampleRate * channelCount * 2 * 100 / 1000;
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(audioVolume, audioVolume);
    }

    /**
     * Consumes frameQueue on its own thread: it blocks while paused, waits for the next frame,
     * sleeps until the frame is due, draws it or skips it, then recycles the texture.
     */
    private class RenderThread extends Thread {
        private volatile boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    // Pause is checked only before taking the next frame, so requestPause stops
                    // the loop at its next turn, not in the middle of a frame.
                    synchronized (pauseLock) {
                        if (pauseLock.get()) {
                            try {
                                pauseLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }

                    // Blocks until onSeekComplete queues a frame; cancel's interrupt ends this
                    // wait and the loop.
                    FrameTask frameTask = frameQueue.take();

                    long timeUs = frameTask.timestampUs;
                    int textureIndex = frameTask.textureIndex;

                    // A late frame is still taken from the queue and its texture recycled, so
                    // skipping frames never leaks textures.
                    boolean shouldRender = waitForFrame(timeUs);

                    // The context is shared with onFrameTime and setLookupFilter, so it is made
                    // current only while glLock is held.
                    glLock.lock();
                    eglCore.makeCurrent(eglSurface);

                    if (shouldRender) {
                        overlayRenderer.setInputTexture(textureIndex);
                        overlayRenderer.draw();
                        eglCore.setPresentationTime(eglSurface, timeUs * 1000);
                        eglCore.swapBuffers(eglSurface);
                    }

                    videoRenderer.recycleTexture(textureIndex);

                    eglCore.makeNothingCurrent();
                    glLock.unlock();

                    // With an audio track, progress comes from onOutputBuffer instead; here 1.5 s
                    // into a 3 s video reports 0.5.
                    if (!hasAudio) {
                        if (progressListener != null) {
                            double progress = timeUs / (double) videoDurationUs;
                            progressListener.onProgress(progress);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        /**
         * Used both as the pause flag and as the monitor the render loop waits on and
         * requestResume notifies.
         */
        private final AtomicBoolean pauseLock = new AtomicBoolean();

        public void requestPause() {
            synchronized (pauseLock) {
                pauseLock.set(true);
            }
        }

        public void requestResume() {
            synchronized (pauseLock) {
                pauseLock.set(false);

                pauseLock.notifyAll();
            }
        }

        /**
         * The interrupt wakes the thread from take, wait or sleepFor, and each of those paths
         * breaks the loop.
         */
        public void cancel() {
            running = false;
            this.interrupt();
        }
    }

    /**
     * Runs on the audio decode thread; writing blocks, so the AudioTrack sets the pace of audio
     * decoding.
     */
    @Override
    public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Keeps the written audio in timestamp order by dropping any buffer older than the last
        // one written.
        if (info.presentationTimeUs < lastAudioPtsUs) {
            return;
        }

        buffer.position(info.offset);
        buffer.limit(info.offset + info.size);
        // ByteBuffer.get(byte[]) copies exactly the array's length, so the array must match
        // info.size, which is the remaining count after the position and limit set above.
        if (audioBuffer == null || audioBuffer.length != info.size) {
            audioBuffer = new byte[info.size];
        }

        buffer.get(audioBuffer);
        writeAudio(audioBuffer);
        lastAudioPtsUs = info.presentationTimeUs;

        if (progressListener != null) {
            // Progress runs from 1 down as the timestamps grow: pts 1,000,000 µs with a 4,000,000
            // µs video reports 0.75; a pts past the video's end is clamped to 0.
            double progress = 1 - (lastAudioPtsUs / (double) videoDurationUs);
            progressListener.onProgress(progress < 0 ? 0.0 : progress);
        }
    }

    /**
     * Splits the PCM into chunks of at most audioBufferSize bytes; 40000 bytes with a 17640-byte
     * buffer is written as 17640, 17640 and 4720.
     */
    private void writeAudio(byte[] buffer) {
        int totalCount = buffer.length;
        int pos = 0;
        while (true) {
            int remaining = totalCount - pos;
            if (remaining <= 0) {
                return;
            }
            if (remaining > audioBufferSize) {
                remaining = audioBufferSize;
            }

            // Writes are skipped once the track is stopped, but pos still advances so the loop
            // always ends.
            if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.write(buffer, pos, remaining);
            }

            pos += remaining;
        }
    }

    @Override
    public void onEnd(boolean forceStop) {
        Logger.info("LfMedia", "音频解码结束");
        // Only a file with audio finishes on the audio end; video-only files finish in
        // onReverseEnd.
        if (hasAudio) {
            if (completionListener != null) {
                completionListener.onComplete();
            }
            playbackFinished = true;
        }
    }

    /**
     * The decoder's real sample rate and channel count can differ from the container format, so
     * the AudioTrack is rebuilt to match and restarted.
     */
    @Override
    public void onOutputFormat(MediaFormat format) {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        // Errors from stopping the old track are only logged so the new track is still built.
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                Logger.error(TAG, "error:" + Log.getStackTraceString(e));
            }
        }

        setupAudioTrack(channelCount, sampleRate);

        if (audioTrack != null) {
            try {
                audioTrack.play();
            } catch (Exception e) {
                Logger.error(TAG, "error:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Called once per decoded video frame, on the decoder's thread.
     */
    @Override
    public void onFrameTime(long presentationTimeUs) {
        if (videoRenderer != null) {
            glLock.lock();
            eglCore.makeCurrent(eglSurface);

            frameTexture.updateTexture(matrix);
            // Copying into an FBO texture frees the external texture for the next decoded frame
            // while this one waits for display.
            int textureId = videoRenderer.drawFrame(matrix);

            eglCore.makeNothingCurrent();
            glLock.unlock();

            FrameTask frameTask = new FrameTask();
            frameTask.timestampUs = presentationTimeUs;
            frameTask.textureIndex = textureId;

            // Each frame is put at the head of the list, so onSeekComplete queues a batch starting
            // from the frame that arrived last.
            pendingFrames.add(0, frameTask);
        }
    }

    /**
     * The first call after start() starts audio decoding, audio output and the background music,
     * and zeroes the playback clock. Every call then moves pendingFrames into frameQueue, blocking
     * while that queue is full.
     */
    @Override
    public void onSeekComplete() {
        // Only the first call after start takes this branch; later calls just forward frames.
        if (state == State.START) {
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.start();
                }
                if (audioTrack != null) {
                    audioTrack.play();
                }
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                Logger.info(TAG, "start bg music");
                bgMusicPlayer.start();
                bgMusicPlayer.seekTo((int) bgMusicStartMs);
            }
            state = State.PLAY;
            // Zeroing the offset and the clock makes the first frame's timestamp measured from
            // this moment.
            startNanos = System.nanoTime();
            pausedOffsetUs = 0;
            lastAudioPtsUs = 0;
        }

        // put blocks while frameQueue holds 25 frames, so the decoder callback is held back until
        // the render thread catches up.
        for (FrameTask frameTask : pendingFrames) {
            try {
                frameQueue.put(frameTask);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        pendingFrames.clear();
    }

    /**
     * For files with audio, completion is reported by the audio end in onEnd instead.
     */
    @Override
    public void onReverseEnd() {
        Logger.info("LfMedia", "视频解码结束");
        if (!hasAudio) {
            if (completionListener != null) {
                completionListener.onComplete();
            }
            playbackFinished = true;
        }
    }

    /**
     * Must run with the EGL context current, since the texture belongs to it.
     */
    private void deleteTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    // Waits until the frame is due; returns false when the frame is already late
    private boolean waitForFrame(final long timeUs) throws InterruptedException {
        // Recorded before any wait or drop, so pause() can rebase the clock on the newest frame
        // that reached the render thread.
        lastPlayPosUs = timeUs;

        // Example: timeUs 2,000,000 µs, pausedOffsetUs 1,000,000 µs and 400,000 µs elapsed gives
        // 600,000 µs, a 600 ms wait; with 1,100,000 µs elapsed it gives -100 ms and the frame is
        // skipped.
        long nanos = System.nanoTime();

        long sleep = timeUs - pausedOffsetUs - (nanos - startNanos) / 1000;
        // Integer division truncates toward zero, so any gap under 1 ms becomes 0 and the frame is
        // drawn without waiting.
        sleep = sleep / 1000;

        boolean shouldRender = true;

        // A frame exactly at the clock's base, such as the first frame after start or resume, is
        // always drawn, whatever the elapsed time.
        if (timeUs - pausedOffsetUs == 0) {
            shouldRender = true;
        } else if (sleep < 0) {
            shouldRender = false;
        } else if (sleep != 0) {
            sleepFor(sleep);
        }

        return shouldRender;
    }

    /**
     * A timed Object.wait instead of Thread.sleep, so the render thread's interrupt ends it.
     */
    private void sleepFor(final long sleep) throws InterruptedException {
        synchronized (lock) {
            lock.wait(sleep);
        }
    }

    /**
     * Starts only the video path; audio and background music start later, on the first
     * onSeekComplete.
     */
    @Override
    public synchronized void start() {
        Logger.info(TAG, "Start");

        // A failure stored by prepare is reported here as its code: 1 no track, 2 or 3 codec
        // setup, 5 no video duration; 4 means start was called outside PREPARE.
        if (errorCode != 0) {
            if (errorListener != null) {
                errorListener.onError(errorCode);
            }
            return;
        }
        if (state != State.PREPARE) {
            if (errorListener != null) {
                errorListener.onError(4);
            }
            return;
        }
        if (hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.setListener(this);
                videoDecoder.start();
            }

            // Any earlier render thread is cancelled before the new one starts, so only one thread
            // consumes frameQueue.
            if (renderThread != null) {
                renderThread.cancel();
            }

            renderThread = new RenderThread();
            renderThread.start();
        }

        state = State.START;
    }

    private RenderThread renderThread;

    @Override
    public synchronized void pause() {
        Logger.info(TAG, "Pause");

        if (state != State.PLAY) {
            return;
        }

        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.pause();
            }
            if (audioTrack != null) {
                audioTrack.pause();
                // Flushing drops PCM already queued, so audio written before the pause is not
                // heard after resume.
                audioTrack.flush();
            }
        }
        if (hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.pause();
            }
            if (renderThread != null) {
                renderThread.requestPause();
            }

            // Rebases the clock at the newest frame the render thread took, so on resume that
            // frame's timestamp counts as time zero.
            startNanos = System.nanoTime();
            pausedOffsetUs = lastPlayPosUs;
        }
        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.pause();
        }

        state = State.PAUSE;
    }

    @Override
    public synchronized void resume() {
        Logger.info(TAG, "Resume");

        if (state != State.PAUSE) {
            return;
        }

        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.resume();
            }
            if (audioTrack != null) {
                audioTrack.play();
            }
        }
        if (hasVideo) {
            startNanos = System.nanoTime();

            // After playback finished the clock restarts from zero instead of from the last frame.
            if (playbackFinished) {
                playbackFinished = false;
                pausedOffsetUs = 0;
            } else {
                pausedOffsetUs = lastPlayPosUs;
            }

            if (videoDecoder != null) {
                videoDecoder.resume();
            }
            if (renderThread != null) {
                renderThread.requestResume();
            }
        }
        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.start();
        }

        state = State.PLAY;
    }

    @Override
    public synchronized void stop() {
        Logger.info(TAG, "Stop");
        // From INIT or PREPARE there is nothing to stop, but listeners are still told the player
        // is paused.
        if (state != State.PLAY && state != State.PAUSE && state != State.START) {
            if (playerStateListener != null) {
                playerStateListener.onPaused();
            }
            return;
        }

        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.stop();
            }
            if (audioTrack != null) {
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
            }
        }
        if (hasVideo) {
            if (videoDecoder != null) {
                // The listener is cleared first so the decoder stops calling back into this player
                // while it shuts down.
                videoDecoder.setListener(null);
                videoDecoder.stop();
            }
            Logger.info(TAG, "Decode Stop");
            // The render thread is joined before the queue is drained, so no other thread takes
            // frames or holds the context while textures are deleted.
            stopRenderThread();
            Logger.info(TAG, "Render Stop");

            // Frames still queued own textures that the render thread will no longer recycle, so
            // they are deleted here.
            drainFrameQueue();
            Logger.info(TAG, "Frame Clear");
        }
        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.stop();
        }

        if (playerStateListener != null) {
            playerStateListener.onPaused();
        }
        state = State.PREPARE;
    }

    private void stopRenderThread() {
        if (renderThread != null) {
            renderThread.cancel();
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the context current only when there are textures to delete; it runs on the caller's
     * thread.
     */
    private void drainFrameQueue() {
        if (frameQueue.size() > 0) {
            eglCore.makeCurrent(eglSurface);
            FrameTask poll = frameQueue.poll();
            while (poll != null) {
                deleteTexture(poll.textureIndex);
                poll = frameQueue.poll();
            }
            eglCore.makeNothingCurrent();
        }
    }

    /**
     * Releases only when stop left the state at PREPARE; from INIT nothing is released.
     * The EGL surface is released before its context.
     */
    @Override
    public synchronized void release() {
        stop();

        Logger.info(TAG, "Release");

        if (state != State.PREPARE) {
            return;
        }
        if (hasAudio) {
            if (audioTrack != null) {
                audioTrack.release();
            }
        }
        if (hasVideo) {
            if (eglSurface != null) {
                eglCore.destroySurface(eglSurface);
                eglCore.release();
            }
            if (frameTexture != null) {
                frameTexture.getSurface().release();
            }
            if (videoRenderer != null) {
                videoRenderer.release();
            }
        }
        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.release();
        }
        state = State.INIT;
    }

    @Override
    public void clearTimeEffects() {

    }

    @Override
    public void setSlowEffect(TransitionCurve slowEffect) {

    }

    @Override
    public TransitionCurve getSlowEffect() {
        return null;
    }

    @Override
    public void setRepeatEffect(SpeedCurve speedCurve) {

    }

    @Override
    public SpeedCurve getRepeatEffect() {
        return null;
    }

    @Override
    public void setCallback(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * A null or empty path leaves the current overlay in place. Before prepare the bitmap is only
     * stored and prepare applies it.
     */
    @Override
    public void setLookupFilter(String useLutFilterPath) {
        if (!TextUtils.isEmpty(useLutFilterPath)) {
            overlayBitmap = BitmapFactory.decodeFile(useLutFilterPath);
            if (overlayRenderer != null) {
                glLock.lock();
                eglCore.makeCurrent(eglSurface);

                overlayRenderer.setOverlay(overlayBitmap);

                eglCore.makeNothingCurrent();
                glLock.unlock();
            }
        }
    }

    /**
     * Times are in milliseconds. A null path turns background music off and releases any player
     * built by an earlier prepare.
     */
    @Override
    public void setBgMusic(String bgMusicPath, long start, long end) {
        Logger.info(TAG, "setBgMusic bg music");

        if (bgMusicPath != null) {
            hasBgMusic = true;
            this.bgMusicPath = bgMusicPath;
            this.bgMusicStartMs = start;
            this.bgMusicEndMs = end;
        } else {
            hasBgMusic = false;
            this.bgMusicPath = null;
            if (bgMusicPlayer != null) {
                bgMusicPlayer.release();
                bgMusicPlayer = null;
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        this.audioVolume = volume;

        if (audioTrack != null) {
            audioTrack.setStereoVolume(volume, volume);
        }
    }

    /**
     * The value is stored so that prepare applies it to a player created later.
     */
    @Override
    public void setMusicVolume(float volume) {
        this.bgMusicVolume = volume;
        if (bgMusicPlayer != null) {
            try {
                bgMusicPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                // player not in a state that accepts a volume change
            }
        }
    }

    public interface CompletionListener {
        void onComplete();
    }

    private enum State {
        INIT, PREPARE, START, PLAY, PAUSE
    }
}
