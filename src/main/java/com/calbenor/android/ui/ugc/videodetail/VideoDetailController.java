/*
 * Builds and wires the content of one detail page: a media view model, a player panel chosen by
 * media type, an interaction bar, a comment list that uses both as headers, and an optional
 * horizontal fling detector. The constructor runs its setup steps in a fixed order because later
 * steps read fields set by earlier ones. Player swipe events are forwarded to the bottom bar, gift
 * events go to the comment presenter, and media info changes from the view model update statistics
 * and the refer, and can reopen the page with a different player.
 */
package com.calbenor.android.ui.ugc.videodetail;

import android.arch.lifecycle.ViewModelProviders;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentListAdapter;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.ui.ugc.videodetail.comment.CommentPresenter;
import com.calbenor.android.ui.ugc.videodetail.controls.GiftSenderCallback;
import com.calbenor.android.ui.ugc.videodetail.controls.InteractionBarHolder;
import com.calbenor.android.ui.ugc.videodetail.ld.VideoPageModel;
import com.calbenor.android.ui.ugc.videodetail.panel.ErrorPageController;
import com.calbenor.android.ui.ugc.videodetail.panel.PlayerPanelContract;
import com.calbenor.android.ui.ugc.videodetail.panel.SwipeListener;
import com.calbenor.android.ui.ugc.videodetail.panel.VideoDetailPlayerView;
import com.calbenor.android.ui.ugc.videodetail.panel.VideoPlayerPanel;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

public class VideoDetailController implements SwipeListener {
    private VideoDetailActivity activity;
    private PlayerPanelContract playerController;
    private InteractionBarHolder bottomBar;
    private ErrorPageController commentDelegate;
    private CommentPresenter giftPanel;
    private VideoPageModel pageModel;
    private VideoDetailFragment fragment;
    private GestureDetector gestureDetector;

    /**
     * Bridges the interaction bar to the comment presenter: a sidebar update scrolls the list to
     * its target and a sent gift is handed on to be posted.
     */
    private GiftSenderCallback giftListener = new GiftSenderCallback() {
        @Override
        public void onSidebarUpdate() {
            giftPanel.scrollToTarget();
        }

        @Override
        public void onPanelClosed() {
        }

        @Override
        public void onGiftSent(Gift gift) {
            if (giftPanel != null) {
                giftPanel.sendGift(gift);
            }
        }
    };

    /**
     * Order matters: the page model must exist before the gesture setup reads it, and the player
     * and bottom bar must exist before the comment list adds their views as headers.
     */
    VideoDetailController(VideoDetailFragment fragment, Scenes scene, MGMediaInfo mediaInfo) {
        this.fragment = fragment;
        this.activity = (VideoDetailActivity) fragment.getActivity();
        bindPageModel(mediaInfo, scene);
        setupMediaPlayer(mediaInfo, scene);
        setupCommentList();
        setupGesture();
        reportWatch(mediaInfo, scene);
    }

    private void bindPageModel(MGMediaInfo mediaInfo, Scenes scene) {
        // ViewModelProviders returns the same VideoPageModel instance for this fragment on each
        // call, so currentInfo() reads the same model stored here.
        pageModel = ViewModelProviders.of(fragment).get(VideoPageModel.class);
        pageModel.init(mediaInfo, scene);
        pageModel.observeMediaInfo(fragment, info -> onInfoChanged(info));
    }

    private void setupMediaPlayer(MGMediaInfo mediaInfo, Scenes scene) {
        giftPanel = new CommentPresenter(fragment);
        // The scene's media type is only a fallback; when media info is present, it decides. For
        // example, info with a null video gives type 1 and the picture panel, even if the scene
        // said 0.
        int mediaType = scene.getMediaType();
        if (mediaInfo != null) {
            mediaType = mediaInfo.getVideo() == null ? 1 : 0;
        }
        switch (mediaType) {
            case 0:  //video
                playerController = new VideoDetailPlayerView(fragment, scene);
                break;
            case 1:  //pics
                playerController = new VideoPlayerPanel(fragment, scene);
                break;
            default:
                // Only types 0 and 1 are accepted, so a scene with any other type and no media
                // info fails at construction.
                throw new IllegalArgumentException("MEDIA_TYPE_NOT_SUPPORTED");
        }
        commentDelegate = new ErrorPageController(fragment);
        playerController.setEventListener(this);
        // The bottom bar is created last because setupCommentList attaches its root view to the
        // player view and adds its panel view as a list header.
        bottomBar = new InteractionBarHolder(fragment, giftListener);
    }

    private void reportWatch(MGMediaInfo mediaInfo, Scenes scene) {
        String ugcId = null;
        // In single-detail mode the id comes from the scene, otherwise from the media info. For
        // example, with the scene default of single mode and an id "42", "42" is loaded even when
        // media info is null.
        if (!scene.isSingleDetailMode()) {
            if (mediaInfo != null) {
                ugcId = mediaInfo.getId();
            }
        } else {
            ugcId = scene.getSingleDetailModeUGCVideoId();
        }
        // With an empty id nothing is loaded or synced; with an id, the detail is requested and a
        // WATCH sync event is posted.
        if (!TextUtils.isEmpty(ugcId)) {
            String recoid = mediaInfo == null ? "" : mediaInfo.getRecoid();
            boolean fromAutoPlay = mediaInfo != null && mediaInfo.getConfig().isFromAutoPlay();
            pageModel.loadVideoDetail(ugcId, recoid, fromAutoPlay);
            SyncManager.getInstance().post(SyncEvent.SyncType.WATCH, ugcId);
        }
    }

