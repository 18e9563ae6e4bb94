/*
 * Binds a video card on a user page. On bind it sizes the card, shows the upload review state,
 * loads the cover, fills in the like or view count and title, and wires click and exposure
 * reporting. A DetailSyncHandler wraps the bound entity and, between onShow and onHide, pushes
 * sync-event changes back through refreshStats. Clicking a card whose upload has not succeeded
 * only shows a toast; a succeeded card opens the video detail page. Click and show events share
 * one parameter builder and one card-type rule.
 */
package com.calbenor.android.ui.ugc.userinfo.presenter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.record.bridge.upload.bean.UploadUrlBean;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.feed.FeedCardUtils;
import com.calbenor.android.ui.ugc.userinfo.helper.DetailSyncHandler;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.BaseDetail;
import com.calbenor.base.basefragment.model.detail.UserDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.HashMap;
import java.util.Map;

public class VideoCardHolder extends BasePresenter {

    private View rootView;
    /**
     * Redraws the counts whenever the sync handler changes the shared detail; it relies on
     * rootView having been set in onBindModel.
     */
    private DetailSyncHandler.Callback detailListener = () -> refreshStats();
    private DetailSyncHandler ownerHelper;
    private ImageView coverView;
    private String coverUrl;

    @Override
    protected void onBindModel(EntityWrapper entity) {
        rootView = getView();
        // A new handler is made on each bind, and onShow registers it, so onBindModel must run
        // before onShow.
        ownerHelper = new DetailSyncHandler(entity, detailListener);
        applyCardHeight();
        initUnderReview();

        BaseDetail videoDetail = entity.getBaseDetail();
        if (videoDetail != null) {
            loadCover(entity, videoDetail);
            // videoType 1 marks a picture post; getMediaType maps the same value to "picture".
            ViewUtils.setVisibilityById(rootView, R.id.iv_album, videoDetail.videoType == 1 ? View.VISIBLE : View.GONE);
        }
        refreshStats();

        ViewUtils.setOnClickById(rootView, R.id.rl_root, v -> {
            // Any status other than 1, including a missing detail, counts as not yet viewable; the
            // click is still reported.
            if (entity.getBaseDetail() == null || entity.getBaseDetail().getUploadStatus() != 1) {
                ToastUtils.showToastRes(R.string.ugc_video_reviewing_click_tips);
                reportClick(entity);
            } else {
                MGMediaInfo mediaInfo = new MGMediaInfo(entity.getEntity());
                UserDetail userDetail = entity.getUserDetail();
                // Asks the player for back-to-user navigation only when the card owner's uid
                // equals the stored current uid.
                mediaInfo.getConfig().setUserNavBack(userDetail != null && UserBadges.getCurrentUid().equals(String.valueOf(userDetail.uid)));
                mediaInfo.getConfig().setCardRect(FeedCardUtils.toRect(getView()));
                // Video-list card types open at this card's position, along with the list data
                // from the hosting activity. The cast requires the view's context to be an
                // Activity.
                if (UgcVideoHelper.isVideoCardType(getModel().getReportType())) {
                    NavigationUtils.openVideoDetailAtPosition(getView().getContext(), mediaInfo,
                                                              getModel().getPosition(),
                                                              UgcVideoHelper.getVideoItemData((Activity) getView().getContext()));
                } else {
                    NavigationUtils.openVideoDetailByMedia(rootView.getContext(), mediaInfo, null);
                }

                reportClick(entity);
            }
        });
        // The exposure system calls this action later to send the show event; nothing is reported
        // at bind time.
        entity.getExposureInfo().logAction = () -> reportShow(entity);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        ViewTags.bindImageUrl(coverView, coverUrl);
    }

