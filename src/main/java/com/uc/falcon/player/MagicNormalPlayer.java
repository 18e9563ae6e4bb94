/*
 * Plays a media file by feeding its audio and video tracks from separate MediaExtractors into
 * AudioDecoder and VideoDecoder. It writes decoded PCM to an AudioTrack and holds each video frame
 * until its due time on a System.nanoTime clock. Calls go prepare, then play, then stop or
 * release. prepare records a nonzero errorCode instead of throwing, and play reports it through
 * the ErrorListener. The decoders call back into audioFrameListener and videoFrameListener, which
 * share the clock fields, waitLock and seekPending with the seek helpers. When the file has audio,
 * audio drives progress and end of playback; otherwise video does.
 */
package com.uc.falcon.player;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(18)
public class MagicNormalPlayer implements Player {
    private String dataSourcePath;

    private String bgMusicPath;
    private MediaPlayer bgMusicPlayer;
    private long bgMusicSeekPosition;
    private boolean hasBgMusic;

    /**
     * When set, the video track is read from this descriptor range; the audio track is still read
     * from dataSourcePath.
     */
    private FileDescriptor fileDescriptor = null;
    private long fdOffset = 0;
    private long fdLength = 0;

    private AudioTrack audioTrack;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    private boolean hasAudio;
    private AudioDecoder audioDecoder;
    private long audioDurationUs;
    private byte[] audioBuffer;
    private int audioBufferSize;
    /**
     * Presentation time of the last audio frame written, in microseconds. Audio frames earlier
     * than it are discarded, so resetting it after a seek drops stale data.
     */
    private long currentPositionUs;
    private float volume = 1.0f;
    private float bgVolume = 1.0f;

    private boolean hasVideo;
    private VideoDecoder videoDecoder;
    private long lastPresentationUs;
    /**
     * startNanoTime and playbackBaseUs form the video clock: a frame stamped playbackBaseUs is due
     * at startNanoTime, and later frames are due correspondingly later.
     */
    private long startNanoTime;
    private long playbackBaseUs;
    private long videoDurationUs;

    /**
     * A video callback thread sleeps on waitLock until its frame is due; notifyWaiters wakes it
     * early on stop or seek.
     */
    private final Object waitLock = new Object();
    private ReentrantLock decodeLock = new ReentrantLock();
    /**
     * Also used as the monitor for wait and notifyAll, so threads waiting for a pending seek are
     * woken when a frame or the end of stream arrives.
     */
    private final AtomicBoolean seekPending = new AtomicBoolean(false);

    private ErrorListener errorListener;
    private Player.ProgressListener progressListener;
    private EndListener endListener;

    /**
     * prepare sets 1 when no track is found, 2 when the video decoder cannot be created and 3 when
     * the audio decoder fails; play reports 4 separately when the player is not prepared.
     */
    private int errorCode = 0;// 错误码

    private enum State {
        INIT,
        PREPARE,
        PLAY,
        PAUSE,
    }

    private State state = State.INIT;

    public void setDataSource(String path) {
        dataSourcePath = path;
    }

