/*
 * Binds a half-screen-width video card in the feed: it sizes the card from the video's aspect
 * ratio, then loads the cover, avatar, title, tags, VIP badge and share button. Mock cards only
 * get sizing and reset placeholders and ask the scroll checker to run. A tap opens the video
 * detail page, but first it warms the player with a remote play URL when no local copy exists. If
 * the feed data is over a day old, the tap refreshes the page instead. A one-time auto-play is
 * posted from onShow and cancelled in onHide. Unbind passes the last cover and avatar URLs to the
 * view-tag helper.
 */
package com.calbenor.android.ui.ugc.detail;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.android.player.PlayerHost;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.ugc.feed.FeedCardUtils;
import com.calbenor.android.ui.ugc.feed2.ScrollMockChecker;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.manager.LogSender;
import com.calbenor.base.analytics.manager.PerformanceManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.card.CardHolder;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.manager.ShowLimiter;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.VideoUri;
import com.calbenor.base.net.ImageRequest;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageLoadManager;
import com.calbenor.base.util.image.ImageUrlBuilder;

public class FeedVideoCard extends BasePresenter {

    private ImageView videoImage;
    private ImageView coverImage;
    private ImageView authorImage;
    private ImageView pictureTipImage;
    /**
     * Actual card width and last computed image height; both feed the cover request size, and
     * cardHeight also detects when the layout must be reapplied.
     */
    private int cardWidth;
    private int cardHeight;

    private ImageView vipIcon;

    private TextView titleText;

    private View shareLayout;

    /**
     * Holds the URL most recently requested for this view; the load observer compares against it,
     * and onUnbind passes it to the view-tag helper.
     */
    private String coverUrl;
    private String authorUrl;
    /**
     * The last height given to the list item's layout params, kept so they are replaced only when
     * it changes.
     */
    private int lastLayoutHeight;