    private void initUnderReview() {
        View underReviewLayout = rootView.findViewById(R.id.under_review_layout);
        ImageView underReviewImg = (ImageView) rootView.findViewById(R.id.under_review_img);
        TextView underReviewText = (TextView) rootView.findViewById(R.id.under_review_text);
        TextView underReviewRetry = (TextView) rootView.findViewById(R.id.under_review_retry_text);
        // The retry button is wired on every bind but is only visible for status -1.
        underReviewRetry.setOnClickListener((view) -> {
            RequestParams params = new RequestParams();
            params.putParam("clientid", AppSettings.getClientId());
            // Retry takes two steps: fetch the upload URL, then send the retry to that URL's scheme
            // and authority. Its path is dropped.
            HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/settings/v1/ugc_upload"), params, new ResponseCallback<UploadUrlBean>() {
                @Override
                public void onSuccess(UploadUrlBean uploadUrlBean) {
                    Uri uri = Uri.parse(uploadUrlBean.getData());
                    RequestParams param = new RequestParams();
                    param.putParam("videoId", getModel().getBaseDetail().id);
                    HttpClient.requestCommonAsync(buildRetryUrl(uri.getScheme() + "://" + uri.getEncodedAuthority()), param, null);
                }
            });
        });
        // Upload status: -1 failed, 0 under review, 1 succeeded
        switch (getModel().getBaseDetail() == null ? 1 : getModel().getBaseDetail().getUploadStatus()) {
            case 0: {
                underReviewLayout.setVisibility(View.VISIBLE);
                underReviewText.setText(R.string.ugc_video_reviewing);
                underReviewImg.setImageResource(R.drawable.ugc_video_under_review_ic);
                underReviewRetry.setVisibility(View.GONE);
                break;
            }
            case -1: {
                underReviewLayout.setVisibility(View.VISIBLE);
                underReviewText.setText(R.string.ugc_video_review_fail);
                underReviewImg.setImageResource(R.drawable.ugc_video_under_review_fail_ic);
                underReviewRetry.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                underReviewLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    private String buildRetryUrl(String ip) {
        return ip + "/upload/v2/ugc_upload/retry";
    }

    private void loadCover(EntityWrapper entity, BaseDetail videoDetail) {
        coverView = (ImageView) rootView.findViewById(R.id.iv_video_cover);
        GradientDrawable placeHolder = new GradientDrawable();
        placeHolder.setColor(rootView.getContext().getResources()
                                     .getColor(UgcVideoHelper.getCoverColor(entity.getPosition())));
        // Kept in a field because onUnbind passes it to ViewTags together with the cover view.
        coverUrl = ImageUrlBuilder.buildCoverUrl(videoDetail, 3);
        ImageBinder.dispatchRequest(
                ImageBinder.BindRequest.builder()
                        .view(coverView)
                        .uri(coverUrl)
                        .type(1)
                        .defaultDrawable(placeHolder)
                        .observer(new ImageBinder.BindObserverAdapter() {
                            @Override
                            public void onStart(String url) {
                                // Marks the picture as loaded for exposure as soon as loading
                                // starts, not when it finishes.
                                entity.getExposureInfo().setPicloaded(true);
                            }
                        })
                        .build());
    }

    /**
     * Does nothing unless the model has both a video detail and a user detail, so a card without
     * an owner keeps whatever title and count its views already held.
     */
    private void refreshStats() {
        ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_video_views);
        if (getModel() != null && getModel().getBaseDetail() != null && getModel().getUserDetail() != null) {
            // Like mode shows likes instead of views. LIKE_VIDEO cards always use the black like
            // icon; other like-mode cards turn red when the detail's like flag is set.
            if (isLikeMode()) {
                if (getModel().getReportType().equals("LIKE_VIDEO")) {
                    iconView.setImageResource(R.drawable.icon_rank_like_black);
                } else {
                    iconView.setImageResource(getModel().getBaseDetail().like ? R.drawable.icon_rank_like_red
                            : R.drawable.icon_rank_like_black);
                }
                ViewUtils.setTextById(rootView, R.id.tv_video_views, UgcVideoHelper.formatCount(getModel().getBaseDetail().getLikeCount()));
            } else {
                iconView.setImageResource(R.drawable.ugc_icon_views);
                ViewUtils.setTextById(rootView, R.id.tv_video_views, UgcVideoHelper.formatCount(getModel().getBaseDetail().getVvCount()));
            }
            ViewUtils.setTextById(rootView, R.id.tv_video_title, getModel().getBaseDetail().getTitle());
        }
    }

    /**
     * True for favorite and liked-video lists, and for any card whose owner is not the logged-in
     * user, so only one's own uploads outside those lists show view counts. getUserDetail must be
     * non-null here; refreshStats checks this first.
     */
    private boolean isLikeMode() {
        return getModel().getReportType().equals("FAVORITE_FEED")
                || getModel().getReportType().equals("LIKE_VIDEO")
                || (!UserBadges.isCurrentUid(String.valueOf(getModel().getUserDetail().uid)));
    }


    private void applyCardHeight() {
        // Cover height is 4:3 of a third of the screen width
        int height = (int) (ScreenUtils.getScreenWidth() / 3 * 1.3333334F);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Replaces the root's layout params with plain ViewGroup params, so any margins or
        // parent-specific fields are dropped.
        rootView.setLayoutParams(lp);
    }

    private void reportClick(EntityWrapper entity) {
        if (entity == null) {
            return;
        }
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord(getMediaType(entity));
        event.setModuleAndRecord(getCardType(entity));
        Map<String, String> map = buildReportParams(entity);
        event.addArgs(map);
        AnalyticsReporter.reportTask(event);
    }

    /**
     * LIKE_VIDEO overrides everything else. Otherwise, cards without an owner and the logged-in
     * user's own cards are "create", and the rest are "content".
     */
    private String getCardType(EntityWrapper entity) {
        String tag = "content";
        if (entity.getUserDetail() == null
                || UserBadges.isCurrentUid(String.valueOf(entity.getUserDetail().uid))) {
            tag = "create";
        }
        if (entity.getReportType().equals("LIKE_VIDEO")) {
            tag = "like";
        }
        return tag;
    }

    private void reportShow(EntityWrapper entity) {
        if (entity == null) {
            return;
        }
        ShowEvent event = new ShowEvent();
        event.setAction(getMediaType(entity));
        event.setModule(getCardType(entity));
        Map<String, String> map = buildReportParams(entity);
        event.addArgs(map);
        AnalyticsReporter.reportShow(event);
    }

    /**
     * A missing detail is reported as "video".
     */
    private static String getMediaType(EntityWrapper entity) {
        String tag = "video";
        if (entity.getBaseDetail() != null) {
            tag = entity.getBaseDetail().videoType == 1 ? "picture" : "video";
        }
        return tag;
    }

    private Map<String, String> buildReportParams(EntityWrapper entity) {
        Map<String, String> params = new HashMap<>();
        if (entity != null) {
            if (entity.getBaseDetail() != null) {
                params.put("video_id", entity.getBaseDetail().getId());
                params.put("video_title", entity.getBaseDetail().getTitle());
            }
            if (entity.getUserDetail() != null) {
                params.put("avatar_id", entity.getUserDetail().uid + "");
                params.put("avatar_title", entity.getUserDetail().username);
            }
            if (entity.getBaseDetail() != null) {
                // Statuses outside -1, 0 and 1 leave upload_status out of the map.
                switch (entity.getBaseDetail().getUploadStatus()) {
                    case 1: {
                        params.put("upload_status", "suc");
                        break;
                    }
                    case 0: {
                        params.put("upload_status", "review");
                        break;
                    }
                    case -1: {
                        params.put("upload_status", "fail");
                        break;
                    }
                }
            }
            // Position is reported one-based: the first card, at position 0, reports "1".
            params.put("feed_pos", String.valueOf(entity.getPosition() + 1));
            params.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
            params.put("card_type", entity.getReportType());
        }
        return params;
    }

    @Override
    protected void onShow() {
        super.onShow();
        ownerHelper.register();
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Unregistering here stops sync events from redrawing a card that is no longer shown.
        ownerHelper.unregister();
    }
}
