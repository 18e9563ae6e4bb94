/*
 * Pairs an AudioPart and a VideoPart for one file and drives them through PlayerStateMachine. The
 * public prepare, start, pause, resume, seekTo and stop only post messages. The machine runs the
 * package-private counterparts, so these run on its thread in the order the messages arrive.
 * setDataSource must be called first, because it creates the parts and the machine. During
 * playback the video decoder's frame callback compares each frame's time with the audio clock and
 * blocks the video thread while video is ahead.
 */
package com.garbeto.media.nier.playback;

import android.media.MediaCodec;
import android.os.Message;

import com.garbeto.media.facade.MediaFileInfo;
import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.util.MainThreadPoster;
import com.garbeto.media.shortvideo.player.NormalVideoDecoder;

public class Player {

    private static final String TAG = Player.class.getSimpleName();

    private String path;
    private final Object lock = new Object();

    private PlayerStateMachine stateMachine;
    private AudioPart audioPart;
    private VideoPart videoPart;

    /**
     * Set when the video decoder reports the end; cleared by startPlayback or a seek.
     */
    private boolean finished;
    private SyncCallback syncCallback;
    private int width = 0;
    private int height = 0;

    private OnFinishListener onFinishListener = null;

    /**
     * Display size comes from file metadata with rotation applied: a 1920x1080 file rotated 90
     * reports width 1080 and height 1920.
     */
    public void setDataSource(String path) {
        this.path = path;
        MediaFileInfo info = new MediaFileInfo(path);

        int rotation = info.getRotation();
        if (rotation == 90 || rotation == 270) {
            // Swap width and height for portrait video cases.
            width = info.getHeight();
            height = info.getWidth();
        } else {
            width = info.getWidth();
            height = info.getHeight();
        }
        audioPart = new AudioPart(path);
        videoPart = new VideoPart(path);

        stateMachine = new PlayerStateMachine(this);
        stateMachine.start(); // start the state machine.
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFinished() {
        return finished;
    }

    public void prepare() {
        stateMachine.sendMessage(PlayerEvent.PREPARE);
    }

    boolean prepareParts() {
        // Audio is prepared before video; if either fails, this returns false and the machine
        // stays idle.
        if (!audioPart.prepare()) {
            Logger.error(TAG, "Prepare %s audio part failed", path);
            return false;
        }

        if (!videoPart.prepare()) {
            Logger.error(TAG, "Prepare %s video part failed", path);
            return false;
        }

        // The sync callback is attached only after both parts are ready.
        syncCallback = new SyncCallback();
        videoPart.setCallback(syncCallback);
        return true;
    }

    public void start() {
        Logger.info(TAG, "Developer invoke start method");
        stateMachine.sendMessage(PlayerEvent.START);
    }

    void startPlayback() {
        finished = false;
        videoPart.start();
        audioPart.start();
    }

    public void stop() {
        Logger.info(TAG, "Developer invoke stop method");
        if (stateMachine != null) {
            stateMachine.sendMessage(PlayerEvent.STOP);
        }
    }

    void stopPlayback() {
        // Wakes a video thread that is waiting in SyncCallback.waitFor, so stopping does not wait
        // out that delay.
        synchronized (lock) {
            lock.notifyAll();
        }
        videoPart.stop();
        audioPart.stop();
    }

    public void pause() {
        Logger.info(TAG, "Developer invoke pause method");
        if (stateMachine != null) {
            stateMachine.sendMessage(PlayerEvent.PAUSE);
        }
    }

    void pausePlayback() {
        videoPart.pause();
        audioPart.pause();
    }

    public void resume() {
        Logger.info(TAG, "Developer invoke resume method");
        if (stateMachine != null) {
            stateMachine.sendMessage(PlayerEvent.RESUME);
        }
    }

    void resumePlayback() {
        videoPart.resume();
        audioPart.resume();
    }

    public int getTextureId() {
        // updateTexImage inside must run on the thread whose GL context owns the texture; returns
        // -1 before setDataSource.
        return videoPart != null ? videoPart.updateTexture() : -1;
    }

    public boolean isFrameAvailable() {
        return videoPart != null && videoPart.isFrameAvailable();
    }

    public void setMute(boolean mute) {
        Logger.info(TAG, "Developer set mute to %b", mute);
        if (audioPart != null) {
            audioPart.setMute(mute);
        }
    }

    public void setSpeed(float rate) {
        if (audioPart != null) {
            audioPart.setSpeed(rate);
        }
    }

    public void seekTo(long ms) {
        Logger.info(TAG, "Developer invoke seek method to %d", ms);
        Message msg = new Message();
        msg.what = PlayerEvent.SEEK;
        // The position travels in arg1, an int, so it must fit the int range in milliseconds.
        msg.arg1 = (int) ms;
        // Nothing is sent before setDataSource, because until then there are no parts.
        if (audioPart != null) {
            stateMachine.sendMessage(msg);
        }
    }

    void seekInternal(long ms) {
        finished = false;

        // Read before seeking; the parts are resumed afterwards only when the machine was in its
        // running state.
        boolean running = stateMachine.isRunning();
        videoPart.seekTo(ms);
        audioPart.seekTo(ms);

        if (running) {
            videoPart.resume();
            audioPart.resume();
        }
    }

    public void getTransformMatrix(float[] mtx) {
        if (videoPart != null) {
            videoPart.getTransformMatrix(mtx);
        }
    }

    /**
     * Runs on the video decoding thread for each frame, so blocking here delays the next video
     * frame.
     */
    private class SyncCallback implements NormalVideoDecoder.FrameListener {

        @Override
        public void onFrameAvailable(MediaCodec.BufferInfo info) {
            onSeekFrame(info, false);
        }

        @Override
        public void onSeekFrame(MediaCodec.BufferInfo info, boolean seek) {
            long audioUs = audioPart.getCurrentPosition();
            // The base is replaced until a frame with a positive timestamp arrives; video time is
            // then measured from that frame.
            if (lastPtsUs <= 0) {
                lastPtsUs = info.presentationTimeUs;
            }
            long videoUs = info.presentationTimeUs - lastPtsUs;
            // Both values are in microseconds. For video 1_020_000 and
            // audio 1_000_000, the gap is 20_000 us: above the 8000 us threshold, so the thread
            // waits 20 ms.
            long gapUs = videoUs - audioUs;

            Logger.debug("audio:%dms, video:%dms, interval:%dms",
                    audioUs / 1000L, videoUs / 1000L, gapUs / 1000L);
            // Video is ahead of audio: hold the video thread until audio catches up.
            if (gapUs > 8000) {
                waitFor(gapUs / 1000L);
            }
        }

        private void waitFor(long ms) {
            synchronized (lock) {
                try {
                    lock.wait(ms);
                } catch (InterruptedException e) {
                    // Woken early; continue with the next frame.
                }
            }
        }

        @Override
        public void onDecodeFinished(boolean interrupted) {
            // pause posts a PAUSE message, so the machine moves to paused and a later START or
            // RESUME plays again.
            pause();
            finished = true;
            if (onFinishListener != null) {
                // The listener is invoked on the main thread, not on the decoder thread.
                MainThreadPoster.post(() -> onFinishListener.onFinish());
            }
        }

        private long lastPtsUs;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
