/*
 * Presenter for the detail page's interaction area: it inflates the interaction layout and builds
 * the child holders that share it (likes, author, top-bar scrolling, more menu, topic tags, gift
 * senders, recreate helper). Each info load sets up either the record guide controller or a
 * bouncing record popup, and refreshes the comment and share counts and the owner's video count.
 * One click listener routes top bar, back, comment, share and recreate taps by view id. A sync
 * listener, registered in the constructor and removed in onDestroy, handles share, follow, like,
 * replay and reward events; the first four can swap the share icon for the default platform's icon
 * after 3 seconds.
 */
package com.calbenor.android.ui.ugc.videodetail.controls;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.manager.share.ShareHelper;
import com.calbenor.android.manager.share.SharePlatformResolver;
import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.android.ui.mainframe.guide.RecordGuideController;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.ld.presenter.BaseVideoPagePresenter;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LikeData;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.easing.Easings;

public class InteractionBarHolder extends BaseVideoPagePresenter {
    private View rootView;

    private TextView commentCountText;
    private TextView shareCountText;

    private VideoDetailRecyclerView recyclerView;

    private View shareIcon;
    private View shareLayoutActive;

    private LinearLayout recreateLayout;
    private View recordGuideView;

    private LikeHolder likeHolder;
    private DetailTopBarController scrollController;
    private VideoMoreMenu moreMenu;
    private AuthorInfoHolder authorHolder;
    private TopicTagHolder topicTagHolder;
    private RecordGuideController guideController;

    private VideoRecreateHelper recreateHelper;

    /**
     * Holds the delayed share-icon swap on the main looper; onDestroy removes all of its callbacks
     * so the swap cannot run after teardown.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private GiftSenderHolder interactionHolder;
    /**
     * Set when a share-icon swap is scheduled and never reset, so each holder schedules the swap
     * at most once.
     */
    private boolean shareAnimating = false;

    private ValueAnimator guideAnimator;

    private GiftSenderCallback callback;

    public InteractionBarHolder(VideoDetailFragment activity, GiftSenderCallback callback) {
        super(activity);
        this.callback = callback;
        // Must run before createComponents, because it inflates rootView and finds the views that
        // the child holders are given.
        bindListeners();
        createComponents();
        SyncManager.getInstance().register(this.syncListener,
                SyncEvent.SyncType.SHARE,
                SyncEvent.SyncType.FOLLOW,
                SyncEvent.SyncType.LIKE,
                SyncEvent.SyncType.REPLAY,
                SyncEvent.SyncType.REWARD_GO);
    }

