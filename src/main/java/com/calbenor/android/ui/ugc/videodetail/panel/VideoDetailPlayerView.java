/*
 * Hosts the video player for the video-detail page, driving it from the page model's media info
 * and load state, from list attach and scroll events and from page lifecycle calls. Play requests
 * go through a single main-thread playTask that checks canPlay before the player core is fetched
 * or created, attached to the touch layout and started or resumed. A cover image, later swapped
 * for a captured frame, sits over the player and fades out once playback reports start. Layout
 * tasks size the player area from the cover's aspect ratio, adding a duet card above it when the
 * video is dueted. Player callbacks drive the loading bar, error display, mission progress and
 * replay sync.
 */
package com.calbenor.android.ui.ugc.videodetail.panel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.android.guide.LayoutTransitionHelper;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.player.PlayerHost;
import com.calbenor.android.player.engine.VideoPlayer;
import com.calbenor.android.player.core.MediaPlayerCore;
import com.calbenor.android.player.core.PlayerCallbackAdapter;
import com.calbenor.android.player.statistic.PlayStatistic;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentListAdapter;
import com.calbenor.android.ui.ugc.videodetail.Scenes;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailActivity;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.ld.VideoPageModel;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LoadState;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;
import com.calbenor.android.ui.widgets.TouchInteractionLayout;
import com.calbenor.android.ui.widgets.VideoLoadingBar;
import com.calbenor.android.wallet.mission.database.MissionDbWriter;
import com.calbenor.android.wallet.mission.sync.MissionDialogs;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.common.ActivityState;
import com.calbenor.base.model.mission.RealMission;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.VideoUri;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageLoadManager;
import com.calbenor.base.widget.easing.Easings;

import java.util.HashMap;

public class VideoDetailPlayerView implements PlayerPanelContract {

    private VideoDetailActivity activity;
    private VideoDetailFragment fragment;
    private VideoPageModel pageModel;

    private FrameLayout container;
    private TouchInteractionLayout touchLayout;

    private ImageView coverView;
    private VideoLoadingBar loadingBar;

    private MGMediaInfo mediaInfo;
    private MediaPlayerCore player;

    private DuetPkPanel duetHelper;

    private Scenes scenes;
    private Handler handler;

    private Bitmap lastFrame;
    private com.nineoldandroids.animation.ValueAnimator coverAnimator;
    private VideoUri videoUri;
    private boolean started = false;
    private SwipeListener listener;
    private ScrollWatcher scrollWatcher;
    private boolean loadFailed = false;

    public VideoDetailPlayerView(VideoDetailFragment fragment, Scenes scenes) {
        this.activity = (VideoDetailActivity) fragment.getActivity();
        this.fragment = fragment;
        this.handler = new Handler(Looper.getMainLooper());
        this.scenes = scenes;
        pageModel = ViewModelProviders.of(fragment).get(VideoPageModel.class);

        initViews();
        observeModel();
    }

    /**
     * The first media info, before the model reports loaded, binds everything including the cover;
     * later updates only rebind the duet panel, layout and statistics, then request play. Only a
     * VIDEO load failure whose count equals 10003 blocks playback.
     */
    private void observeModel() {
        pageModel.observeMediaInfo(fragment, mediaInfo -> {
            if (!pageModel.isLoaded()) {
                bindMediaInfo(mediaInfo);
            } else {
                updateMediaInfo(mediaInfo);
                schedulePlay();
            }
        });

        pageModel.observeLoadState(fragment, loadPagerState -> {
            LoadState.LoadStateItem videoItem = loadPagerState.getStates().get(LoadState.Type.VIDEO);
            if (videoItem.getState() == LoadState.State.FAIL) {
                if (10003 == videoItem.getCount()) {
                    markLoadFailed();
                }
            }
        });

        fragment.addLifecycle(this);
    }

    @SuppressLint("InflateParams")
    public void initViews() {
        container = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.video_detail_play_view, null);
        touchLayout = container.findViewById(R.id.video_container);
        touchLayout.setEventListener(touchListener);
        coverView = container.findViewById(R.id.video_cover);
        loadingBar = fragment.findViewByIdSafe(R.id.loading);