    public final void setFileDataSource(FileDescriptor fd, long offset, long length) {
        fileDescriptor = fd;
        fdOffset = offset;
        fdLength = length;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public synchronized void prepare() {
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        Log.d("MagicPlayer", "Prepare");
        // Cleared first, so a successful prepare after a failed one lets play proceed.
        this.errorCode = 0;

        int audioTrack = -1;
        try {
            // A failure here only leaves hasAudio false; prepare gives up only when neither track
            // is found.
            audioExtractor = MediaUtils.createExtractor(this.dataSourcePath);
            audioTrack = MediaUtils.findAudioTrack(audioExtractor);
            if (audioTrack != -1) {
                hasAudio = true;
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        int videoTrack = -1;
        try {
            if (this.fileDescriptor != null) {
                videoExtractor = MediaUtils.createExtractor(this.fileDescriptor, this.fdOffset, this.fdLength);
            } else {
                videoExtractor = MediaUtils.createExtractor(this.dataSourcePath);
            }
            videoTrack = MediaUtils.findVideoTrack(videoExtractor);
            if (videoTrack != -1) {
                hasVideo = true;
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        if (audioTrack == -1 && videoTrack == -1) {
            Log.d("MagicPlayer", "Prepare fail, no track");
            this.errorCode = 1;
            return;
        }

        if (hasVideo) {

            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrack);
            // A rotated stream swaps the reported size, for example 1920x1080 with 90 degrees
            // becomes 1080x1920.
            this.videoWidth = videoFormat.getInteger("width");
            this.videoHeight = videoFormat.getInteger("height");
            if (videoFormat.containsKey("rotation-degrees")) {
                int rotation = videoFormat.getInteger("rotation-degrees");
                if (rotation == 90 || rotation == 270) {
                    this.videoWidth = videoFormat.getInteger("height");
                    this.videoHeight = videoFormat.getInteger("width");
                }
            }

            videoDurationUs = videoFormat.getLong("durationUs");

            String mime = MediaUtils.getMimeType(videoFormat);
            MediaCodec videoDecoder;
            try {
                videoDecoder = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                Log.e("MagicPlayer", "Prepare fail, can not init video decode MediaCodec");
                this.errorCode = 2;
                return;
            }
            // The decoder renders into the surface held at this point, so setSurface must come
            // before prepare.
            videoDecoder.configure(videoFormat, surface, null, 0);
            this.videoDecoder = new VideoDecoder(videoExtractor, videoDecoder);
            this.videoDecoder.setListener(videoFrameListener);
        }

        if (hasAudio) {

            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrack);
            // Audio duration is optional in the format and stays 0 when absent.
            if (audioFormat.containsKey("durationUs")) {
                audioDurationUs = audioFormat.getLong("durationUs");
            }

            MediaCodec audioDecoder;
            String mime = MediaUtils.getMimeType(audioFormat);
            try {
                audioDecoder = MediaCodec.createDecoderByType(mime);
                audioDecoder.configure(audioFormat, null, null, 0);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                Log.d("MagicPlayer", "Prepare fail, can not init video decode MediaCodec");
                this.errorCode = 3;
                return;
            }

            int sampleRate = audioFormat.getInteger("sample-rate");
            int channelCount = audioFormat.getInteger("channel-count");

            // The AudioTrack is created before its decoder so decoded frames have somewhere to go
            // once play starts.
            initAudioTrack(channelCount, sampleRate);
            this.audioDecoder = new AudioDecoder(audioExtractor, audioDecoder);
            this.audioDecoder.setListener(audioFrameListener);
        }

        if (hasBgMusic) {
            Log.d("MagicPlayer", "prepare bg music");
            bgMusicPlayer = new MediaPlayer();
            try {
                bgMusicPlayer.setLooping(true);
                bgMusicPlayer.setDataSource(bgMusicPath);
                bgMusicPlayer.setVolume(bgVolume, bgVolume);
                bgMusicPlayer.prepare();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // PREPARE is reached only when no step returned early, and play checks for this state.
        state = State.PREPARE;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public synchronized void play() {
        Log.d("MagicPlayer", "Start");
        if (this.errorCode != 0) {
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

        // The decoders are started only here, so no frames are decoded between prepare and play.
        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.start();
            }
            if (audioTrack != null) {
                audioTrack.play();
            }
        }

        if (hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.setListener(videoFrameListener);
                videoDecoder.start();
            }
        }

        if (hasBgMusic && bgMusicPlayer != null) {
            Log.d("MagicPlayer", "start bg music");
            bgMusicPlayer.start();
            bgMusicPlayer.seekTo((int) bgMusicSeekPosition);
        }

        state = State.PLAY;
        // The video clock restarts at 0 so the first frames are timed from this call.
        this.startNanoTime = System.nanoTime();
        playbackBaseUs = 0;
        currentPositionUs = 0;
    }

    public synchronized void stop() {
        Log.d("MagicPlayer", "Stop");
        if (state == State.PLAY || state == State.PAUSE) {
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.stop();
                }
                if (audioTrack != null) {
                    audioTrack.stop();
                }
            }

            if (hasVideo) {
                // Wakes a video callback thread sleeping on a future frame so it does not stay
                // blocked while the decoder stops.
                notifyWaiters();
                if (videoDecoder != null) {
                    videoDecoder.setListener(null);
                    videoDecoder.stop();
                }
            }

            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.stop();
            }

            // Returning to PREPARE lets play run again without a new prepare.
            state = State.PREPARE;
        }
    }

    public synchronized void release() {
        // stop runs first so a playing player reaches PREPARE, the only state from which resources
        // here are released.
        stop();

        Log.d("MagicPlayer", "Release");
        if (state == State.PREPARE) {
            if (hasAudio) {
                if (audioTrack != null) {
                    audioTrack.release();
                }
            }
            if (hasVideo) {
            }

            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.release();
            }

            state = State.INIT;
        }
    }