    @Override
    protected void onBindModel(EntityWrapper model) {
        // initViews resets views reused from a previous item. updateLayout must run before
        // bindData because bindCover sizes its request with cardWidth and cardHeight.
        initViews();
        updateLayout();
        reportPerformance();
        if (!model.getCustomInfo().isMock()) {
            bindData();
        } else {
            ScrollMockChecker.requestCheck();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Mock cards are flagged to keep a fixed background while shown; onHide clears the flag.
        if (getModel().getCustomInfo().isMock()) {
            getModel().getCustomInfo().setFixedBgClrByMock(true);
        }

        final boolean needPlay = getModel().getVideoDetail() != null && getModel().getVideoDetail().autoPlay == 1;
        // The guide setting is cleared before posting, so only the first eligible card shown after
        // the setting is turned on auto-plays, 500 ms later.
        if (needPlay && AppSettings.isGuideFeedPlay()) {
            AppSettings.setGuideFeedPlay(false);
            AppContext.getMainHandler().postDelayed(autoPlayRunnable, 500);
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        getModel().getCustomInfo().setFixedBgClrByMock(false);
        // The same Runnable instance posted in onShow is removed here, so a card hidden within the
        // delay never auto-plays.
        AppContext.getMainHandler().removeCallbacks(autoPlayRunnable);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        ViewTags.bindImageUrl(videoImage, coverUrl);
        ViewTags.bindImageUrl(authorImage, authorUrl);
    }


    private void initViews() {
        videoImage = getView().findViewById(R.id.iv_video);
        pictureTipImage = getView().findViewById(R.id.iv_picture_tip);

        shareLayout = getView().findViewById(R.id.layout_share);

        coverImage = getView().findViewById(R.id.iv_video_cover);
        authorImage = getView().findViewById(R.id.iv_author);

        titleText = getView().findViewById(R.id.tv_video_title);

        vipIcon = getView().findViewById(R.id.iv_vip);

        // Every field the bind fills is reset first, because the item view may still show the
        // previous item's cover, title, badge or share button.
        authorImage.setImageResource(R.drawable.home_user_header_default);
        coverUrl = "";
        authorUrl = "";
        titleText.setText("");
        coverImage.setVisibility(View.GONE);
        shareLayout.setVisibility(View.INVISIBLE);
        pictureTipImage.setVisibility(View.GONE);
        vipIcon.setVisibility(View.GONE);

        getView().setBackgroundColor(FeedCardUtils.getCardBgColor(getModel()));
        // Removes any click handler from a previous item; only non-mock binds install a new one in
        // bindClicks.
        getView().setOnClickListener(null);
    }

    private void updateLayout() {
        ConstraintLayout container = (ConstraintLayout) getView();
        // Half the screen width minus 3 dp. For example, a 1080 px screen at 3 px per dp gives 540
        // - 9 = 531 px.
        int cardWidth = ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(3f);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);

        this.cardWidth = cardWidth;
        float ratio = FeedCardUtils.getDisplayAspectRatio(getModel());
        int cardHeight;

        // With ratio ≤ 1 the image height is width * ratio (531 * 0.75 gives 398). A taller ratio
        // is capped at 9:5: (int) (531 * 9 / 5) = 955. In that case the local cardWidth is then
        // set to 955 for the item-height step below.
        if (ratio <= 1f) {
            cardHeight = (int) (cardWidth * ratio);
            constraintSet.constrainHeight(R.id.iv_video, (int) (cardWidth * ratio));
        } else {
            cardHeight = (int) (cardWidth * 9f / 5f);
            constraintSet.constrainHeight(R.id.iv_video, cardHeight);
            cardWidth = cardHeight;
        }

        // The constraints and the item height are touched only when the computed height differs
        // from the last bind, which avoids relayout when a recycled view gets a same-shaped item.
        if (this.cardHeight != cardHeight) {
            this.cardHeight = cardHeight;
            constraintSet.applyTo(container);

            // the item view of the list also needs the new height
            if (lastLayoutHeight != cardWidth) {
                lastLayoutHeight = cardWidth;
                // The item height comes from the local cardWidth: the card width when ratio ≤ 1,
                // the capped height otherwise. Fresh RecyclerView params drop any margins the old
                // ones carried.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, cardWidth);
                getView().setLayoutParams(layoutParams);
                getView().requestLayout();
            }
        }
    }

    private void bindData() {
        // bindTitle runs before showDebugPosition, which prepends to whatever title text is
        // already set.
        bindTitle();
        //处理图文、视频卡片，显示不同标签
        bindVideoTypeTag();
        bindCover();
        bindVip();
        //分享按钮的显示与隐藏
        bindShareVisibility();

        bindClicks();
        bindLogAction();

        showDebugPosition();
    }

    private void bindVip() {
        if (getModel().getUserDetail() != null) {
            UserBadges.showVipBadge(vipIcon, getModel().getUserDetail().vipExtend, true);
        }
    }

    private void bindTitle() {
        if (getModel().getBaseDetail() != null) {
            titleText.setText(getModel().getBaseDetail().title);
        }
    }

    private void bindVideoTypeTag() {
        if (getModel().getBaseDetail() != null) {
            if (getModel().getBaseDetail().videoType == 1) {
                //图文视频
                pictureTipImage.setVisibility(View.VISIBLE);
            } else {
                //正常视频
                pictureTipImage.setVisibility(View.GONE);
            }
        }
    }

    //是否显示分享按钮
    private void bindShareVisibility() {
        // 朋友列表只有本人视频才有分享按钮
        if (getModel().getTemplateType().equals("FOLLOW_FEED") && getModel().getUserDetail() != null
                && String.valueOf(getModel().getUserDetail().uid).equals(ServiceRegistry.getUserManager().getUid())) {
            // Shown only for FOLLOW_FEED cards whose author uid equals the signed-in uid. The
            // signed-in uid is compared as a string.
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the share button's space, so the layout does not
            // shift between cards.
            shareLayout.setVisibility(View.INVISIBLE);
        }
    }

    private String buildCoverUrl() {
        // A positive fixed width from online config is used only while image detection is off;
        // otherwise the URL comes from the generic cover builder with argument 2.
        final int fixedWidth = OnlineConfig.getFixedImgWidth();
        return fixedWidth > 0 && !ImageRequest.isDetectEnabled()
                ? ImageUrlBuilder.buildCoverUrlForWidth(getModel().getBaseDetail(), fixedWidth)
                : ImageUrlBuilder.buildCoverUrl(getModel().getBaseDetail(), 2);
    }

    private void bindCover() {
        // Three cases: with no cover URL nothing is loaded, so the video image keeps whatever it
        // already showed. An http URL gets a sized, transitioned request. Any other URL is bound
        // directly and the cover overlay is shown at once.
        if (getModel().getBaseDetail() == null || getModel().getBaseDetail().imageCover == null
                || getModel().getBaseDetail().imageCover.url == null) {
            // no cover to bind
        } else if (getModel().getBaseDetail().imageCover.url.startsWith("http")) {
            coverUrl = buildCoverUrl();
            ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                    .view(videoImage)
                    .uri(coverUrl)
                    .unableTransform(false)
                    .tag("Cover_Pos=" + getModel().getPosition())
                    .defaultResource(0)
                    .type(1)
                    .noCache(false)
                    .transition(true)
                    .width(cardWidth)
                    .height(cardHeight)
                    .observer(new ImageBinder.BindObserverAdapter() {
                        @Override
                        public void onStart(String url) {
                            // Marks the picture as loaded for exposure logging when the load
                            // starts, not when it finishes.
                            getModel().getExposureInfo().setPicloaded(true);
                            FeedLogUtils.collectLaunchPage(url);

                            // A start callback for a URL other than the one now in coverUrl, such
                            // as one from an earlier bind of this reused view, leaves the cover
                            // and background alone.
                            if (url.equals(coverUrl)) {
                                coverImage.setVisibility(View.VISIBLE);
                                // Only covers no taller than wide tint the card background with
                                // the cover's average hue; taller covers keep the color set in
                                // initViews.
                                if (FeedCardUtils.getCoverAspectRatio(getModel()) <= 1f) {
                                    getView().setBackgroundColor(FeedCardUtils.getAverageHueColor(getModel()));
                                }
                            }
                        }
                    })
                    .build());
        } else {
            coverImage.setVisibility(View.VISIBLE);
            coverUrl = getModel().getBaseDetail().imageCover.url;
            ImageBinder.bindUrl(videoImage, coverUrl);
        }
        // The avatar is bound in all three cover cases, including when there is no cover.
        authorUrl = FeedCardUtils.getAvatarIconUrl(getModel());
        ImageBinder.bindUrl(authorImage, authorUrl);
    }

