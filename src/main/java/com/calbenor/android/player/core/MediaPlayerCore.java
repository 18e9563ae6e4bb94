/*
 * Wraps a SurfacePlayer in a black FrameLayout and drives it through a PlayerStateMachine. Public
 * controls such as start, stop and onResume become numeric messages. The active state then calls
 * back into the set...State hooks here, and those hooks start or pause the surface and notify the
 * PlayerCallbackAdapter. Player events from SurfacePlayer arrive through the PlayerListener
 * methods, which feed messages back into the machine before forwarding to the callback: 1000008 on
 * prepare, 1000011 on error and 1000012 on completion. Video-size events and view resizes re-fit
 * the surface to the video's aspect ratio. A PlayStatistic shared with the surface records the
 * URL, start and errors.
 */
package com.calbenor.android.player.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbenor.android.R;
import com.calbenor.android.player.engine.VideoPlayer;
import com.calbenor.android.player.state.PlayerStateMachine;
import com.calbenor.android.player.statistic.PlayStatistic;
import com.calbenor.android.player.surface.PlayerListener;
import com.calbenor.android.player.surface.SurfacePlayer;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.NetworkUtils;

import java.util.Locale;

public class MediaPlayerCore extends FrameLayout implements PlayerListener{

    private static final String TAG = "VM_MediaPlayerCore";

    /**
     * Last path given to setVideoPath. playVideo reads it when PlayingState is entered, so it must
     * be set before start(), or the attempt ends in the error state.
     */
    private String videoPath;
    private Context context;

    private SurfacePlayer videoSurface;
    private PlayerStateMachine stateMachine;

    private PlayStatistic statistic;

    /**
     * Receives forwarded events. It may be null, and every use below is guarded.
     */
    private PlayerCallbackAdapter callback;

    private VideoPlayer.VideoSizeListener sizeChangedListener;

    /**
     * 播放器模块对外统一封装，可以兼容不同的播放器实现
     */
     MediaPlayerCore(Context context, int coreType) {
        super(context);
        this.context = context;
        statistic = new PlayStatistic();
        statistic.setCoreType(coreType);
        setBackgroundColor(Color.BLACK);
        videoSurface = new SurfacePlayer(this.context, coreType);
        videoSurface.setStatistic(statistic);
        videoSurface.initialize();

        videoSurface.setPlayerListener(this);
        // Each stream size change first re-fits the surface to this view and then tells the
        // outside listener, so the listener sees the layout already updated.
        videoSurface.setVideoSizeCallback((VideoPlayer mp, int width, int height) -> {
            Log.d(TAG, String.format(Locale.getDefault(), "OnVideoSizeChangedListener: %d,%d", width, height));
            adjustVideoSize(width, height);
            // 通知调用者, 视频流的尺寸变化了
            if (null != sizeChangedListener) {
                sizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        });
        videoSurface.setMuted(false);

        // Created last because the states call back into this object. Sending 1000001 reaches
        // InitState, which runs setInitState; the machine's constructor makes InitState current
        // without calling enter.
        stateMachine = new PlayerStateMachine(this);
        stateMachine.handleMessage(1000001);
     }


    /**
     * Adds this view to the parent so it fills it, then centres the surface view inside at the
     * requested size.
     */
    public void attachToParent(ViewGroup parent,int layout_width, int layout_height) {
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams layoutParams = new LayoutParams(layout_width, layout_height);
        layoutParams.gravity=Gravity.CENTER;
        addView(videoSurface.getSurfaceView(), layoutParams);
    }

    public void setMuted(boolean muted) {
        if (videoSurface != null) {
            videoSurface.setMuted(muted);
        }
    }

    public void setMediaPlayerCallback(PlayerCallbackAdapter callback){
        this.callback = callback;
    }

    public boolean isPlaying() {
        return videoSurface!=null&&videoSurface.isPlaying();
    }

    /**
     * Must be called before onDestroy, which nulls videoSurface. The path also goes to the
     * statistic as its URL.
     */
    public void setVideoPath(String videoPath){
        this.videoPath = videoPath;
        videoSurface.setVideoPath(videoPath);
        statistic.setUrl(videoPath);
    }

    public String getVPath() {
        return videoPath;
    }

    /**
     * statistic.start() runs only while the machine is at index 0 (InitState), so repeat calls
     * during playback do not restart it. InitState, PausedState, PrepareState and PlaybackEndState
     * all answer 1000004 by jumping to PlayingState, whose entry calls playVideo.
     */
    public void start(){
        if(null!=stateMachine){
            if (stateMachine.getState() == 0) {
                statistic.start();
            }
            stateMachine.handleMessage(1000004);
        }
    }

    /**
     * 1000015 moves PlayingState or PrepareState to PausedState, and other states ignore it.
     */
    public void stop(){
        if(null!=stateMachine){
            stateMachine.handleMessage(1000015);
        }
    }

    public void pause(){
        if(null!=stateMachine){
            stateMachine.handleMessage(1000020);

        }
    }

    /**
     * Only PausedState handles 1000014. It jumps to PrepareState, whose entry restarts the
     * surface.
     */
    public void onResume() {
        Logger.info(TAG, "onResume");
        if (stateMachine != null) {
            stateMachine.handleMessage(1000014);
        }
    }

    /**
     * Order matters. The stop message pauses through PausedState (from states 1 or 3) while
     * videoSurface still exists. The surface is then released and nulled, and 1000001 returns the
     * machine to InitState.
     */
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");

        if (null != stateMachine) {
            stateMachine.handleMessage(1000015);
        }
        closePlayer();
        videoSurface = null;
        if (null != stateMachine) {
            stateMachine.handleMessage(1000001);
        }
        removeAllViews();
        context = null;
    }


