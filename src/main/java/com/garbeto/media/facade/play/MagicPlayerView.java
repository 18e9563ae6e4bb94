/*
 * Wraps a playback view and a MagicVideoPlayer in a LinearLayout that holds a single child view: a
 * SurfaceView on Android 4.3 and below, otherwise a TextureView. Each setter stores its value in a
 * field and also passes it to the current player if there is one. initPlayer builds a new player
 * and applies every stored value to it. A player is built once both a data source and a surface
 * exist: either directly from loadDataSource, or from a PlayerInitTask that the surface callbacks
 * post to the main handler. Seeks run on a separate HandlerThread. The surface and player creation
 * are guarded by a reentrant lock, while playState is written from the controls, the seek thread
 * and the completion listener.
 */
package com.garbeto.media.facade.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbeto.media.facade.timeline.SpeedCurve;
import com.garbeto.media.facade.timeline.TransitionCurve;
import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.garbeto.media.nier.util.MainThreadPoster;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.player.ErrorListener;
import com.garbeto.media.shortvideo.player.MagicNormalPlayer;
import com.garbeto.media.shortvideo.player.MagicReversePlayer;
import com.garbeto.media.shortvideo.player.MagicVideoPlayer;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 魔法视频播放器控件
 */

public class MagicPlayerView extends LinearLayout {

    private Context context;
    private View videoView;
    private MagicVideoPlayer player;
    /**
     * Runs seekCallback off the UI thread; seekTo only queues messages to it.
     */
    private HandlerThread seekThread;
    private Handler seekHandler;

    private int displayType = 3;//0:裁剪 1:适应 2:自动 其他:拉伸
    private SizeChangedListener sizeChangedListener;

    private String dataSource;//配置的视频源地址
    /**
     * After loadDataSource, width and height are already swapped for 90 or 270 degree rotation, so
     * they describe the upright picture.
     */
    private int videoWidth, videoHeight, videoDegree;//获取到的视频高度和宽度
    @SuppressWarnings("FieldCanBeLocal")
    private int displayWidth, displayHeight;//视频的窗口展示宽度和高度
    /**
     * Taken from the first surface size callback while still zero and never reset afterwards.
     * Later size changes do not update them. The crop and fit layouts scale against these values.
     */
    private int maxWidth, maxHeight;//窗口可视区域的最大宽度和高度
    private long duration;//播放时长

    //1:初始 2:已准备 3:播放中 4:暂停 5:停止 6:定位中
    private int playState = 1;
    /**
     * Stored direction, read by PlayerInitTask and loop restarts. initPlayer's own parameter can
     * differ from it.
     */
    private boolean reverse = false;//是否为倒播
    private boolean looping = true;//是否循环
    private float volume = 1.0f;//视频音量
    private float musicVolume = 1.0f;
    private String musicPath;
    private long clipStart, clipEnd;//背景音乐裁剪首尾点
    private FilterEffectList filterEffectList = new FilterEffectList();//特效列表
    private int degree = 0;//播放器角度
    private TransitionCurve slowEffect;//慢动作效果
    private SpeedCurve repeatEffect;//重复曲线
    private String lookupFilter;//滤镜路径
    private ErrorListener errorListener;//错误监听
    private PlayListener playListener;
    private PlayerStateListener playerStateListener;
    /**
     * Passed to setFirstFramePause on every rebuild. The reverse and time-effect methods set it to
     * false before they rebuild.
     */
    private boolean autoPlay;
    private boolean localVideo;
    private List<RenderTask> renderTasks;

    /**
     * Reentrant, because PlayerInitTask already holds it when initPlayer locks it again.
     */
    private Lock lock = new ReentrantLock();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler mainHandler = new Handler();
    /**
     * Holds at most one pending init. Each surface callback cancels the previous task before
     * posting a new one, so a burst of callbacks leads to a single rebuild.
     */
    PlayerInitTask initTask;
    private Surface surface;

    public MagicPlayerView(Context context) {
        this(context, null);
    }

