/*
 * Wraps a VideoPlayer engine from PlayerFactory, attaches it to a render surface made by
 * SurfaceController, and forwards engine callbacks to one PlayerListener. The expected order is:
 * construct, setStatistic, setPlayerListener, initialize (builds the surface and the main-thread
 * handler), then setVideoPath. openVideo only creates and prepares the engine once the path, URI,
 * listener and surface all exist. Because onSurfaceCreated also calls openVideo, whichever of
 * setVideoPath or surface creation happens last starts loading. Most playback calls are gated on
 * isPrepared plus the listener's reported state, and return 0, false or null instead of throwing.
 * A seek requested before that gate opens is stored and replayed from onPrepared.
 */
package com.calbenor.android.player.surface;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.player.engine.PlayerFactory;
import com.calbenor.android.player.engine.VideoPlayer;
import com.calbenor.android.player.statistic.PlayStatistic;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;

import java.util.Map;

/**
 * Registers itself as the callback of its own SurfaceController, so surface create, change and
 * destroy events drive openVideo, setDisplay and releaseSurface.
 */
public class SurfacePlayer implements SurfaceCallback {
    private String tag = "VMatePlayer_" + SurfacePlayer.class.getSimpleName();
    private Context context;

    /**
     * Passed to PlayerFactory. Also picks the captureFrame branch (0, 1 or 3) and, when 0, enables
     * the re-attach in onSurfaceChanged.
     */
    private int playerType;
    private SurfaceController surfaceController;
    private RenderSurface renderSurface;

    private PlayerListener playerListener;
    /**
     * Null until openVideo creates it and null again after release; while it is set, openVideo
     * only re-attaches it to the surface instead of creating a new one.
     */
    private VideoPlayer mediaPlayer = null;
    private boolean muted = false;
    /**
     * Set true only in PrepareListener.onPrepared and cleared in openVideo and release; almost
     * every engine call checks it first.
     */
    private boolean isPrepared;

    /**
     * Created in initialize on the main looper; setDisplay and onSurfaceChanged post to it, so
     * initialize must run before either.
     */
    private Handler handler;
    private PlayStatistic statistic;
    private boolean looping;

    private int videoWidth;
    private int videoHeight;

    private String videoPath;
    private Uri videoUri;
    private int seekPosition;
    private int bufferPercent;
    /**
     * A seek target recorded while the player is not in playback state; onPrepared replays it and
     * resets it to 0.
     */
    private int seekWhenPrepared;
    /**
     * Set to 1 in initialize before the surface is built; the texture capture path in captureFrame
     * only runs when this is 0.
     */
    private int surfaceType;

    public SurfacePlayer(Context context, int playerType) {
        this.context = context;
        this.playerType = playerType;
    }

    public void setStatistic(PlayStatistic statistic) {
        this.statistic = statistic;
    }

    /**
     * surfaceType must be assigned before createSurface reads it; renderSurface.init is skipped if
     * the controller returned no surface.
     */
    public void initialize() {
        this.surfaceType = 1;
        createSurface();
        this.handler = new Handler(Looper.getMainLooper());
        this.videoWidth = 0;
        this.videoHeight = 0;
        if (this.renderSurface != null) {
            this.renderSurface.init();
        }
    }

    private void createSurface() {
        this.surfaceController = new SurfaceController(this.context);
        this.surfaceController.setCallback(this);
        this.renderSurface = this.surfaceController.createRenderSurface(this.surfaceType);
    }

