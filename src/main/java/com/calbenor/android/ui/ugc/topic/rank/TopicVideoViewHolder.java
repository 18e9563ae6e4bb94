/*
 * Presenter for one video or picture card in a hashtag feed: it sizes the card, loads the cover,
 * shows rank medals or subscript badges, opens the detail player on tap and reports click and
 * exposure analytics. Medals for the hot template depend on the first two items of the page stored
 * in TopicStatics, so that page must be set before binding for the medals to be correct. A
 * DetailSyncHandler is created on each bind and registered only between onShow and onHide.
 */
package com.calbenor.android.ui.ugc.topic.rank;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.feed.FeedCardUtils;
import com.calbenor.android.ui.ugc.topic.TopicStatics;
import com.calbenor.android.ui.ugc.userinfo.helper.DetailSyncHandler;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.BaseDetail;
import com.calbenor.base.basefragment.model.detail.VideoRankDetail;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签下视频、图片
 */
public class TopicVideoViewHolder extends BasePresenter {
    private View root;
    private ImageView coverView;
    private TextView subscriptView;
    private DetailSyncHandler helper;
    private String coverUrl;

    /**
     * Subscripts of pinned cards; each such card among the first two page items shifts the
     * hot-list medals one position further down.
     */
    private static final List<String> specialSubscripts = Arrays.asList("Creator", "Example");

    /**
     * Empty callback passed to every DetailSyncHandler.
     */
    private DetailSyncHandler.Callback callback = () -> {
    };

    @Override
    protected void onBindModel(final EntityWrapper model) {
        root = getView();
        subscriptView = (TextView) root.findViewById(R.id.subscript);
        // Replaced on every bind; onShow and onHide act on whichever handler was created most
        // recently.
        helper = new DetailSyncHandler(model, callback);
        applyCardHeight();
        final BaseDetail baseDetail = model.getBaseDetail();
        if (baseDetail != null) {
            bindCover(model, baseDetail);
            // 图片集合
            ViewUtils.setVisibilityById(root, R.id.iv_album, baseDetail.videoType == 1 ? View.VISIBLE : View.GONE);
        }

        // 排名
        bindRankBadge(model);
        // 点击跳转播放页
        ViewUtils.setOnClickById(root, R.id.rl_root, v -> {
            // The media info is built from the entity at click time, and the card's on-screen rect
            // is passed along with it.
            final MGMediaInfo mediaInfo = new MGMediaInfo(model.getEntity());
            mediaInfo.getConfig().setCardRect(FeedCardUtils.toRect(getView()));
            NavigationUtils.openVideoDetailByMedia(root.getContext(), mediaInfo, null);
            reportClick(model);
        });

        // 曝光打点设定
        model.getExposureInfo().logAction = () -> reportExpose(model);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        // coverView and coverUrl hold the values from the most recent bindCover call, which only
        // runs when a BaseDetail is present.
        ViewTags.bindImageUrl(coverView, coverUrl);
    }

    private void bindCover(EntityWrapper model, BaseDetail baseDetail) {
        coverView = (ImageView) root.findViewById(R.id.iv_video_cover);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The placeholder colour comes from UgcVideoHelper and is keyed by the card's list
        // position.
        gradientDrawable.setColor(root.getContext().getResources().getColor(UgcVideoHelper.getCoverColor(model.getPosition())));
        coverUrl = ImageUrlBuilder.buildCoverUrl(baseDetail, 3);
        ImageBinder.BindRequest bindRequest = ImageBinder.BindRequest.builder()
                .view(coverView)
                .uri(coverUrl)
                .type(1)
                .defaultDrawable(gradientDrawable)
                .observer(new ImageBinder.BindObserverAdapter() {
                    @Override
                    public void onStart(String url) {
                        // Exposure info is flagged as soon as loading starts, not when the image
                        // arrives.
                        model.getExposureInfo().setPicloaded(true);
                    }
                })
                .build();
        ImageBinder.dispatchRequest(bindRequest);
    }