    @Override
    protected void onInfoLoaded(MGMediaInfo mediaInfo, boolean firstLoad) {
        // The guide controller and the popup are exclusive: when the model enables the record
        // guide the popup is left alone, and otherwise the popup shows only if the config asks for
        // it and the owner lacks the verified flag.
        if (model.isRecordGuideEnabled()) {
            guideController.onMediaInfoChanged(mediaInfo);
        } else if (mediaInfo.getConfig().isShowRecordPopupGuide() && !UserBadges.hasVerifiedFlag(mediaInfo.getOwnerVip())) {
            recordGuideView.setVisibility(View.VISIBLE);
            recordGuideView.setOnClickListener(clickListener);
            // Moves the popup up 10 dp and back, 600 ms per leg, with no end; a later load or
            // onDestroy cancels it.
            if (guideAnimator != null) {
                guideAnimator.cancel();
            }
            guideAnimator = ObjectAnimator.ofFloat(recordGuideView, "translationY", 0.0F, -ScreenUtils.dpToPx(10.0F));
            guideAnimator.setRepeatMode(ValueAnimator.REVERSE);
            guideAnimator.setRepeatCount(ValueAnimator.INFINITE);
            guideAnimator.setDuration(600);
            guideAnimator.start();
        }
        recreateHelper.setMediaInfo(mediaInfo);
        refreshCounts();
        // The recreate entry shows only when media info and its video exist. The owner's video
        // count both picks the plural form and fills in the number.
        recreateLayout.setVisibility((getMediaInfo() == null || getMediaInfo().getVideo() == null) ? View.GONE : View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.detail_video_num)).setText(activity.getResources()
                .getQuantityString(R.plurals.videos, mediaInfo.getOwnerVideoNum(), mediaInfo.getOwnerVideoNum()));
    }

    @Override
    protected void onSyncInfo(MGMediaInfo mediaInfo) {
        refreshCounts();
    }

    @Override
    protected void onLikeStateChanged(LikeData data) {
        // A favorite value of 1 means favorited; any other value clears it.
        moreMenu.setFavorited(data.getFavorite() == 1);
    }

    /**
     * The list, count and share views come from the fragment through findViewByIdSafe, while the
     * guide and recreate views come from the freshly inflated layout. The top bar, back, comment
     * and share taps get debounced listeners; the recreate layout gets a plain one.
     */
    protected void bindListeners() {
        this.rootView = ViewUtils.inflate(activity, R.layout.video_detail_interaction_view);
        this.recyclerView = (VideoDetailRecyclerView) view.findViewByIdSafe(R.id.video_detail_recyclerview_id);
        this.shareCountText = (TextView) view.findViewByIdSafe(R.id.tv_share_count);
        this.commentCountText = (TextView) view.findViewByIdSafe(R.id.tv_video_comment);
        this.shareIcon = view.findViewByIdSafe(R.id.iv_video_share);
        this.shareLayoutActive = view.findViewByIdSafe(R.id.iv_share_layout_active);
        this.recordGuideView = rootView.findViewById(R.id.record_guide);
        this.recreateLayout = (LinearLayout) rootView.findViewById(R.id.recreate_layout);
        this.recreateLayout.setOnClickListener(clickListener);
        ViewUtils.setDebouncedOnClickById(view.getView(), R.id.rlTopBar, clickListener);
        ViewUtils.setDebouncedOnClickById(view.getView(), R.id.ivBack, clickListener);
        ViewUtils.setDebouncedOnClickById(view.getView(), R.id.comment_layout, clickListener);
        ViewUtils.setDebouncedOnClickById(view.getView(), R.id.share_layout, clickListener);
        this.guideController = new RecordGuideController((ViewGroup) rootView.findViewById(R.id.iv_video_recreate_right));
        this.guideController.attachFeedGuide();
        // canShowGuide is true without media info, or when the config does not ask for the popup
        // guide, which keeps the controller guide and the popup from showing together. Accepting
        // the guide runs the same dismissal as tapping the popup.
        this.guideController.setListener(new RecordGuideController.GuideCallback() {
            @Override
            public boolean canShowGuide() {
                return getMediaInfo() == null || !getMediaInfo().getConfig().isShowRecordPopupGuide();
            }

            @Override
            public void onGuideAccepted() {
                onRecordGuideDismiss();
            }
        });
    }

    @Override
    public void onPageHide() {
        // Page hide and turning invisible both restore the plain share icon, dropping any platform
        // icon shown earlier.
        shareLayoutActive.setVisibility(View.INVISIBLE);
        shareIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInvisible() {
        shareLayoutActive.setVisibility(View.INVISIBLE);
        shareIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Undoes what setup started: the child scroll listener, any pending share swap, the sync
        // registration and the endless guide animation.
        scrollController.removeScrollListener();
        uiHandler.removeCallbacksAndMessages(null);
        SyncManager.getInstance().unregister(this.syncListener,
                SyncEvent.SyncType.SHARE,
                SyncEvent.SyncType.FOLLOW,
                SyncEvent.SyncType.LIKE,
                SyncEvent.SyncType.REPLAY,
                SyncEvent.SyncType.REWARD_GO);
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }

    private void createComponents() {
        likeHolder = new LikeHolder(rootView, view);
        // DetailTopBarController registers its scroll listener here; onDestroy removes it through
        // removeScrollListener.
        scrollController = new DetailTopBarController(rootView, view);
        authorHolder = new AuthorInfoHolder(rootView, view);
        moreMenu = new VideoMoreMenu(view);
        topicTagHolder = new TopicTagHolder(rootView, view);
        recreateHelper = new VideoRecreateHelper(activity);
        interactionHolder = new GiftSenderHolder(rootView, view, callback);
    }

    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.rlTopBar:
                recyclerView.scrollToPosition(0);
                KeyboardUtils.hideKeyboardFromActivity(InteractionBarHolder.this.activity);
                break;

            case R.id.ivBack:
                // A back view that is not visible or is faded to alpha 0 is ignored, so tapping it
                // does not finish the activity.
                if (v.getVisibility() != View.VISIBLE || v.getAlpha() <= 0) {
                    return;
                }
                VideoDetailStatistics.getInstance(InteractionBarHolder.this.activity).reportBackButtonExit();
                KeyboardUtils.hideKeyboardFromActivity(InteractionBarHolder.this.activity);
                InteractionBarHolder.this.activity.finish();
                break;

            case R.id.comment_layout:
                VideoDetailStatistics.getInstance(InteractionBarHolder.this.activity).reportCommentEntry();
                if (callback != null) {
                    callback.onSidebarUpdate();
                }
                break;

            case R.id.share_layout:
                if (getMediaInfo() != null) {
                    VideoDetailStatistics.getInstance(InteractionBarHolder.this.activity).reportActiveShare();
                    ShareLauncher.shareMedia(activity, getMediaInfo());
                    // After the share sheet opens, any platform icon shown earlier is swapped back
                    // to the plain share icon.
                    shareLayoutActive.setVisibility(View.INVISIBLE);
                    shareIcon.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.recreate_layout:
            // The guide is dismissed and RECREATE_CLICK is posted before the support check, so
            // this happens even when recording is not supported. Each tap launches through a new
            // helper rather than the shared recreateHelper.
            case R.id.record_guide:
                onRecordGuideDismiss();
                VideoDetailStatistics.getInstance(InteractionBarHolder.this.activity).reportRecreatePlay();
                if (!UgcVideoHelper.isCacheSupported()) {
                    ToastUtils.showToastRes(R.string.record_camera_not_support);
                } else if (getMediaInfo() != null && getMediaInfo().getVideo() != null) {
                    VideoRecreateHelper helper = new VideoRecreateHelper(activity);
                    helper.setMediaInfo(getMediaInfo());
                    helper.launchRecord();
                }
                break;
        }
    };

    private void onRecordGuideDismiss() {
        recordGuideView.setVisibility(View.GONE);
        // Posts the current video id, or "" when no media info is loaded.
        SyncManager.getInstance().post(SyncEvent.SyncType.RECREATE_CLICK, getMediaInfo() == null ? "" : getMediaInfo().getId());
    }

    public View getRootView() {
        return rootView;
    }

    public View getPanelView() {
        return likeHolder.getLikesPanel();
    }

    private void refreshCounts() {
        if (getMediaInfo() != null) {
            this.commentCountText.setText(UgcVideoHelper.formatCount(getMediaInfo().getCommentCount()));
            this.shareCountText.setText(UgcVideoHelper.formatCount(getMediaInfo().getShareCount()));
        }
    }

    /**
     * Forwards the point to the like holder as a double-tap like at those coordinates.
     */
    public void onDrag(final float x, final float y) {
        likeHolder.onDoubleTapLike(x, y);
    }

    private SyncManager.SyncListener syncListener = event -> {
        onSyncEvent(event);
    };

    /**
     * REWARD_GO opens the reward dialog. The other four types start the gift-sender guide
     * animation and, if the share icon is showing, no swap was scheduled before and the event is
     * for this video, schedule the swap 3 s later. If no default platform resolves by then,
     * nothing changes and the flag stays set.
     */
    private void onSyncEvent(final SyncEvent event) {
        switch (event.getType()) {
            case REWARD_GO:
                interactionHolder.showRewardDialog();
                break;
            case SHARE:
            case FOLLOW:
            case LIKE:
            case REPLAY:
                interactionHolder.startGuideAnimation();
                if (shareIcon.getVisibility() == View.VISIBLE
                        && !shareAnimating
                        && getMediaInfo() != null
                        && getMediaInfo().getId().equals(event.getVideoId())) {
                    shareAnimating = true;
                    uiHandler.postDelayed(() -> {
                        ShareHelper.PlatformType platformType = SharePlatformResolver.resolveDefaultPlatform(activity, ShareHelper.ShareType.VIDEO);
                        if (platformType != null) {
                            VideoDetailStatistics.getInstance(activity).reportShare(getMediaInfo(), event);

                            shareIcon.setVisibility(View.INVISIBLE);
                            shareLayoutActive.setVisibility(View.VISIBLE);
                            ImageView shareView = (ImageView) shareLayoutActive.findViewById(R.id.iv_share_layout_active);
                            shareView.setImageResource(platformType.icon);
                            // Scales the platform icon from 0 to 1 with the animator's default
                            // duration.
                            ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
                            animator.setInterpolator(Easings.create(3));
                            animator.addUpdateListener(animation -> {
                                float scale = (float) animation.getAnimatedValue();
                                shareView.setScaleX(scale);
                                shareView.setScaleY(scale);
                            });
                            animator.start();
                        }
                    }, 3000);
                }
                break;
        }
    }

    /**
     * The value reaches updateBottomBarOffset as its root height argument, through
     * updateBottomBarFor.
     */
    public void forwardScroll(int recyclerScrollDelta) {
        scrollController.updateBottomBarFor(recyclerScrollDelta);
    }
}