    private void bindClicks() {
        // Both handlers are debounced, so rapid repeated taps trigger the action once.
        ViewUtils.setDebouncedClickListener(shareLayout, v -> {
            ShareLauncher.shareMedia(getView().getContext(), buildMediaInfo());
            FeedLogUtils.logActiveShare(getModel());
        });

        ViewUtils.setDebouncedClickListener(getView(), v -> {
            // Order on a card tap: hide the share guide, log, record the item as shown, then open
            // it.
            dismissShareGuide();
            FeedLogUtils.logFeedExposure(getModel());
            ShowLimiter.recordShown(getModel().getBaseDetail().id);
            play(false);
        });
    }

    private void bindLogAction() {
        // Stored on the model and run later by the exposure logic; it reads getModel() when it
        // runs, not when it is assigned.
        getModel().getExposureInfo().logAction = () -> FeedLogUtils.logFeedClick(getModel());
    }

    /**
     * A single instance is kept in a field so removeCallbacks in onHide can match the one posted
     * in onShow.
     */
    private final Runnable autoPlayRunnable = () -> play(true);

    private void play(boolean fromAutoPlay) {
        // Stale data is not played: the page is refreshed and a toast is shown instead.
        if (isFeedExpired()) {
            showTimeoutMessage();
            ToastUtils.showToast("Feed video time out, need refresh");
        } else {
            ImageLoadManager.getInstance().preloadAll();

            MGMediaInfo mediaInfo = buildMediaInfo();
            mediaInfo.getConfig().setFromAutoPlay(fromAutoPlay);

            if (getModel().getVideoDetail() != null) {
                // When no local copy of the video exists, the chosen remote URI is opened in the
                // player host before the detail page is launched. Nothing is opened if no URI can
                // be selected.
                if (UgcVideoHelper.getLocalVideo(mediaInfo.getVideo().getPlayUrls()) == null) {
                    VideoUri selectedVideoUri = UgcVideoHelper.selectVideoUri(mediaInfo.getVideo().getPlayUrls());
                    if (selectedVideoUri != null) {
                        ServiceRegistry.getService(PlayerHost.class).openSource(AppContext.getAppContext(), selectedVideoUri.getUrl());
                    }
                }
                // The record popup guide is requested only when cardMarkType is 1; ViewCountCard
                // resets it to 0 on a RECREATE_CLICK sync event.
                mediaInfo.getConfig().setShowRecordPopupGuide(getModel().getVideoDetail().cardMarkType == 1);
            }

            NavigationUtils.openVideoDetailByMedia(getView().getContext(), mediaInfo, null);
        }
    }