    public View getSurfaceView() {
        return renderSurface != null ? renderSurface.getSurfaceView() : null;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    /**
     * Unlike setLayoutParams this does not check for a missing view, so it needs a surface to
     * exist (after initialize, before release).
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        return getSurfaceView().getLayoutParams();
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        View v = getSurfaceView();
        if (v != null) {
            v.setLayoutParams(layoutParams);
            v.requestLayout();
        }
    }

    @Override
    public int getType() {
        return playerType;
    }


    @Override
    public int getVideoWidth() {
        try {
            // Returns 0 unless there is a player, it is prepared and the listener's state counts
            // as playback; any engine exception is swallowed and also yields 0.
            if (mediaPlayer != null && isPrepared && isInPlaybackState()) {
                return mediaPlayer.getVideoWidth();
            }
        } catch (Exception e) {
            if (AppContext.isDebug()) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        try {
            if (mediaPlayer != null && isPrepared && isInPlaybackState()) {
                return mediaPlayer.getVideoHeight();
            }
        } catch (Exception e) {
            if (AppContext.isDebug()) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The flag is only kept here and passed to the surface controller; it is not sent to the
     * engine.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (surfaceController != null) {
            surfaceController.setMuted(this.muted);
        }

    }

    public void requestSurfaceFocus() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.requestFocus();
        }
    }

    public void setVideoPath(String path) {
        videoPath = path;
        // A null or empty path, as judged by CollectionUtils.isEmpty, is stored but opens nothing.
        if (!CollectionUtils.isEmpty(videoPath)) {
            setVideoUri(Uri.parse(path));
        }
    }

    private void setVideoUri(Uri uri) {
        videoUri = uri;
        Logger.info(tag, "setVideoURI mSeekWhenPrepared = " + seekWhenPrepared);
        // openVideo may return early without doing anything; the surface view is still asked to
        // re-layout and redraw.
        openVideo();

        View surface = getSurfaceView();
        if (surface != null) {
            surface.requestLayout();
            surface.invalidate();
        }
        Logger.error(tag, "statistics setVideoURI time = " + System.currentTimeMillis());
    }


    private void openVideo() {
        Logger.info(tag, "openVideo");
        // Any missing prerequisite makes this a no-op; the call from onSurfaceCreated is what
        // completes a load that set the path before the surface existed.
        if (videoPath == null || videoUri == null || playerListener == null || renderSurface == null) {
            return;
        }
        Logger.info(tag, "openVideo mIsPrepared = " + isPrepared);
        try {
            // The player survives onSurfaceDestroyed, so a new surface only needs the existing
            // player attached to it; the data source is not set again.
            if (mediaPlayer != null) {
                // reuse
                setDisplay();
                return;
            }

            isPrepared = false;

            seekPosition = -1;
            bufferPercent = 0;
            mediaPlayer = PlayerFactory.createPlayer(context, playerType);
            // Resets the fresh engine before the listeners, looping, data source and display are
            // applied.
            resetPlayer();
            // Captures the seek target current at this moment; later pre-prepare calls to seekTo
            // update it through setPosition.
            prepareListener = new PrepareListener(seekWhenPrepared);

            mediaPlayer.setPreparedListener(prepareListener);
            mediaPlayer.setVideoSizeListener(videoSizeListener);
            mediaPlayer.setCompletionListener(completionListener);
            mediaPlayer.setErrorListener(errorListener);
            mediaPlayer.setBufferingListener(bufferingUpdateListener);
            mediaPlayer.setInfoListener(infoListener);
            mediaPlayer.setSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setAudioStream(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setStatisticListener(statisticListener);
            mediaPlayer.setDataSource(videoPath);
            setDisplay();
            mediaPlayer.setKeepScreenOn(true);
            // Preparation finishes asynchronously into PrepareListener.onPrepared, which sets
            // isPrepared; until then the guarded methods do nothing.
            mediaPlayer.prepareAsync();
        } catch (Throwable ex) {
            if (AppContext.isDebug()) {
                ex.printStackTrace();
            }
            if (playerListener != null) {
                playerListener.onError(mediaPlayer, 1, 0, ex);
            }
        }
    }

    /**
     * Tells the listener again that the player is prepared, if it is: a player prepared while its
     * listener could not take it (a core preloaded by PlayerHost.openSource, still in InitState).
     */
    public void notifyIfPrepared() {
        if (mediaPlayer != null && isPrepared && playerListener != null) {
            playerListener.onPrepared(mediaPlayer);
        }
    }

    /**
     * Returns true only when the gate passes and engine start does not throw.
     */
    public boolean start() {
        Logger.error(tag, "start");
        if (mediaPlayer != null && isPrepared && isInPlaybackState()) {
            try {
                mediaPlayer.start();
                return true;
            } catch (Exception ex) {
                if (AppContext.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    public void pause() {
        Logger.error(tag, "onPause");
        if (mediaPlayer != null && isPrepared && isInPlaybackState()) {
            try {
                mediaPlayer.pause();
                Logger.error(tag, "onPause real");
            } catch (Exception ex) {
                if (AppContext.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Only pauses, and only while playing; the engine is never stopped here.
     */
    public void stop() {
        Logger.error(tag, "stop");
        if (mediaPlayer != null && isPrepared && isInPlaybackState() && isPlaying()) {
            try {
                mediaPlayer.pause();
            } catch (Exception ex) {
                if (AppContext.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The attach runs later on the main thread, so both fields are checked again when it runs,
     * because release may have cleared them in between.
     */
    private void setDisplay() {
        Logger.debug(tag, "setDisplay");
        if (mediaPlayer != null && surfaceController != null) {
            handler.post(() -> {
                if (mediaPlayer != null && surfaceController != null) {
                    surfaceController.attachPlayer(mediaPlayer);
                }
            });
        }
    }

    /**
     * Detaches the surface from the engine but keeps the engine, allowing a later openVideo to
     * reuse it.
     */
    private void releaseSurface() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.releaseSurface();
            } catch (Exception ex) {
                if (AppContext.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void resetPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception ex) {
                if (AppContext.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void recyclePlayer() {
        if (mediaPlayer != null) {
            try {
                this.mediaPlayer.release();
            } catch (Exception ex) {
                if (AppContext.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The order matters: pause, detach the surface, reset, release the engine, then release the
     * controller and surface and drop all references. Afterwards the guarded methods are no-ops
     * and openVideo returns early until initialize runs again.
     */
    public void release() {
        this.stop();
        releaseSurface();
        resetPlayer();
        this.recyclePlayer();
        if (this.surfaceController != null) {
            this.surfaceController.release();
            this.surfaceController.setCallback(null);
        }
        if (this.renderSurface != null) {
            this.renderSurface.release();
        }
        this.renderSurface = null;
        this.surfaceController = null;
        this.mediaPlayer = null;
        this.playerListener = null;
        this.isPrepared = false;
    }

    private int getCurrentPosition() {
        if (mediaPlayer != null && isPrepared && isInPlaybackState()) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception ex) {
                if (AppContext.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * In playback state, the listener hears about the seek first, with the playing flag read
     * before seeking. Otherwise the target is stored: seekTo(5000) before preparation sets
     * seekWhenPrepared and the PrepareListener position to 5000 for onPrepared to replay.
     */
    public void seekTo(int msec, boolean withAD) {
        Logger.error(tag, "seekTo Buffer msec = " + msec);
        if (mediaPlayer != null && isPrepared && isInPlaybackState()) {
            if (playerListener != null) {
                playerListener.onSeek(msec, isPlaying(), withAD);
            }
            try {
                mediaPlayer.seekTo(msec);
            } catch (Exception ex) {
                if (AppContext.isDebug()) {
                    ex.printStackTrace();
                }
            }
        } else {
            seekWhenPrepared = msec;
            if (prepareListener != null) {
                prepareListener.setPosition(msec);
            }
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null && isPrepared && isInPlaybackState()) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception ex) {
                if (AppContext.isDebug()) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * The state comes from the listener, not the engine. States 0, 1 and 6 count as not playing,
     * as does having no listener or no player; for example, state 3 returns true.
     */
    private boolean isInPlaybackState() {
        if (playerListener != null && mediaPlayer != null) {
            int curState = playerListener.getCurrState();
            return curState != 0 && curState != 1 && curState != 6;
        }
        return false;
    }

    //设置循环播放
    public void setLooping(boolean looping) {
        // Stored so that a player created later by openVideo gets the same looping setting.
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(this.looping);
        }
    }


    /**
     * Type 1 asks the engine for its frame. Type 0 decodes from videoPath at the current position.
     * Type 3 with surfaceType 0 copies a reduced bitmap from the texture view. Any other
     * combination, or a failure, returns null.
     */
    @TargetApi(10)
    public Bitmap captureFrame() {
        if (mediaPlayer != null) {
            Bitmap currentFrame;
            currentFrame = null;
            if (playerType == 1 && isPrepared && isInPlaybackState()) {
                try {
                    currentFrame = mediaPlayer.getCurrentFrame();
                } catch (Exception ex) {
                    if (AppContext.isDebug()) {
                        ex.printStackTrace();
                    }
                }
            } else {
                if (playerType == 0 && isPrepared && isInPlaybackState()) {
                    MediaMetadataRetriever retr = null;
                    try {
                        retr = new MediaMetadataRetriever();
                        retr.setDataSource(videoPath);
                        // getFrameAtTime takes microseconds, so the millisecond position is
                        // scaled: 2500 ms becomes 2,500,000 µs. The retriever is released in
                        // finally even if decoding throws.
                        currentFrame = retr.getFrameAtTime(getCurrentPosition() * 1000);
                    } catch (Exception ex) {
                        if (AppContext.isDebug()) {
                            ex.printStackTrace();
                        }
                    } finally {
                        try {
                            if (retr != null) {
                                retr.release();
                            }
                        } catch (Exception ex) {
                            if (AppContext.isDebug()) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (playerType == 3 && surfaceType == 0) {
                        // Captures at 20% of the surface size: a 1080x1920 surface gives 216x384.
                        int expectWidth = (int) (renderSurface.getSurfaceWidth() * 0.2f);
                        int expectHeight = (int) (renderSurface.getSurfaceHeight() * 0.2f);
                        if (hasEnoughMemory(estimateBitmapBytes(expectWidth, expectHeight))) {
                            currentFrame = ((VideoTextureView) renderSurface).getBitmap(expectWidth, expectHeight);
                        }
                    }
                }
            }
            return currentFrame;
        }
        return null;
    }

    /**
     * Assumes 4 bytes per pixel: 216 x 384 x 4 = 331,776 bytes.
     */
    private long estimateBitmapBytes(int expectWidth, int expectHeight) {
        return expectWidth * expectHeight * 4;
    }

    private boolean hasEnoughMemory(long requiredMemory) {
        Runtime runtime = Runtime.getRuntime();
        // Heap the runtime can still grow into; adding current free memory gives the total that is
        // still obtainable. The check passes only when this is strictly larger than the request.
        long wasted = runtime.maxMemory() - runtime.totalMemory();
        long remain = runtime.freeMemory() + wasted;
        return remain > requiredMemory;
    }

    /**
     * surface 状态监听
     */
    @Override
    public void onSurfaceChanged() {

        // Nothing happens without a listener. For type 0 engines that are already prepared, the
        // player is re-attached to the changed surface.
        if (playerListener != null) {
            Logger.debug(tag, "surfaceChanged");
            if (mediaPlayer != null && renderSurface != null && playerType == 0 && isPrepared) {
                setDisplay();
            }
            // Posted to the main thread; the listener and the playback gate are checked again when
            // the task actually runs.
            handler.post(() -> {
                if (playerListener != null) {
                    if (mediaPlayer != null && isPrepared && isInPlaybackState()) {
                        playerListener.onSurfaceChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated() {
        // There is no null check, so setStatistic must be called before the surface is created.
        // openVideo then either creates the player or re-attaches an existing one.
        statistic.setSurfaceReady(false);
        Logger.info(tag, "surfaceCreated mSeekWhenPrepared1 = " + seekWhenPrepared);
        openVideo();
    }

    @Override
    public void onSurfaceDestroyed() {
        // Only the engine's surface is dropped; the player and its prepared state remain for the
        // next onSurfaceCreated.
        statistic.setSurfaceReady(true);
        Logger.info(tag, "surfaceDestroyed mSeekWhenPrepared1 = " + seekWhenPrepared);
        releaseSurface();
    }

    //实际上是个callback
    private PrepareListener prepareListener;
    /**
     * Holds a second pending seek target, set at creation from seekWhenPrepared and updated by
     * seekTo calls made before preparation.
     */
    private final class PrepareListener implements VideoPlayer.PreparedListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(VideoPlayer mp) {
            Logger.error(tag, "onPrepared");

            // Set before notifying the listener, so start or seekTo called from inside onPrepared
            // can pass the isPrepared check.
            isPrepared = true;
            if (playerListener != null) {
                playerListener.onPrepared(mediaPlayer);
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // True when both video dimensions are non-zero and a surface exists.
            boolean noSurfaceSize = videoWidth != 0 && videoHeight != 0 && renderSurface != null;
            if (noSurfaceSize) {
                renderSurface.setVideoSize(videoWidth, videoHeight);
                // True only when the surface already matches the video, e.g. 1280x720 on a
                // 1280x720 surface. With any other surface size, this branch neither seeks nor
                // starts.
                boolean hasSurfaceSizeChanged = (renderSurface.getSurfaceWidth() == videoWidth && renderSurface.getSurfaceHeight() == videoHeight);
                if (hasSurfaceSizeChanged) {
                    if (seekWhenPrepared != 0) {
                        Logger.info(tag, "onPrepared mSeekWhenPrepared1 = " + seekWhenPrepared);
                        seekTo(seekWhenPrepared, true);
                        seekWhenPrepared = 0;
                    }

                    // Auto-start happens only when the listener reports state 3.
                    if (playerListener != null && playerListener.getCurrState() == 3) {
                        start();
                    }
                }
            } else {
                // With no usable video size or no surface, the stored seek and the auto-start run
                // without any size check.
                if (seekWhenPrepared != 0) {
                    Logger.info(tag, "onPrepared mSeekWhenPrepared2 = " + seekWhenPrepared);
                    seekTo(seekWhenPrepared, true);
                    seekWhenPrepared = 0;
                }

                if (playerListener != null && playerListener.getCurrState() == 3) {
                    start();
                }
            }

            Logger.info(tag, "onPrepared position = " + position);
            // Any separate target held by this listener is replayed after the branch above and
            // then cleared.
            if (position > 0) {
                Logger.info(tag, "seekTo position = " + position);
                seekTo(position, true);
                position = 0;
            }
        }
    }

    /**
     * Width and height are re-read through the guarded getters, so they become 0 outside playback
     * state and the surface is then not resized. The external callback still receives the engine's
     * raw values.
     */
    private VideoPlayer.VideoSizeListener videoSizeListener = new VideoPlayer.VideoSizeListener() {
        @Override
        public void onVideoSizeChanged(VideoPlayer mp, int width, int height) {
            Logger.debug(tag, "onVideoSizeChanged width = " + width + " height = " + height);

            videoWidth = getVideoWidth();
            videoHeight = getVideoHeight();

            if (videoSizeCallback != null) {
                videoSizeCallback.onVideoSizeChanged(mp, width, height);
            }

            if (videoWidth != 0 && videoHeight != 0) {
                if (renderSurface != null) {
                    renderSurface.setVideoSize(videoWidth, videoHeight);
                }
            }
        }
    };

    //播放完成
    private VideoPlayer.CompletionListener completionListener = new VideoPlayer.CompletionListener() {
        @Override
        public void onCompletion(VideoPlayer mp) {
            if (playerListener != null) {
                playerListener.onCompletion(mp);
            }
        }
    };
    /**
     * Returns true only when a PlayStatistic is set and the data has been handed to it.
     */
    private VideoPlayer.StatisticListener statisticListener = new VideoPlayer.StatisticListener() {
        @Override
        public boolean onStatistics(Map<String, String> data) {
            if (statistic != null) {
                statistic.end(data);
                return true;
            }
            return false;
        }
    };

    /**
     * The statistic must be set; the return value is the listener's answer, or false when there is
     * none.
     */
    private VideoPlayer.ErrorListener errorListener = new VideoPlayer.ErrorListener() {
        @Override
        public boolean onError(VideoPlayer mp, int what, int extra, Exception error) {
            statistic.reportError(what, extra, error);
            Logger.info(tag, "Error: " + what + "," + extra);
            if (playerListener != null) {
                return playerListener.onError(mediaPlayer, what, extra, error);
            }
            return false;
        }
    };
    /**
     * Records the latest percent before forwarding it to the listener.
     */
    private VideoPlayer.BufferingListener bufferingUpdateListener = new VideoPlayer.BufferingListener() {
        @Override
        public void onBufferingUpdate(VideoPlayer mp, int percent) {
            bufferPercent = percent;
            if (playerListener != null) {
                playerListener.onBufferingUpdate(percent);
            }
        }

    };
    /**
     * Code 609 is forwarded on its own. The engine-specific buffering start and end codes are
     * checked before 602 and 3, so a code equal to one of those counts as buffering. The result is
     * always false.
     */
    private VideoPlayer.InfoListener infoListener = new VideoPlayer.InfoListener() {
        @Override
        public boolean onInfo(VideoPlayer mp, int what, int extra) {

            Log.d("VideoView", "what " + what + " extra " + extra);

            if (what == 609) {
                if (playerListener != null) {
                    playerListener.onCustomInfo();
                }
            }

            if (mediaPlayer != null) {
                if (what == mediaPlayer.getBufferingStartCode()) {
                    // 开始Buffer
                    Logger.error(tag, "BufferingStart currPos = " + getCurrentPosition());
                    if (playerListener != null) {
                        playerListener.onBufferingStart();
                    }
                } else {
                    if (what == mediaPlayer.getBufferingEndCode()) {
                        // Buffer结束
                        Logger.error(tag, "BufferingEnd");
                        if (playerListener != null) {
                            playerListener.onBufferingEnd();
                        }
                    } else {
                        if (what == 602) {
                            Logger.error(tag, "onInfo T3");
                        } else {
                            if (what == 3) {
                                Logger.error(tag, "onInfo rendering start");
                                if (playerListener != null) {
                                    playerListener.onRenderingStart();
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Forwards the field player rather than the callback argument.
     */
    private VideoPlayer.SeekCompleteListener seekCompleteListener = new VideoPlayer.SeekCompleteListener() {
        @Override
        public void onSeekComplete(VideoPlayer mp) {
            if (playerListener != null) {
                playerListener.onSeekComplete(mediaPlayer);
            }
        }

    };
    /**
     * Optional hook, called with the raw size before the surface is resized.
     */
    private VideoPlayer.VideoSizeListener videoSizeCallback;

    public void setVideoSizeCallback(VideoPlayer.VideoSizeListener callback) {
        videoSizeCallback = callback;
    }
}