    /**
     * The value is stored so initAudioTrack applies it to any AudioTrack created later, such as
     * after a format change.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (audioTrack != null) {
            audioTrack.setStereoVolume(volume, volume);
        }
    }

    private void initAudioTrack(int channelCount, int sampleRate) {
        final int channelConfig;
        // Channel counts other than 1 and 2 fall back to a mono output configuration.
        switch (channelCount) {
            case 0x01:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 0x02:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            default:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
        }

        // the buffer is sized for at least 44100 Hz, the track itself keeps the stream's rate
        final int minSampleRate = 44100;
        int bufferSampleRate = sampleRate;
        if (bufferSampleRate < minSampleRate) {
            bufferSampleRate = minSampleRate;
        }

        audioBufferSize = AudioTrack.getMinBufferSize(bufferSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (audioBufferSize <= 0) {
            // getMinBufferSize returns a nonpositive error code for unsupported settings, so 100
            // ms of 16-bit PCM is used instead; for 44100 Hz stereo that is 44100 × 2 × 2 × 100 /
            // 1000 = 17640 bytes.
            audioBufferSize = bufferSampleRate * channelCount * 2 * 100 / 1000;
        }

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(volume, volume);
    }

    /**
     * Splits a frame into chunks of at most audioBufferSize bytes. For example, 10000 bytes with a
     * 3528-byte buffer are written as 3528, 3528 and 2944. An empty array still makes one
     * zero-length pass.
     */
    private void writeAudio(byte[] data) {
        int offset = 0;
        int size = data.length;
        int toWrite;
        do {
            if (size > audioBufferSize) {
                toWrite = audioBufferSize;
            } else {
                toWrite = size;
            }
            if (audioTrack != null) {
                audioTrack.write(data, offset, toWrite);
            }
            offset += toWrite;
            size -= toWrite;
        }
        while (size > 0);
    }

    private AudioDecoder.AudioFrameListener audioFrameListener = new AudioDecoder.AudioFrameListener() {
        @Override
        public void onFrameDecoded(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // Frames older than the last written position are dropped, which discards leftovers
            // after a seek has moved currentPositionUs forward.
            if (bufferInfo.presentationTimeUs < currentPositionUs) {
                return;
            }

            byteBuffer.position(bufferInfo.offset);
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);

            // The array is reallocated only when the frame size changes, because byteBuffer.get
            // fills exactly audioBuffer.length bytes.
            if (audioBuffer == null || audioBuffer.length != bufferInfo.size) {
                //取出来的数据时byte[]，所以audioBuffer是byte[]类型
                audioBuffer = new byte[bufferInfo.size];
            }
            byteBuffer.get(audioBuffer);// 读取缓冲区数据到audioBuffer
            writeAudio(audioBuffer);// 音频播放

            currentPositionUs = bufferInfo.presentationTimeUs;

            if (progressListener != null) {
                // Progress is the audio position as a fraction of the video duration, for example
                // 5,000,000 / 20,000,000 = 0.25.
                double position = (currentPositionUs) / (double) videoDurationUs;
                progressListener.onProgress(position);
            }
        }