    /**
     * 时间超过一天的卡片，会提示刷新
     */
    private boolean isFeedExpired() {
        Entity entity = getModel().getEntity();
        // && binds tighter than ||. A null entity counts as expired; requestTs 0 never expires;
        // otherwise the card expires once the current time passes requestTs plus 86,400,000 ms (1
        // * 24 * 3600 * 1000, which fits in an int).
        return entity == null || entity.requestTs > 0
                && System.currentTimeMillis() > entity.requestTs + (1 * 24 * 3600 * 1000);
    }

    private void showTimeoutMessage() {
        // Either the holder or its page may be absent, in which case nothing is refreshed.
        CardHolder holder = getHolder();
        if (holder != null) {
            FeedPage page = holder.getPage();
            if (page != null) {
                page.refresh(true, "play url time out");
            }
        }
    }

    /**
     * 播放按钮点击后，把新手引导消掉
     */
    private void dismissShareGuide() {
        // The guide view is optional in the layout; it is hidden and the model flag cleared only
        // when both exist.
        if (getView().findViewById(R.id.view_feed_share) != null && getModel().getCustomInfo().isShowGuide()) {
            ViewUtils.setVisibilityById(getView(), R.id.view_feed_share, View.GONE);
            getModel().getCustomInfo().setShowGuide(false);
        }
    }

    private void reportPerformance() {
        // Adds the main-page init event only for the card at position 0, and only while the log
        // sender is disabled.
        if (getModel().getPosition() == 0) {
            LogSender sender = LogSender.getInstance();
            if (!sender.isEnabled()) {
                PerformanceManager.INSTANCE.addEvent("main_page_init",
                        "main_text", null);
            }
        }
    }

    private void showDebugPosition() {
        if (AppContext.isDebug()) {
            String title = (String) titleText.getText();
            // In debug builds the first line becomes "Pos=<position>", above the title bound
            // earlier.
            title = "Pos=" + getModel().getPosition() + "\n" + title;
            titleText.setText(title);
        }
    }

    private MGMediaInfo buildMediaInfo() {
        MGMediaInfo mediaInfo = new MGMediaInfo(getModel().getEntity());
        mediaInfo.setRecoid(getModel().getCustomInfo().getRecoid());
        mediaInfo.setFixedOwnerCover(authorUrl);
        // Dislike is offered only for UGC_FEED cards. The card rectangle is taken from the view's
        // current position, so it reflects where the card is at tap or share time.
        mediaInfo.getConfig().setShowDislike(getModel().getTemplateType().equals("UGC_FEED"));
        mediaInfo.getConfig().setCardRect(FeedCardUtils.toRect(getView()));
        return mediaInfo;
    }
}