    private void closePlayer() {
        Logger.info(TAG, "closePlayer");
        if (videoSurface != null) {
            videoSurface.release();
        }
    }


    /**
     * Called by InitState on entry and for 1000001.
     */
    public void setInitState() {
        Logger.info(TAG, "setInitState");
    }


    /**
     * Entry hook of index 1 (PlayingState). It starts the playback attempt through
     * checkNetwork2Play, first2PlayVideo and playVideo.
     */
    public void setPrepareState() {
        Logger.info(TAG, "setPrepareState");
        checkNetwork2Play();
    }

    /**
     * Entry hook of BufferingState. The 1000021 it sends is handled by that same state as a jump
     * to PrepareState, so the machine leaves index 2 inside its own enter() call.
     */
    public void setBufferingState() {
        if (stateMachine != null) {
            stateMachine.handleMessage(1000021);
        }
    }

    private void showNoNetError() {
        Logger.info(TAG, "setNoNetErr");
    }


    /**
     * Entry hook of PrepareState (except when entered with 1000022), and also run there for
     * 1000008, 1000019 and 1000020. It starts the surface, then tells the callback through
     * onResume.
     */
    public void setPlayState() {
        Logger.info(TAG, "setPlayState");
        if (null != videoSurface) {
            videoSurface.start();
        }
        if (null != callback) {
            callback.onResume();
        }
    }


    /**
     * Entry hook of PausedState. It pauses the surface, then tells the callback through onPause.
     */
    public void setPauseState() {
        Logger.info(TAG, "setPauseState");
        if (null != videoSurface) {
            videoSurface.pause();
        }
        if (null != callback) {
            callback.onPause();
        }
    }

    public void setCompleteState(){

    }


    public void setStopState(){

    }