        @Override
        public void onDecodeFinished(boolean endOfStream) {
            Log.d("MagicPlayer", "音频解码结束");
            if (hasAudio) {
                // Rewinds audio, background music and video to the start before reporting the end.
                seekTo(0);
                seekVideo(0);

                if (endListener != null) {
                    endListener.onPlayEnd();
                }
            }

        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            // A new sample rate or channel count requires a new AudioTrack, so the old one is
            // stopped, released and replaced, then started to keep playback going.
            int sampleRate = format.getInteger("sample-rate");
            int channelCount = format.getInteger("channel-count");
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
            initAudioTrack(channelCount, sampleRate);
            if (audioTrack != null) {
                audioTrack.play();
            }
        }
    };

    /**
     * Returns whether a decoded video frame is still current, sleeping until it is due if it is
     * early. Example: with playbackBaseUs 0, a frame at 40000 µs and 10 ms elapsed, waitMs is
     * (40000 - 10000) / 1000 = 30. With 50 ms elapsed, waitMs is -10 and the frame is late.
     * Integer division truncates, so up to 999 µs late still counts as 0 and is shown.
     */
    private boolean shouldPresentFrame(MediaCodec.BufferInfo bufferInfo) {
        this.lastPresentationUs = bufferInfo.presentationTimeUs;
        long nowNs = System.nanoTime();
        long relativeUs = this.lastPresentationUs - this.playbackBaseUs;
        long waitMs = (relativeUs - (nowNs - this.startNanoTime) / 1000L) / 1000L;
        // The first frame at the clock base is always accepted, whatever time has passed since the
        // base was set.
        if (relativeUs == 0) {
            return true;
        } else if (waitMs < 0) {
            return false;
        } else if (waitMs == 0) {
            return true;
        } else {
            // The wait can end early through notifyWaiters, and the frame is still treated as due.
            waitForTime(waitMs);
            return true;
        }
    }

    private void waitForTime(long ms) {
        synchronized (waitLock) {
            try {
                waitLock.wait(ms);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void notifyWaiters() {
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    private VideoDecoder.VideoFrameListener videoFrameListener = new VideoDecoder.VideoFrameListener() {
        @Override
        public void onFrameDecoded(MediaCodec.BufferInfo bufferInfo) {
            synchronized (seekPending) {
                // While a seek is pending, the first frame to arrive just records its time, clears
                // the flag and wakes waiters, without any timing check.
                if (seekPending.get()) {
                    lastPresentationUs = bufferInfo.presentationTimeUs;
                    seekPending.set(false);
                    seekPending.notifyAll();
                } else if (!shouldPresentFrame(bufferInfo)) {
                    // A late frame returns here without reporting progress.
                    return;
                }
            }

            // With audio present, progress comes from the audio listener instead.
            if(!hasAudio){
                if (progressListener != null) {
                    double position = (bufferInfo.presentationTimeUs) / (double) videoDurationUs;
                    progressListener.onProgress(position);
                }
            }

        }

        @Override
        public void onDecodeFinished(boolean isEndOfStream) {
            Log.d("MagicPlayer", "视频解码结束");
            // Only a video-only stream ends playback here; with audio, the audio listener owns end
            // handling.
            if(!hasAudio){
                seekVideoKeyframe(0);
                seekAudio(0);

                if (endListener != null) {
                    endListener.onPlayEnd();
                }
            }

            // Clears a pending seek at end of stream so threads waiting for the next frame are not
            // left waiting.
            synchronized (seekPending) {
                if (seekPending.get()) {
                    seekPending.set(false);
                    seekPending.notifyAll();
                }
            }
        }
    };

    private void seekVideo(long seekTimeUs) {
        if (!hasVideo) {
            return;
        }

        // Wakes a thread sleeping on a frame from before the seek so it can pick up the new
        // position.
        notifyWaiters();

        if (videoDecoder != null) {
            videoDecoder.seekTo(seekTimeUs);
        }
        // The clock is re-based so the first frame at seekTimeUs is due right away.
        this.startNanoTime = System.nanoTime();
        this.playbackBaseUs = seekTimeUs;
    }

    private void seekAudio(long seekTimeUs) {
        if (!hasAudio) {
            return;
        }

        if (audioDecoder != null) {
            audioDecoder.seekTo(seekTimeUs);
        }

        // Frames earlier than seekTimeUs are then dropped by audioFrameListener.
        currentPositionUs = seekTimeUs;
    }

    /**
     * Moves audio with the decoder's rewindTo, unlike seekAudio, and also returns background music
     * to bgMusicSeekPosition; video is handled separately.
     */
    private void seekTo(long seekTimeUs) {
        if (this.hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.rewindTo(seekTimeUs);
            }

            currentPositionUs = seekTimeUs;
        }

        if (this.hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.seekTo((int) bgMusicSeekPosition);
        }
    }

    /**
     * Video counterpart of seekTo, using the decoder's rewindTo and re-basing the clock the same
     * way seekVideo does.
     */
    private void seekVideoKeyframe(long seekTimeUs) {
        if (hasVideo) {

            if (videoDecoder != null) {
                videoDecoder.rewindTo(seekTimeUs);
            }

            this.startNanoTime = System.nanoTime();
            this.playbackBaseUs = seekTimeUs;
        }

        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.seekTo((int) bgMusicSeekPosition);
        }
    }
}