        VideoDetailRecyclerView recyclerView = fragment.findViewByIdSafe(R.id.video_detail_recyclerview_id);
        scrollWatcher = new ScrollWatcher(recyclerView);
        recyclerView.getAdapter().addAttachListener(scrollListener);
        duetHelper = new DuetPkPanel(activity, touchLayout);
        scheduleResize();
    }

    /**
     * The scrolling flag is true only while adapter position 0 is attached, so canPlay and
     * interceptTouch act only when that row is on screen. Detaching it pauses playback and
     * restores the cover.
     */
    private CommentListAdapter.ViewAttachListener scrollListener = new CommentListAdapter.ViewAttachListener() {
        @Override
        public void onViewAttached(int position) {
            if (activity == null) {
                return;
            }
            if (position == 0) {
                scrollWatcher.setScrolling(true);
            }
        }

        @Override
        public void onViewDetached(int position) {
            if (activity == null) {
                return;
            }
            if (position == 0) {
                scrollWatcher.setScrolling(false);
            }
        }
    };

    /**
     * Combines the attach flag with scroll gestures: a scroll only counts when one onScrolled step
     * moves at least the touch slop, and only a counted scroll that settles to idle re-checks
     * playback.
     */
    private class ScrollWatcher {
        boolean scrolling;

        void setScrolling(boolean scrolling) {
            this.scrolling = scrolling;
            if (!scrolling) {
                suspend();
                resetCoverAlpha();
            }
        }


        ScrollWatcher(RecyclerView listView) {
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scrolled = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                    if (state == RecyclerView.SCROLL_STATE_IDLE) {
                        if (scrolled) {
                            onScrollSettled();
                        }
                        scrolled = false;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (activity == null) {
                        return;
                    }

                    if (Math.abs(dy) >= ViewConfiguration.get(activity).getScaledTouchSlop()) {
                        scrolled = true;
                    }
                }
            });
        }


        /**
         * After a counted scroll settles, playback is requested if position 0 is attached and
         * nothing is playing; otherwise any pending play request is dropped.
         */
        private void onScrollSettled() {
            if (scrolling) {
                if (player == null || !player.isPlaying()) {
                    handler.post(playTask);
                }
            } else {
                handler.removeCallbacks(playTask);
            }
        }
    }


    private int coverWidth = 0;
    private int coverHeight = 0;
    private boolean fullscreen = false;

    /**
     * The loading bar appears only if a second passes without hideLoading; hideLoading removes
     * every pending copy, so repeated progress calls never leave a stale show behind.
     */
    private Runnable showLoadingTask = () -> loadingBar.setVisibility(View.VISIBLE);

    private void showLoadingDelayed() {
        handler.postDelayed(showLoadingTask, 1000);
    }

    private void hideLoading() {
        handler.removeCallbacks(showLoadingTask);
        loadingBar.setVisibility(View.GONE);
    }


    private TouchInteractionLayout.TouchListener touchListener = new TouchInteractionLayout.TouchListener() {
        @Override
        public void onTouchMove(float percent, float velocity) {
            if (listener != null) {
                listener.onSwipeMove(percent, velocity);
            }
        }
    };

    /**
     * releaseCount lives as long as this view and is never reset, so its first-release and
     * second-release branches each run at most once; onPrepared also feeds this counter.
     */
    private PlayerCallbackAdapter playerCallback = new PlayerCallbackAdapter() {
        int releaseCount = 0;

        @Override
        public void onPlayerStart() {
            showLoadingDelayed();
        }

        @Override
        public void onPlayerPause() {
            hideLoading();
        }

        @Override
        public void onPlayerStop() {
            // Marks playback as started, which enables onResume fades and frame capture; the frame
            // is grabbed 100 ms later, after the first frame has rendered.
            VideoDetailStatistics.PlayPageStats.reportVideoReady(mediaInfo.getHostCardType());
            VideoDetailStatistics.PlayRenderStats.reportRenderEnd(mediaInfo);
            started = true;
            if (coverView != null && player != null) {
                fadeOutCover();
                VideoDetailStatistics.reportDnsResolution(player.getVPath());
                AppContext.postToMainDelayed(() -> {
                    captureLastFrame();
                }, 100);
            }
        }

        @Override
        public void onProgress(int progress) {
            showLoadingDelayed();
        }

        @Override
        public void onResume() {
            if (!started) {
                return;
            }
            fadeOutCover();
        }

        @Override
        public void onPrepared(VideoPlayer videoPlayer) {
            onRelease();
        }

        // Returning true consumes the error; the player is destroyed, so the next play request
        // gets or creates a core again.
        @Override
        public boolean onError(VideoPlayer mp, int what, int extra, Throwable throwable) {
            View errorView = activity.findViewById(R.id.play_error);
            errorView.setVisibility(View.VISIBLE);
            releaseMediaPlayer();
            ToastUtils.showToastRes(R.string.player_play_error);
            hideLoading();
            return true;
        }

        @Override
        public void onRelease() {
            releaseCount++;
            // First release: record consume progress and, if the play-exit guide flag is set and
            // the list is scrolled to the top, run the layout transition once and clear the flag.
            if (releaseCount == 1) {
                MissionDbWriter.recordProgress(ServiceRegistry.getUserManager().getMageId(), "consume", book -> {
                    RealMission mission = (RealMission) ServiceRegistry.getMissionManager().getMission(book);
                    if (null != mission) {
                        MissionDialogs.showCollectPic(activity, mission.getCurrent(), mission.getTotal());
                    }
                });
                ViewGroup container = activity.findViewById(R.id.main_view);
                RecyclerView mRecyclerView = activity.findViewById(R.id.video_detail_recyclerview_id);
                if (AppSettings.isGuidePlayExit() && !mRecyclerView.canScrollVertically(-1)) {
                    LayoutTransitionHelper.apply(container, null);
                    AppSettings.setGuidePlayExit(false);
                }
            }

            // Second release posts a REPLAY sync for this video, if media info is bound.
            if (releaseCount == 2) {
                if (mediaInfo != null) {
                    SyncManager.getInstance().post(SyncEvent.SyncType.REPLAY, mediaInfo.getId());
                }
            }
        }
    };

    /**
     * One shared Runnable, so removeCallbacks(playTask) in suspend, releasePlayer and
     * onScrollSettled cancels every pending play request.
     */
    private Runnable playTask = this::playIfVisible;


    // 绑定信息
    public void bindMediaInfo(MGMediaInfo mediaInfo) {

        this.mediaInfo = mediaInfo;

        // 如果不是全屏
        if (!this.fullscreen) {
            this.coverWidth = mediaInfo.getCoverWidth();
            this.coverHeight = mediaInfo.getCoverHeight();
        }

        if (mediaInfo != null) {
            showCoverImage();
            scheduleDuetLayout();
            updateStatistic();
            duetHelper.bind(mediaInfo);
            schedulePlay();
        }
    }

    /**
     * Tries the FEED cover, then MERGED, and binds the first one whose bytes are already cached.
     * When neither is cached, the MERGED URL is loaded only in feed-data mode; otherwise the cover
     * is left unchanged.
     */
    private void showCoverImage() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(mediaInfo.getCoverDefColor());
        String[] keys = {"FEED", "MERGED"};
        byte[] coverBytes = null;
        for (String key : keys) {
            String url = mediaInfo.getCovers().get(key);
            if (CollectionUtils.isEmpty(mediaInfo.getCovers().get(key))) {
                continue;
            }
            coverBytes = ImageLoadManager.getInstance().getCachedBytes(url);
            if (coverBytes != null) {
                break;
            }
        }

        if (coverBytes != null) {
            ImageBinder.bindBytes(coverView, coverBytes);
        } else {
            if (mediaInfo != null && mediaInfo.getConfig().isFeedDataMode()) {
                ImageBinder.bindUrl(coverView, mediaInfo.getCovers().get("MERGED"));
            }
        }
    }

    /**
     * 更新媒体信息
     */
    public void updateMediaInfo(MGMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;


        // Unlike bindMediaInfo, the cover image is left alone here, so a frame already shown stays
        // visible.
        if (!this.fullscreen) {
            this.coverWidth = mediaInfo.getCoverWidth();
            this.coverHeight = mediaInfo.getCoverHeight();
        }
        duetHelper.bind(mediaInfo);
        scheduleDuetLayout();
        updateStatistic();
    }

    public void schedulePlay() {
        if (handler != null) {
            handler.post(playTask);
        }
    }

    public void schedulePlayDelayed() {
        if (handler != null) {
            handler.postDelayed(playTask, 100);
        }
    }

    /**
     * 暂停播放
     */
    public void suspend() {
        // Also cancels any cover fade and sets alpha back to 1, so the cover hides the stopped
        // player; pausePlayback calls stop() on the core.
        if (handler != null) {
            resetCoverAlpha();
            handler.removeCallbacks(playTask);
            pausePlayback();
        }
    }

    /**
     * Pauses first and then releases; release cancels queued plays, destroys the core, restores
     * the cover and hides loading, but only when media info is bound.
     */
    public void stopAll() {
        pausePlayback();
        releasePlayer();
    }


    @Override
    public View getView() {
        return container;
    }


    /**
     * 重置封面透明度
     */
    private void resetCoverAlpha() {
        // Cancelling nulls coverAnimator through its listener, and alpha 1 lets the next
        // fadeOutCover run.
        if (coverAnimator != null && coverAnimator.isRunning()) {
            coverAnimator.cancel();
        }
        coverView.setAlpha(1.0f);
    }

    /**
     * 淡出封面图片
     */
    private void fadeOutCover() {
        // Runs only from full opacity, so a fade already running or finished is not restarted; 400
        // ms from 1 to 0.
        if (coverView.getAlpha() == 1.0f) {
            coverAnimator = com.nineoldandroids.animation.ValueAnimator.ofFloat(1.0f, 0.0f);
            coverAnimator.setInterpolator(Easings.create(6));
            coverAnimator.addUpdateListener(animation -> {
                float ratio = ((float) animation.getAnimatedValue());
                com.nineoldandroids.view.ViewHelper.setAlpha(coverView, ratio);
            });
            coverAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    coverAnimator = null;
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    coverAnimator = null;
                }
            });
            coverAnimator.setDuration(400);
            coverAnimator.start();
        }
    }

    private void scheduleResize() {
        handler.removeCallbacks(layoutTask);
        handler.post(layoutTask);
    }

    private void scheduleDuetLayout() {
        // Cancels a pending full-screen resize so the duet layout wins; each call posts a new
        // lambda, so earlier duet layouts still queued also run.
        handler.removeCallbacks(layoutTask);
        handler.post(() -> layoutForDuet());
    }

    private Runnable layoutTask = () -> resizeCover();

    /**
     * Height is the screen height or the minimum player height, whichever is larger; the listener
     * is told the height one loop later, after layout has been requested.
     */
    private void resizeCover() {
        int expectedHeight = Math.max(ScreenUtils.getScreenHeight(), activity.getResources().getDimensionPixelSize(R.dimen.video_detail_player_min_h));
        ViewGroup.LayoutParams touchLayoutParams = touchLayout.getLayoutParams();
        ViewGroup.LayoutParams coverLayoutParams = coverView.getLayoutParams();
        if (touchLayoutParams != null) {
            touchLayoutParams.height = expectedHeight;
            touchLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        if (coverLayoutParams != null) {
            coverLayoutParams.height = expectedHeight;
            coverLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        touchLayout.requestLayout();
        coverView.requestLayout();

        handler.post(() -> {
            if (listener != null && touchLayoutParams != null) {
                listener.onSwipeStateChanged(touchLayoutParams.height);
            }
        });
    }

    /**
     * Bails out until all three views have layout params. Player height follows computePlayerSize;
     * e.g. pkHeight 200, playHeight 1920 and min 600 give a container of max(2120, 600) = 2120.
     */
    private void layoutForDuet() {
        if (mediaInfo == null) {
            return;
        }
        int playMinHeight = activity.getResources().getDimensionPixelSize(R.dimen.video_detail_player_min_h);
        int pkHeight = activity.getResources().getDimensionPixelSize(R.dimen.video_detail_duet_pk_card_height);
        FrameLayout.LayoutParams touchLayoutParams = (FrameLayout.LayoutParams) touchLayout.getLayoutParams();
        ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
        FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        if (touchLayoutParams == null || containerLayoutParams == null || coverLayoutParams == null) {
            return;
        }
        Pair<Integer, Integer> size = computePlayerSize();
        int playHeight = size.second;
        touchLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        touchLayoutParams.height = playHeight;
        coverLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        coverLayoutParams.height = playHeight;

        if (mediaInfo.getVideo() != null && mediaInfo.getVideo().isDueted()) {
            // pk
            duetHelper.initViews();
            touchLayoutParams.topMargin = pkHeight;
            touchLayoutParams.gravity = Gravity.TOP;

            coverLayoutParams.topMargin = pkHeight;
            coverLayoutParams.gravity = Gravity.TOP;

            // The panel is detached from any current parent first because addView fails for a view
            // that already has one; index 0 draws it beneath the player and cover.
            View pkView = duetHelper.getRootView();
            if (pkView.getParent() != null) {
                ((ViewGroup) pkView.getParent()).removeView(pkView);
            }
            container.addView(pkView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            containerLayoutParams.height = Math.max(pkHeight + playHeight, playMinHeight);
            VideoDetailStatistics.getInstance(activity).reportDuetEntryShowOnce(fragment, mediaInfo);
        } else {
            // E.g. a 1280x720 cover on a 1080 px wide screen gives playHeight 607; with a 600 px
            // minimum the container is 607 and the player is centred.
            containerLayoutParams.height = Math.max(playHeight, playMinHeight);
            touchLayoutParams.gravity = Gravity.CENTER;
            coverLayoutParams.gravity = Gravity.CENTER;
        }
        touchLayout.requestLayout();
        coverView.requestLayout();
        container.requestLayout();
        handler.post(() -> {
            if (listener != null) {
                listener.onSwipeStateChanged(containerLayoutParams.height);
            }
        });

    }

    /**
     * Width is the screen width and height keeps the cover's ratio: a 720x1280 cover on a 1080 px
     * screen gives 1080x1920.
     */
    private Pair<Integer, Integer> computePlayerSize() {
        int defaultWidth = ScreenUtils.getScreenWidth();
        int defaultHeight = (int) ((((float) coverHeight) / coverWidth) * defaultWidth);
        return new Pair<>(defaultWidth, defaultHeight);
    }

    /**
     * Play is posted 100 ms later rather than immediately.
     */
    @Override
    public void onPageShow() {
        if (player != null) {
            player.setVisibility(View.VISIBLE);
        }
        schedulePlayDelayed();
    }

    @Override
    public void onPageHide() {
        if (player != null) {
            player.setVisibility(View.INVISIBLE);
        }
        // The frame is captured before suspend stops the core, so the cover shows the frame where
        // playback stopped.
        captureLastFrame();
        suspend();
    }

    private void captureLastFrame() {
        // Without a started player there is no rendered frame worth keeping.
        if (player == null || !started) {
            return;
        }
        Bitmap frame = player.getCurrentFrame();
        if (frame != null) {
            // The previous capture is recycled only when a new frame exists.
            clearLastFrame();
            lastFrame = frame;
            coverView.setImageBitmap(lastFrame);
        }
    }

    @Override
    public void onVisible() {
        schedulePlay();
    }

    @Override
    public void onInvisible() {
        suspend();
        stopAll();
    }

    @Override
    public void resumePlayer() {
        startPlayer();
    }


    @Override
    public void onDestroy() {
        stopAll();
        MissionDialogs.dismiss();
        AppSettings.setGuidePlayExit(false);
        clearLastFrame();
    }

    private void clearLastFrame() {
        if (lastFrame != null) {
            // The bitmap is detached from the cover before recycle, since a recycled bitmap cannot
            // be drawn.
            coverView.setImageBitmap(null);
            lastFrame.recycle();
            lastFrame = null;
        }
    }


    /**
     * Prepares but does not start playback; playIfVisible starts it afterwards from the core's
     * state. A missing play URL shows the file-deleted toast and leaves player null.
     */
    private void startPlayer() {

        if (mediaInfo == null || touchLayout == null || activity == null || activity.isFinishing()) {
            return;
        }
        started = false;
        videoUri = pickPlayUrl();
        if (videoUri == null) {
            ToastUtils.showToastRes(R.string.player_file_deleted);
            return;
        }

        // Reuses the host's existing core when there is one; the video path is set only on a newly
        // created core.
        player = ServiceRegistry.getService(PlayerHost.class).getCore();
        if (player == null) {
            player = ServiceRegistry.getService(PlayerHost.class).createCore(AppContext.getAppContext());
            player.setVideoPath(videoUri.getUrl());
        }
        player.setClickable(false);
        // Clears the touch layout so only this core's view is attached, sized by
        // computePlayerSize, muted and looping.
        touchLayout.removeAllViews();
        Pair<Integer, Integer> size = computePlayerSize();
        player.attachToParent(touchLayout, size.first, size.second);
        player.setMuted(true);
        player.setLooping(true);
        player.setMediaPlayerCallback(playerCallback);
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
        });
        updateStatistic();
    }

    /**
     * A local copy of the video wins over a selected network URL.
     */
    private VideoUri pickPlayUrl() {
        HashMap<String, VideoUri> urls = mediaInfo.getVideo().getPlayUrls();
        VideoUri uri = UgcVideoHelper.getLocalVideo(urls);
        if (uri != null) {
            return uri;
        }
        return UgcVideoHelper.selectVideoUri(urls);
    }

    private void startPlayback() {
        if (player != null && mediaInfo != null) {
            player.start();
            player.onResume();
        }
    }

    private void resumePlayback() {
        // Only resumes when the core reports state 4, the paused state handled in playIfVisible.
        if (player != null && player.getCurrState() == 4) {
            player.onResume();
        }
    }

    private void pausePlayback() {
        if (player != null && mediaInfo != null) {
            player.stop();
        }
    }

    /**
     * All four must hold: activity resumed, fragment visible, position 0 attached and no load
     * failure recorded.
     */
    private boolean canPlay() {
        return activity.getActivityState() == ActivityState.RESUME && fragment.isVisibleNow() && scrollWatcher.scrolling && !loadFailed;
    }

    private void playIfVisible() {
        if (!canPlay()) {
            return;
        }
        if (activity == null || mediaInfo == null) {
            return;
        }

        // Creates the core lazily here, so every play path goes through canPlay first.
        if (player == null) {
            startPlayer();
        }
        if (player != null) {
            switch (player.getCurrState()) {
                // 空闲
                case 0:
                    startPlayback();
                    break;
                // 暂停
                case 4:
                    resumePlayback();
                    break;
            }
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(playTask);
        if (player != null && mediaInfo != null) {
            releaseMediaPlayer();
            if (coverView != null) {
                com.nineoldandroids.view.ViewHelper.setAlpha(coverView, 1.0f);
            }
            hideLoading();
        }
    }


    /**
     * Callback is cleared after destroy and the field nulled, so later callbacks and calls see no
     * player.
     */
    private void releaseMediaPlayer() {
        if (player != null) {
            player.onDestroy();
            player.setMediaPlayerCallback(null);
            player = null;
        }
    }

    @Override
    public boolean interceptTouch(MotionEvent event) {
        if (event == null) {
            return false;
        }
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + container.getWidth(), location[1] + container.getHeight());
        // Claims the touch only while position 0 is attached and the point lies inside the
        // container's on-screen bounds.
        return scrollWatcher.scrolling && rect.contains((int) event.getRawX(), (int) event.getY());
    }

    /**
     * loadFailed is never cleared here, so playback stays blocked for the rest of this view's
     * life.
     */
    public void markLoadFailed() {
        loadFailed = true;
        suspend();
    }

    /**
     * No-op until a core exists. Without media info, the scene's single-detail video id is used
     * with an empty title.
     */
    private void updateStatistic() {
        if (player != null) {
            PlayStatistic statistic = player.getPlayStatistic();
            if (mediaInfo == null) {
                statistic.setVideoIds(scenes.getSingleDetailModeUGCVideoId(), "");
            } else {
                statistic.setVideoIds(mediaInfo.getId(), mediaInfo.getTitle());
            }
            statistic.addParams(VideoDetailStatistics.buildParams(mediaInfo, scenes.getSingleDetailModeUGCVideoId(), videoUri));
        }
    }

    @Override
    public void setEventListener(SwipeListener listener) {
        this.listener = listener;
    }
}