    public MagicPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupVideoView();
    }

    private void setupVideoView() {
        //Android 4.3及以下使用SurfaceView，否则使用TextureView
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            videoView = new SurfaceView(context);
        } else {
            videoView = new TextureView(context);
        }
        // Inside a LinearLayout subclass, LayoutParams means LinearLayout.LayoutParams, which is
        // what the layout methods later cast to.
        videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ((SurfaceView) videoView).getHolder().addCallback(surfaceCallback);
        } else {
            ((TextureView) videoView).setSurfaceTextureListener(surfaceTextureListener);
        }
        addView(videoView);

        seekThread = new HandlerThread("MagicSeekThread");
        seekThread.start();
        seekHandler = new Handler(seekThread.getLooper(), seekCallback);
    }

    /**
     * Reads size, duration and rotation synchronously through MediaInfo. For example, 1920x1080
     * with rotation 90 is stored as 1080x1920. If no surface exists yet, the player is built
     * later, when a surface callback runs PlayerInitTask.
     */
    public void loadDataSource(String dataSource, boolean autoPlay) {
        this.dataSource = dataSource;
        this.autoPlay = autoPlay;
        MediaInfo mediaInfo = new MediaInfo(dataSource, false);
        videoWidth = mediaInfo.getWidth();
        videoHeight = mediaInfo.getHeight();
        duration = mediaInfo.getDurationMs();
        videoDegree = mediaInfo.getRotation();
        //视频旋转90或270度时交换宽度和高度
        if (videoDegree == 90 || videoDegree == 270) {
            videoWidth = mediaInfo.getHeight();
            videoHeight = mediaInfo.getWidth();
        }
        if(surface != null) {
            initPlayer(reverse);
        }
        if(sizeChangedListener != null) {
            sizeChangedListener.onVideoSizeChanged(videoWidth, videoHeight);//通知尺寸有变化
        }
    }

    /**
     * Loads without autoPlay, so the next build passes false to setFirstFramePause.
     */
    public void setDataSource(final String dataSource) {
        loadDataSource(dataSource, false);
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
        // Replays the current video size at once when a video is already loaded, since videoWidth
        // stays zero until then.
        if(this.sizeChangedListener != null && videoWidth != 0) sizeChangedListener.onVideoSizeChanged(videoWidth, videoHeight);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoDegree() {
        return videoDegree;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setOnPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    public void setLooping(boolean isLooping) {
        this.looping = isLooping;
    }

    /**
     * The setters below all follow one pattern: store the value so the next initPlayer reapplies
     * it, and forward it to the live player if one exists.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if(this.player != null) this.player.setVolume(volume);
    }

    public void setMusicVolume(float volume) {
        this.musicVolume = volume;
        if(this.player != null) this.player.setMusicVolume(volume);
    }

    public void setDegree(int degree) {
        this.degree = degree;
        if(this.player != null) this.player.setRotation(degree);
    }

    public void setLocalVideo(boolean localVideo) {
        this.localVideo = localVideo;
        if(player != null) player.setMirrored(localVideo);
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Only stored. It takes effect through applyDisplayMode on the next initPlayer.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public long getDuration() {
        return duration;
    }

    public void setLookupFilter(String lookupFilter) {
        this.lookupFilter = lookupFilter;
        if(player != null) {
            player.setLookupFilter(lookupFilter);
        }
    }

    public void setMusic(String musicPath, long clipStart, long clipEnd) {
        this.musicPath = musicPath;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
        if(player != null) {
            player.setBgMusic(musicPath, clipStart, clipEnd);
        }
    }

    public void setOnErrorListener(ErrorListener erroListener) {
        this.errorListener = erroListener;
        if(player != null) {
            player.setErrorListener(this.errorListener);
        }
    }

    public void setOnPlayerStateListener(PlayerStateListener listener) {
        this.playerStateListener = listener;
        if(player != null) {
            player.setPlayerListener(this.playerStateListener);
        }
    }

    /**
     * Passes playAfterSeek 0, so the seek leaves playback paused, with state 4.
     */
    public void seekTo(long msec) {
        seekTo(msec, 0);
    }

    public void seekTo(long msec, int seekingMode) {
        seekTo(msec, 0, seekingMode);
    }

    /**
     * removeCallbacksAndMessages drops any seek still queued, so only the newest request runs. The
     * millisecond value is boxed into msg.obj, and seekCallback unboxes it as a long.
     */
    public void seekTo(long msec, int playAfterSeek, int seekingMode) {
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(null);
            Message message = seekHandler.obtainMessage();
            message.obj = msec;
            message.arg1 = playAfterSeek;
            message.arg2 = seekingMode;
            seekHandler.sendMessage(message);
        }
    }

    public boolean isPaused() {
        return playState == 4;
    }

    public boolean isPlaybackStarted() {
        return playState == 3;
    }

    public void refreshPlayer() {
        if(surface != null) {
            initPlayer(reverse);
        }
    }

    /**
     * Has no effect unless the state is prepared (2) or stopped (5). initPlayer already starts the
     * player and sets state 3 by itself.
     */
    public void startPlayback() {
        if(player != null && (playState == 2 || playState == 5)) {
            player.start();
            playState = 3;
        }
    }

    /**
     * The state becomes 4 even when no player exists. The same holds for resume and stop below.
     */
    public void pausePlayback() {
        if(player != null) {
            player.pause();
        }
        playState = 4;
    }

    public void resumePlayback() {
        if(player != null) {
            player.resume();
        }
        playState = 3;
    }

    public void stopPlayback() {
        if(player != null) {
            player.stop();
        }
        playState = 5;
    }

    /**
     * Pending seeks are dropped and the seek thread quit before the player is released. The thread
     * is never recreated, so seeking stays disabled after release.
     */
    public void release() {
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(null);
            seekHandler = null;
        }
        if (seekThread != null) {
            seekThread.quit();
            seekThread = null;
        }
        // State 6 means a seek has run on the seek thread without reaching a final state, so
        // decoding is stopped before release.
        if(playState == 6) {
            player.stopDecoding();
        }
        if(player != null) {
            player.release();
        }
        playState = 1;
    }

    /**
     * A normal player is rebuilt only when currently reversed and both a surface and a source
     * exist. Any stored slow or repeat effect is then cleared, both here and on the player.
     */
    public void exitReversePlayback() {
        // Clearing autoPlay makes the next initPlayer pass false to setFirstFramePause.
        autoPlay =false;
        if (reverse) {
            if(surface != null && dataSource != null) {
                initPlayer(false);
            }
            reverse = false;
        }
        repeatEffect = null;
        slowEffect = null;
        if(player != null) {
            player.clearTimeEffects();
        }
    }

    /**
     * Stored effects are cleared so that initPlayer does not replay them. reverse is set even when
     * no surface exists yet, so a later PlayerInitTask builds a reverse player. If a surface and
     * source do exist, initPlayer runs before the effect fields are cleared, so it still replays
     * any stored slow or repeat effect onto the new reverse player.
     */
    public void enterReversePlayback() {
        autoPlay = false;
        if (surface != null && dataSource != null) {
            initPlayer(true);
        }
        repeatEffect = null;
        slowEffect = null;
        reverse = true;
    }

    /**
     * Leaves reverse mode first. Storing a slow effect clears the stored repeat effect, so a later
     * rebuild replays at most one of the two.
     */
    public void setSlowEffect(TransitionCurve effect) {
        autoPlay = false;
        if (reverse) {
            if(surface != null && dataSource != null) {
                initPlayer(false);
            }
            reverse = false;
        }
        repeatEffect = null;
        slowEffect = effect;
        if(player != null) {
            player.setSlowEffect(effect);
        }
    }

    /**
     * Reads from the player, not from the stored field. With no player it returns null, which also
     * affects hasSpecialPlayback.
     */
    public TransitionCurve getSlowEffect() {
        if(player != null) return player.getSlowEffect();
        return null;
    }

    public void setRepeatEffect(SpeedCurve effect) {
        autoPlay = false;
        if (reverse) {
            if(surface != null && dataSource != null) {
                initPlayer(false);
            }
            reverse = false;
        }
        repeatEffect = effect;
        slowEffect = null;
        if(player != null) {
            player.setRepeatEffect(effect);
        }
    }

    public SpeedCurve getRepeatEffect() {
        if(player != null) return player.getRepeatEffect();
        return null;
    }

    /**
     * Synchronized on the view's monitor, separate from lock. An empty list is still stored but is
     * only pushed to the player when it has entries, matching the check in initPlayer.
     */
    public synchronized void setFilterEffectList(FilterEffectList effectList) {
        filterEffectList = effectList;
        if(player != null && effectList.effects.size() > 0) {
            player.setFilterEffectList(effectList);
        }
    }

    /**
     * A null list is treated like an empty one by hasFilterEffects and getFilterEffectList.
     */
    public synchronized void clearFilterEffects() {
        filterEffectList = null;
        if(player != null) player.clearFilterEffects();
    }

    /**
     * Applying a parameter also starts the player and marks the state as playing (3).
     */
    public synchronized void applyEffect(FilterEffectList.FilterEffect effect) {
        if(player != null) {
            player.setEffectParam(effect);
            player.start();
            playState = 3;
        }
    }

    public synchronized void clearEffect() {
        if(player != null) player.clearEffect();
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean hasSpecialPlayback() {
        return reverse || getSlowEffect() != null || getRepeatEffect() != null;
    }

    public boolean hasFilterEffects() {
        return filterEffectList != null && filterEffectList.effects.size() > 0;
    }

    public FilterEffectList getFilterEffectList() {
        // Returns null instead of an empty list.
        if(filterEffectList != null && filterEffectList.effects.size() > 0) return filterEffectList;
        return null;
    }

    public void setRenderTask(List<RenderTask> taskList) {
        this.renderTasks = taskList;
        if(player != null) player.setRenderTasks(taskList);
    }

    /**
     * Builds a fresh player of the requested direction, releasing the previous one, and replays
     * every stored setting onto it, so setters called before a player exists still take effect.
     * The parameter shadows the reverse field, which is left unchanged.
     */
    private void initPlayer(boolean reverse) {
        // Holds lock for the whole rebuild, so it does not overlap with surface changes made under
        // the same lock.
        lock.lock();
        try {
            Log.i("MagicPlayerView", "initPlayer with reverse:"+reverse);
            if(player != null) {
                player.release();
            }
            if(!reverse) {
                player = new MagicNormalPlayer();
            } else {
                player = new MagicReversePlayer();
            }
            // Runs before setDataSource. The crop and fit layouts push their size to the new
            // player, while stretch pushes it later from a posted runnable.
            applyDisplayMode();
            player.setDataSource(dataSource);
            player.setSurface(surface);
            player.setLookupFilter(lookupFilter);
            player.setVolume(volume);
            player.setMusicVolume(musicVolume);
            player.setErrorListener(errorListener);
            // The same completion listener is installed on both normal and reverse players, and
            // onComplete checks the stored reverse field to tell them apart.
            player.setCompletionListener(reversePlayerListener);
            player.setCallback(progressListener);
            player.setPlayerListener(playerStateListener);
            player.setRotation(degree);
            player.setMirrored(localVideo);
            player.setRenderTasks(renderTasks);
            if(filterEffectList != null && filterEffectList.effects.size() > 0) {
                player.setFilterEffectList(filterEffectList);
            }
            if(musicPath != null) {
                player.setBgMusic(musicPath, clipStart, clipEnd);
            }
            // autoPlay is what decides first-frame pause of the new player.
            player.setFirstFramePause(autoPlay);
            // Every setting above is applied before prepare, but the time effects below are
            // applied only after it.
            player.prepare();
            Log.i("MagicPlayerView", "player has prepared!");
            if(slowEffect != null) {
                player.setSlowEffect(slowEffect);
            }
            if(repeatEffect != null) {
                player.setRepeatEffect(repeatEffect);
            }
            // State 2 lasts only until start. Every rebuild, including loop restarts, ends in
            // state 3 and calls onPlayStart.
            playState = 2;
            player.start();
            Log.i("MagicPlayerView", "player is playing!");
            playState = 3;
            if(playListener != null) playListener.onPlayStart();
        } finally {
            lock.unlock();
        }
    }

    private void applyDisplayMode() {
        // Any value other than 0, 1 or 2, including the default 3, selects stretch.
        switch (displayType) {
            case 0://裁剪
                applyCenterCropLayout();
                break;
            case 1://适应
                applyCenterFitLayout();
                break;
            case 2://自动
                applyAutoLayout();
                break;
            default://拉伸
                applyStretchLayout();
                break;
        }
    }

    //将视频拉伸填充显示
    private void applyStretchLayout() {
        LayoutParams layoutParams = (LayoutParams)videoView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        videoView.setLayoutParams(layoutParams);
        // The view's measured size is read in a runnable handed to MainThreadPoster. That size
        // goes to setVideoSize when the runnable runs, not during this call.
        MainThreadPoster.post(() -> {
            displayWidth = videoView.getMeasuredWidth();
            displayHeight = videoView.getMeasuredHeight();
            player.setVideoSize(displayWidth, displayHeight);
            Logger.log("MagicPlayerView set Display Size to (%dX%d)", displayWidth, displayHeight);
        });
    }

    //视频保持高宽比不变，将视频窗口的短边撑满，长边超出部分进行裁剪
    private void applyCenterCropLayout() {
        LayoutParams layoutParams = (LayoutParams)videoView.getLayoutParams();
        // Example: a 1080x1920 window and a 1920x1080 video give factors 0.5625 and about 1.7778.
        // The else branch then gives width (int)(1.7778*1920) = 3413, height 1920, and leftMargin
        // -(3413-1080)/2 = -1166.
        float widthFactor = maxWidth / (float)videoWidth;
        float heightFactor = maxHeight / (float) videoHeight;
        int topMargin = 0;
        int leftMargin = 0;
        if(widthFactor == heightFactor) {//刚好等于，直接用最大
            layoutParams.width = maxWidth;
            layoutParams.height = maxHeight;
        } else if(widthFactor > heightFactor) {//高度不足，需要撑大高度
            int lastHeight = (int)(widthFactor * videoHeight);//撑大后的高度
            layoutParams.width = maxWidth;
            layoutParams.height = lastHeight;
            // A negative margin shifts the oversized view so that the overflow is split evenly on
            // both sides.
            topMargin = -(layoutParams.height - maxHeight)/2;//计算上边距或者上边框
        } else {
            int lastWidth = (int) (heightFactor * videoWidth);
            layoutParams.width = lastWidth;
            layoutParams.height = maxHeight;
            leftMargin = -(lastWidth - maxWidth)/2;
        }

        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        displayWidth = layoutParams.width;
        displayHeight = layoutParams.height;
        videoView.setLayoutParams(layoutParams);
        if(player != null) {
            player.setVideoSize(displayWidth, displayHeight);//切换显示参数
        }
    }

    //视频保持高宽比不变，将视频窗口的长边撑满，短边不足部分用黑边填充
    private void applyCenterFitLayout() {
        LayoutParams layoutParams = (LayoutParams)videoView.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        // Example: a 1920x1080 window and a 1080x1920 video give factors about 1.7778 and 0.5625.
        // The middle branch gives width (int)(0.5625*1080) = 607 and leftMargin (1920-607)/2 =
        // 656.
        float widthFactor = maxWidth / (float)videoWidth;
        float heightFactor = maxHeight / (float) videoHeight;
        if(widthFactor == heightFactor) {//刚好等于，直接用最大
            layoutParams.width = maxWidth;
            layoutParams.height = maxHeight;
        } else if(widthFactor > heightFactor) {//高度撑满，缩小宽度
            int lastWidth = (int) (heightFactor * videoWidth);
            layoutParams.width = lastWidth;
            if(layoutParams.width < maxWidth) {//缩减了宽度，计算左边距和右边框
                layoutParams.leftMargin = (maxWidth - layoutParams.width)/2;
            }
            layoutParams.height = maxHeight;
        } else {
            // Example: a 1080x1920 window and a 1920x1080 video give height (int)(0.5625*1080) =
            // 607. No top margin is set; vertical placement is left to Gravity.CENTER.
            int lastHeight = (int)(widthFactor * videoHeight);//缩放后的高度
            layoutParams.width = maxWidth;
            layoutParams.height = lastHeight;
        }
        layoutParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(layoutParams);
        displayWidth = layoutParams.width;
        displayHeight = layoutParams.height;
        if(player != null) {
            player.setVideoSize(displayWidth, displayHeight);//切换显示参数
        }
    }

    //自动适应，纵向视频用CenterCrop，横向视频用CenterFit
    private void applyAutoLayout() {
        // Square video takes the fit branch, where both factors are equal and the result fills the
        // window.
        if(videoHeight > videoWidth) {
            applyCenterCropLayout();
        } else {
            applyCenterFitLayout();
        }
    }

    /**
     * use is true from onSurfaceTextureAvailable, so a new texture always replaces the stored
     * surface. The lock covers only the field updates, and the init itself is posted to run later
     * on mainHandler.
     */
    private void bindSurfaceTexture(SurfaceTexture surfaceTexture, int width, int height, boolean use) {
        if(initTask != null) {
            mainHandler.removeCallbacks(initTask);
        }
        lock.lock();
        if(use || surface == null) {
            surface = new Surface(surfaceTexture);
        }
        if (maxWidth == 0) {
            maxWidth = width;
        }
        if (maxHeight == 0) {
            maxHeight = height;
        }
        lock.unlock();
        initTask = new PlayerInitTask();
        mainHandler.post(initTask);
    }

    private Handler.Callback seekCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Runs on seekThread. Negative positions are ignored, and the millisecond value
                // becomes microseconds: 1500 ms becomes 1500000.
                long msec = (long) msg.obj;
                int playAfterSeek = msg.arg1;
                int seekingMode = msg.arg2;
                if (player != null && msec >= 0) {
                    //只有当前为暂停状态, 录制器才需要start
                    if (isPaused()) {
                        player.resume();
                    }
                    //暂停解码线程
                    player.pause();
                    // Marks a seek in progress, which release checks for.
                    playState = 6;
                    if (seekingMode > 0) {
                        player.seekToWithMode(msec * 1000, seekingMode);
                    } else {
                        player.seekTo(msec * 1000);
                    }
                    // A positive playAfterSeek resumes playback. Zero leaves the player paused,
                    // with state 4.
                    if (playAfterSeek > 0) {
                        //restart recording and decoding
                        player.resume();
                        playState = 3;
                    } else {
                        playState = 4;
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("MagicPlayerView", "surfaceCreated holder:"+holder);
            lock.lock();
            try {
                surface = holder.getSurface();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("MagicPlayerView", "surfaceChanged holder:"+holder+", width:"+width+", height:"+height);
            if(initTask != null) {
                mainHandler.removeCallbacks(initTask);
            }
            lock.lock();
            if(surface == null) {
                surface = holder.getSurface();
            }
            if (maxWidth == 0) {
                maxWidth = width;
            }
            if (maxHeight == 0) {
                maxHeight = height;
            }
            lock.unlock();
            initTask = new PlayerInitTask();
            mainHandler.post(initTask);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("MagicPlayerView", "surfaceDestroyed holder:"+holder);
            lock.lock();
            try {
                stopPlayback();
                surface = null;
            } finally {
                lock.unlock();
            }
        }
    };

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i("MagicPlayerView", "onSurfaceTextureAvailable surfaceTexture:" + surfaceTexture + ", width:" + width + ", height:" + height);
            bindSurfaceTexture(surfaceTexture, width, height, true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i("MagicPlayerView", "onSurfaceTextureSizeChanged surfaceTexture:" + surfaceTexture + ", width:" + width + ", height:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.i("MagicPlayerView", "onSurfaceTextureDestroyed surfaceTexture:"+surfaceTexture);
            lock.lock();
            try {
                stopPlayback();
                surface = null;
            } finally {
                lock.unlock();
            }
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private MagicReversePlayer.CompletionListener reversePlayerListener = new MagicReversePlayer.CompletionListener() {
        // In reverse mode, looping is done by posting a rebuild of a fresh reverse player via
        // View.post. Without looping, the player is stopped and the state set to 5.
        private void restartLooping() {
            if (looping) {
                post(() -> {
                    if (surface != null) {
                        initPlayer(reverse);
                    }
                });
            } else {
                player.stop();
                playState = 5;
                if(playListener != null) playListener.onPlayPause();
            }
        }

        // In forward mode this listener acts only when looping is off: it pauses the player and
        // sets state 4.
        private void stopAtEnd() {
            if (!looping) {
                player.pause();
                playState = 4;
                if(playListener != null) playListener.onPlayPause();
            }
        }

        @Override
        public void onComplete() {
            if (reverse) {
                restartLooping();
            } else {
                stopAtEnd();
            }
        }
    };

    private MagicVideoPlayer.ProgressListener progressListener = new MagicVideoPlayer.ProgressListener() {
        @Override
        public void onProgress(double duration) {
            if(playListener != null) playListener.onProgress(duration);
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reports this view's own size on every layout pass, whether or not it changed.
        if(sizeChangedListener != null) sizeChangedListener.onLayoutSizeChanged(right-left, bottom-top);
    }

    private class PlayerInitTask implements Runnable {
        @Override
        public void run() {
            lock.lock();
            try {
                if (dataSource != null && surface != null) {
                    initPlayer(reverse);
                }
            } finally {
                lock.unlock();
            }
            initTask = null;
        }
    }

    public interface SizeChangedListener {
        /**
         * Receives the rotation-adjusted size from loadDataSource and setSizeChangedListener.
         */
        void onVideoSizeChanged(int width, int height);
        void onLayoutSizeChanged(int width, int height);
    }

    public interface PlayListener {
        void onPlayStart();
        void onProgress(double duration);
        /**
         * Called both when forward playback pauses at the end and when non-looping reverse
         * playback stops.
         */
        void onPlayPause();
    }

    public interface PlayerStateListener {
        void onPlaying();
        void onPaused();
        void onStopped();
    }
}