    /**
     * The no-network branch is checked first. The statistic error is reported only when the
     * network is up and no path was set; other causes report nothing here.
     */
    public void setPlayErrState() {
        Logger.info(TAG, "setPlayErrState");
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetError();
        } else if (TextUtils.isEmpty(videoPath)) {
            statistic.reportError(-20080418, 0, null);
        }
    }

    public void onSeekComplete() {
    }

    public void onRetry() {
    }


    private void checkNetwork2Play() {
        Logger.info(TAG, "checkNetwork2Play");
        first2PlayVideo();
    }

    private void first2PlayVideo() {
        Logger.info(TAG, "first2PlayVideo");
        playVideo(videoPath);
    }

    /**
     * An empty path shows a toast and sends 1000006, moving PlayingState to state 6 within the
     * same enter() call. Otherwise this requests surface focus, and a player that finished
     * preparing before the machine left InitState, which drops "prepared", hears it again.
     */
    private void playVideo(String vPath) {
        Logger.info(TAG, "playVideo vPath = " + vPath);
        if (TextUtils.isEmpty(vPath)) {
            ToastUtils.showToastRes(R.string.player_play_error);
            if (stateMachine != null) {
                stateMachine.handleMessage(1000006);
            }
        } else {
            if(videoSurface!=null){
                videoSurface.requestSurfaceFocus();
                videoSurface.notifyIfPrepared();
            }
        }
    }

    /**
     * Only changes existing layout params, so if the surface has none yet the call does nothing.
     */
    public void setVideoAreaSize(int width, int height) {
        Logger.info(TAG, "setVideoAreaSize");
        Log.d(TAG, String.format("setVideoAreaSize: %d,%d", width, height));
        if (null != videoSurface) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
            if (null != lp) {
                lp.gravity = Gravity.CENTER;
                lp.height = height;
                lp.width = width;
                videoSurface.setLayoutParams(lp);
            }
        }
    }

    /**
     * The PlayerListener events below are forwarded under different callback names: buffering
     * start arrives as onPlayerStart, buffering end as onPlayerPause, rendering start as
     * onPlayerStop, surface change as onPlay, seek as onStateChanged and custom info as onRelease.
     */
    @Override
    public void onBufferingStart() {
        if (null != callback) {
            callback.onPlayerStart();
        }
    }

    @Override
    public void onBufferingEnd() {
        if (null != callback) {
            callback.onPlayerPause();
        }
    }

    @Override
    public void onRenderingStart() {
        if (null != callback) {
            callback.onPlayerStop();
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (null != callback) {
            callback.onProgress(percent);
        }
    }

    /**
     * Sends 1000008 before notifying the callback. From PlayingState it passes through
     * BufferingState to PrepareState and starts the surface, from PrepareState it calls
     * setPlayState, and other states ignore it.
     */
    @Override
    public void onPrepared(VideoPlayer mp) {
        Logger.info(TAG, "onPrepared");
        if (stateMachine != null) {
            stateMachine.handleMessage(1000008);
        }
        if (callback != null) {
            callback.onPrepared(mp);
        }
    }

    /**
     * Only PausedState and PrepareState turn 1000011 into a jump to index 6. The method returns
     * true whatever callback.onError returns.
     */
    @Override
    public boolean onError(VideoPlayer vp, int what, int extra, Throwable throwable) {
        if (stateMachine != null) {
            stateMachine.handleMessage(1000011);
        }
        if (callback != null) {
            callback.onError(vp, what, extra, throwable);
        }
        return true;
    }

    /**
     * Only PrepareState handles 1000012, so the callback runs after any jump to PlaybackEndState
     * has finished.
     */
    @Override
    public void onCompletion(VideoPlayer vp) {
        if (stateMachine != null) {
            stateMachine.handleMessage(1000012);
        }
        if (callback != null) {
            callback.onCompletion(vp);
        }
    }

    /**
     * Returns the machine's list index (0 to 6), or -1 if there is no machine.
     */
    @Override
    public int getCurrState() {
        return stateMachine != null ? stateMachine.getState() : -1;
    }

    @Override
    public void onSurfaceChanged() {
        if (null != callback) {
            callback.onPlay();
        }
    }

    @Override
    public void onSeek(int forward, boolean down, boolean up) {
        if (null != callback) {
            callback.onStateChanged(forward, down, up);
        }
    }

    @Override
    public void onSeekComplete(VideoPlayer vp) {
        if (null != callback) {
            callback.onSeekDone(vp);
        }
    }

    @Override
    public void onCustomInfo() {
        if (null != callback) {
            callback.onRelease();
        }
    }

    /**
     * Re-fits when this view is resized. Zero video dimensions mean the stream size is not known
     * yet, so nothing is changed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (videoSurface != null) {
            int videoWidth = videoSurface.getVideoWidth();
            int videoHeight = videoSurface.getVideoHeight();
            Log.d(TAG, String.format(Locale.getDefault(), "onSizeChanged: %d,%d",videoWidth,videoHeight));
            if (0 == videoWidth || 0 == videoHeight) {
                return;
            }
            adjustVideoSize(videoWidth, videoHeight);
        }
    }

    /**
     * Returns null once onDestroy has run, since videoSurface is then null.
     */
    public Bitmap getCurrentFrame(){
        return videoSurface!=null?videoSurface.captureFrame():null;
    }

    /**
     * 设置是否循环播放
     * @param bln 是否循环播放
     */
    public void setLooping(boolean bln) {
        if (videoSurface != null) {
            videoSurface.setLooping(bln);
        }
    }

    /**
     * 监听视频流尺寸的变化事件
     */
    public void setOnVideoSizeChangedListener(final VideoPlayer.VideoSizeListener listener) {
        this.sizeChangedListener = listener;
    }

    /**
     * 根据视频尺寸和视图尺寸来调整显示区域的尺寸
     * @param videoWidth video width
     * @param videoHeight video height
     */
    private void adjustVideoSize(int videoWidth, int videoHeight) {
        int viewWidth = getWidth();
        // Before layout both view sizes are 0, so 0/0f is NaN, the comparison below is false and
        // the surface gets MATCH_PARENT.
        int viewHeight = getHeight();
        Log.d(TAG, String.format(Locale.getDefault(), "adjustVideoSize: viewWidth:%d, viewHeight:%d,videoWidth:%d,videoHeight:%d",
                viewWidth, viewHeight, videoWidth,videoHeight));
        // True when the video is wider, relative to its height, than the view. Example: a
        // 1920x1080 video (1.78) in a 1080x1920 view (0.5625) is wider, so the surface gets width
        // 1080 and height (int)(0.5625 * 1080) = 607. A video no wider than the view gets
        // MATCH_PARENT on both axes.
        boolean flag=videoWidth/(float)videoHeight>viewWidth/(float)viewHeight;
        if (flag) {
            // video height 适配
            float factor = (float)videoHeight / videoWidth;
            setVideoAreaSize(viewWidth, (int)(factor * viewWidth));
        } else {
            // video width 适配
            setVideoAreaSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public PlayStatistic getPlayStatistic() {
        return statistic;
    }
}