    // 封面固定3：4的宽高比
    private void applyCardHeight() {
        // The int screen width is divided by 3 before scaling: a 1080-pixel screen gives 360 *
        // 1.3333334 = 480 pixels, and integer division drops any remainder first, so 1081 gives
        // the same height.
        int imgHeight = (int) (ScreenUtils.getScreenWidth() / 3 * 1.3333334F);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight);
        // New layout params replace any existing ones, with full width and the computed height.
        root.setLayoutParams(params);
    }


    private void bindRankBadge(EntityWrapper model) {
        SimpleFeedPage page = TopicStatics.getPage();
        int startPosition = 0; // 普通排名起始位置
        if (page != null) {
            // Only items 0 and 1 are checked, so startPosition ends at 0, 1 or 2, however many
            // pinned cards follow.
            EntityWrapper offsetModel0 = page.getItem(0);
            if (offsetModel0 != null && offsetModel0.getBaseDetail() != null && specialSubscripts.contains(offsetModel0.getBaseDetail().subscript)) {
                startPosition += 1;
            }

            EntityWrapper offsetModel1 = page.getItem(1);
            if (offsetModel1 != null && offsetModel1.getBaseDetail() != null && specialSubscripts.contains(offsetModel1.getBaseDetail().subscript)) {
                startPosition += 1;
            }
        }

        ImageView imgView = (ImageView) root.findViewById(R.id.no);
        TextView textView = (TextView) root.findViewById(R.id.no_text);
        VideoRankDetail rankDetail = model.getRankDetail();
        // Ranked template: ranks 1 to 3 get a medal image, ranks 4 to 100 and any rank below 1
        // show the number as text, and ranks above 100 hide both.
        if ("HASH_TAG_RANK".equals(model.getTemplateType()) && rankDetail != null) {
            ViewUtils.setVisibilityById(root, R.id.bottom_point, View.VISIBLE);
            ViewUtils.setTextById(root, R.id.point_count, String.valueOf(rankDetail.score));
            if (1 == rankDetail.rank) {
                imgView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.icon_medals_gold);
            } else if (2 == rankDetail.rank) {
                imgView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.icon_medals_silver);
            } else if (3 == rankDetail.rank) {
                imgView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.icon_medals_bronze);
            } else if (100 < rankDetail.rank) {
                imgView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            } else {
                imgView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(rankDetail.rank));
            }
        } else if ("HASH_TAG_HOT".equals(model.getTemplateType())) {
            // Hot template: medals need at least three items in the page. With Creator and Example
            // at positions 0 and 1, startPosition is 2, so positions 2, 3 and 4 get gold, silver
            // and bronze and every other card hides the medal.
            if (page != null && page.getCount() >=3) {
                ViewUtils.setVisibilityById(root, R.id.no, View.VISIBLE);
                if (startPosition == model.getPosition()) {
                    imgView.setImageResource(R.drawable.icon_medals_gold);
                } else if (startPosition + 1 == model.getPosition()) {
                    imgView.setImageResource(R.drawable.icon_medals_silver);
                } else if (startPosition + 2 == model.getPosition()) {
                    imgView.setImageResource(R.drawable.icon_medals_bronze);
                } else {
                    ViewUtils.setVisibilityById(root, R.id.no, View.GONE);
                }
            } else {
                ViewUtils.setVisibilityById(root, R.id.no, View.GONE);
            }

            // Subscript badges are set only for the hot template; Creator and Example each get
            // their own colour, text and background, and any other subscript hides the badge.
            if (model.getBaseDetail() != null && "Creator".equals(model.getBaseDetail().subscript)) {
                subscriptView.setVisibility(View.VISIBLE);
                subscriptView.setTextColor(root.getContext().getResources().getColor(R.color.C1));
                subscriptView.setText(R.string.creator);
                subscriptView.setBackgroundResource(R.drawable.topic_set_video_create);
            } else if (model.getBaseDetail() != null && "Example".equals(model.getBaseDetail().subscript)) {
                subscriptView.setVisibility(View.VISIBLE);
                subscriptView.setTextColor(root.getContext().getResources().getColor(R.color.C51));
                subscriptView.setText(R.string.example);
                subscriptView.setBackgroundResource(R.drawable.video_example);
            } else {
                subscriptView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Paired with unregister in onHide; it uses the handler created in the latest onBindModel,
        // so a bind must come before onShow.
        helper.register();
    }

    @Override
    protected void onHide() {
        super.onHide();
        helper.unregister();
    }

    /**
     * Clicks go through reportTask, while exposures below go through reportDownload; both use the
     * same action, module and parameter builders.
     */
    private void reportClick(EntityWrapper model) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord(getMediaType(model));
        clickEvent.setModuleAndRecord(getModeLabel(model));
        clickEvent.addArgs(buildAnalyticsParams(model));
        AnalyticsReporter.reportTask(clickEvent);
    }

    /**
     * Not called directly: onBindModel stores it as the exposure logAction, so it runs when that
     * action is invoked.
     */
    private void reportExpose(EntityWrapper model) {
        ShowEvent showEvent = new ShowEvent();
        showEvent.setAction(getMediaType(model));
        showEvent.setModule(getModeLabel(model));
        showEvent.addArgs(buildAnalyticsParams(model));
        AnalyticsReporter.reportDownload(showEvent);
    }

    private static String getModeLabel(EntityWrapper model) {
        // Only HASH_TAG_NEW maps to "new"; every other template, including HASH_TAG_RANK, and a
        // null model report "hot".
        return model != null && model.getTemplateType().equals("HASH_TAG_NEW") ? "new" : "hot";
    }

    private static String getMediaType(EntityWrapper model) {
        // videoType 1 marks a picture set, which matches the iv_album badge; a missing detail
        // counts as a video.
        return model.getBaseDetail() != null && model.getBaseDetail().videoType == 1 ? "picture" : "video";
    }

    private Map<String, String> buildAnalyticsParams(EntityWrapper model) {
        Map<String, String> map = new HashMap<>();
        // Video fields are added only when a BaseDetail exists, while the topic id and title from
        // TopicStatics are always added.
        if (model != null && model.getBaseDetail() != null) {
            map.put("video_id", model.getBaseDetail().getId());
            map.put("video_title", model.getBaseDetail().getTitle());
            map.put("theme_type", TopicStatics.getScene());
            map.put("request_id", UtdidHelper.buildRequestId(model.getTimestamp()));
            // feed_pos is one-based, so position 0 is reported as "1".
            map.put("feed_pos", String.valueOf(model.getPosition() + 1));
            map.put("card_type", model.getReportType());
        }
        map.put("theme_id", TopicStatics.getTopicId());
        map.put("theme_title", TopicStatics.getReferer());
        return map;
    }
}