    private void setupGesture() {
        MGMediaInfo mediaInfo = currentInfo();
        // The fling detector is created only when there is no info or the info is not in feed-data
        // mode; otherwise it stays null and dispatchTouch ignores every event.
        if (mediaInfo == null || !mediaInfo.getConfig().isFeedDataMode()) {
            gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (ViewUtils.isFastClick()) {
                        return false;
                    }
                    // Flings are ignored while a swipe-back drag is active, and also when the
                    // player panel does not claim the gesture's first event.
                    if (!SwipeBackManager.getInstance().getSwipeBackLayout(activity).isSwipeBackActive()) {
                        if (!playerController.interceptTouch(e1)) {
                            return false;
                        }
                        // Only clearly horizontal flings count: for vx = -2000 and vy = 1000, 2000
                        // > 1500 passes, and the negative vx marks a leftward fling, which must
                        // also beat the system minimum fling velocity.
                        if (Math.abs(velocityX) > 1.5 * Math.abs(velocityY)) {
                            boolean isNextGesture = velocityX < 0;
                            if (isNextGesture && Math.abs(velocityX) > ViewConfiguration.get(activity).getScaledMinimumFlingVelocity()) {
                                //滑动显示下一个的行为
                                openNextVideo();
                            }
                        }
                    }
                    // Every path returns false, so the detector never reports the fling as
                    // consumed.
                    return false;
                }
            });
        }
    }

    private void setupCommentList() {
        VideoDetailRecyclerView recyclerView = (VideoDetailRecyclerView) fragment.findViewByIdSafe(R.id.video_detail_recyclerview_id);
        CommentListAdapter adapter = recyclerView.getAdapter();
        // Item animations are turned off for the comment list.
        recyclerView.setItemAnimator(null);
        ViewGroup playerContextView = (ViewGroup) playerController.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.BOTTOM;
        // The bottom bar's root is overlaid on the player view at full size with bottom gravity;
        // the player view and the bar's panel then become the list's first two headers.
        playerContextView.addView((ViewGroup) bottomBar.getRootView(), lp);
        adapter.addHeaderView(playerContextView);
        adapter.addHeaderView(bottomBar.getPanelView());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSwipeMove(float dx, float dy) {
        if (bottomBar != null) {
            bottomBar.onDrag(dx, dy);
        }
    }

    /**
     * Opens the media owner's user page with the refer source taken from the info. Nothing happens
     * when info is missing or the config marks the user as having navigated back.
     */
    public void openNextVideo() {
        MGMediaInfo videoDetailInfo = currentInfo();
        if (videoDetailInfo != null && !videoDetailInfo.getConfig().isUserNavBack()) {
            VideoDetailStatistics.getInstance(activity).reportSlidePlay();
            String reference = UgcVideoHelper.getReferSource(videoDetailInfo);
            NavigationUtils.openUserInfoById(activity, videoDetailInfo.getOwnerId(), reference);
        }
    }

    @Override
    public void onSwipeStateChanged(int swipeState) {
        if (bottomBar != null) {
            bottomBar.forwardScroll(swipeState);
        }
    }

    private MGMediaInfo currentInfo() {
        // Reads the current info from the view model rather than the constructor argument, so it
        // reflects any later update pushed through observeMediaInfo.
        return ViewModelProviders.of(fragment).get(VideoPageModel.class).getMediaInfo();
    }

    public void dispatchTouch(MotionEvent ev) {
        if (gestureDetector != null) {
            if (ev != null) {
                gestureDetector.onTouchEvent(ev);
            }
        }
    }

    public void resumePlayer() {
        playerController.resumePlayer();
    }

    private void onInfoChanged(MGMediaInfo mediaInfo) {
        if (fragment.isVisibleNow()) {
            // The statistics singleton gets the new info only while this fragment is visible, so
            // an off-screen pager page does not overwrite the visible page's stats target.
            VideoDetailStatistics.getInstance(activity).setMediaInfo(mediaInfo);
        }
        if (pageModel.getScenes() != null && mediaInfo != null) {
            // The scene's refer is copied onto each new info's config.
            mediaInfo.getConfig().setRefer(pageModel.getScenes().getRefer());
        }
        // Opened by id, an album post got the video player; the page opens again with its info,
        // which picks the album player, and this one closes.
        if (mediaInfo != null && mediaInfo.getVideo() == null && playerController instanceof VideoDetailPlayerView) {
            NavigationUtils.openVideoDetailByMedia(activity, mediaInfo, pageModel.getScenes().getTargetCommentId());
            activity.finish();
        }
    }

    /**
     * Only the page model is released; the player and bar objects are left to the fragment's view
     * teardown.
     */
    public void release() {
        pageModel.release();
    }
}
