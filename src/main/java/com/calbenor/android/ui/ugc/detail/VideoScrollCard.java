/*
 * Fills a horizontal strip with video cover tiles for a ranking card: each tile has a hue
 * placeholder, rank medals for the top three and a tap to open that video. Five or more videos add
 * a trailing tile that opens the topic page. While bound, the scroll view is registered with the
 * activity's swipe-back layout as an ignored view. On unbind it is unregistered, the strip is
 * scrolled back to the start, and pending cover loads are cancelled.
 */
package com.calbenor.android.ui.ugc.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.feed.FeedCardUtils;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

public class VideoScrollCard extends BasePresenter {

    private EntityWrapper feedItem;
    private SwipeBackLayout swipeBackLayout;
    private Context context;
    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;

    @Override
    protected void onBindModel(EntityWrapper model) {
        this.feedItem = model;
        this.context = getView().getContext();
        this.scrollView = getView().findViewById(R.id.video_scroll_view);
        this.contentLayout = getView().findViewById(R.id.video_content_ll);
        // The cast requires the card's context to be an Activity.
        this.swipeBackLayout = SwipeBackManager.getInstance().getSwipeBackLayout((Activity) getView().getContext());
        // Added on every bind and removed in onUnbind, so the two calls stay paired per binding.
        swipeBackLayout.addIgnoredView(scrollView);
        bindFeed(model);
    }

    private void bindFeed(EntityWrapper model) {
        feedItem = model;

        // The reused layout may still hold tiles from the previous item, so all tiles are rebuilt
        // on every bind.
        contentLayout.removeAllViews();

        for (int i = 0; i < model.getVideoList().size(); i++) {
            View view = createVideoItem(context, model.getVideoList().get(i), i);
            contentLayout.addView(view);
        }

        // For example, 4 videos give 4 tiles and no "more" tile; 5 videos give 5 tiles plus the
        // "more" tile.
        if (model.getVideoList().size() >= 5) {
            View moreView = createMoreItem(context);
            contentLayout.addView(moreView);
        }

        // Marked as loaded as soon as the tiles are built, without waiting for any cover to finish
        // loading.
        model.getExposureInfo().setPicloaded(true);
    }

    private View createVideoItem(Context context, Entity item, int position) {
        // Inflated with no parent, so the layout's root params are not applied; the explicit
        // params set next decide the tile size.
        View view = LayoutInflater.from(context).inflate(R.layout.topic_video_item, null);
        view.setLayoutParams(createItemLayoutParams());

        // cover
        ImageView coverView = view.findViewById(R.id.iv_video_cover);
        String coverUrl = ImageUrlBuilder.buildCoverUrl(item.baseDetail, 3);

        // The placeholder color is the cover's average hue passed through
        // FeedCardUtils.getColorOrDefault with the tile position, or a position-based cover color
        // when there is no cover info.
        int defaultColor = 0;
        if (item.baseDetail != null && item.baseDetail.imageCover != null) {
            defaultColor = FeedCardUtils.getColorOrDefault(item.baseDetail.imageCover.averageHue, position);
        } else {
            defaultColor = AppContext.getAppContext().getResources().getColor(UgcVideoHelper.getCoverColor(position));
        }
        // The same drawable is shown at once and also given to the request as its default, so the
        // tile keeps this color until the image arrives.
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(defaultColor);
        coverView.setImageDrawable(colorDrawable);

        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(coverView)
                .uri(coverUrl)
                .defaultResource(0)
                .type(1)
                .defaultDrawable(colorDrawable)
                .build());

        // Each listener captures its own entity and tile view, so the detail page opens that video
        // with the tile's on-screen rectangle.
        view.setOnClickListener(v -> {
            MGMediaInfo info = new MGMediaInfo(item);
            info.getConfig().setCardRect(FeedCardUtils.toRect(view));
            NavigationUtils.openVideoDetailByMedia(context, info, null);
        });

        // Score and medal views are set only when rank info exists; a tile without it keeps the
        // inflated layout's default state.
        if (item.rankDetail != null) {
            ViewUtils.setVisibilityById(view, R.id.bottom_point, View.VISIBLE);

            ViewUtils.setTextById(view, R.id.point_count, String.valueOf(item.rankDetail.score));

            ImageView noView = view.findViewById(R.id.no);
            // Ranks 1, 2 and 3 get the gold, silver and bronze medal; any other rank hides the
            // medal view.
            if (1 == item.rankDetail.rank) {
                //gold
                ViewUtils.setVisibility(noView, View.VISIBLE);
                noView.setImageResource(R.drawable.icon_medals_gold);
            } else if (2 == item.rankDetail.rank) {
                //silver
                ViewUtils.setVisibility(noView, View.VISIBLE);
                noView.setImageResource(R.drawable.icon_medals_silver);
            } else if (3 == item.rankDetail.rank) {
                //bronze
                ViewUtils.setVisibility(noView, View.VISIBLE);
                noView.setImageResource(R.drawable.icon_medals_bronze);
            } else {
                //hide
                ViewUtils.setVisibility(noView, View.GONE);
            }
        }

        return view;
    }

    private View createMoreItem(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_topic_recommend_more, null);
        view.setLayoutParams(createItemLayoutParams());
        view.setOnClickListener(v -> openTopicRecommend(context));
        return view;
    }

    private LinearLayout.LayoutParams createItemLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Integer division runs before the * 2. With a 1080 px screen and 22 dp = 66 px: (1080 -
        // 66) / 7 = 144, times 2 gives 288 px wide, then 288 * 4 / 3 = 384 px tall.
        layoutParams.width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(22f)) / 7 * 2;
        layoutParams.height = layoutParams.width * 4 / 3;
        layoutParams.rightMargin = ScreenUtils.dpToPx(2f);

        return layoutParams;
    }

    private void openTopicRecommend(Context context) {
        // Uses the item saved by the last bind; nothing opens before the first bind.
        if (feedItem != null) {
            NavigationUtils.openTopicDetail(context, feedItem.getTopicRankDetail().topicEncodeId, "TOPIC_RECOMMEND", "");
        }
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();

        // Covers are cancelled before the scroll view is unregistered from the swipe-back layout.
        preloadCovers();

        swipeBackLayout.removeIgnoredView(scrollView);
    }

    private void preloadCovers() {
        scrollView.scrollTo(0, 0);
        for (Entity item : feedItem.getVideoList()) {
            // Built with the same arguments as in createVideoItem, so the URLs match the requests
            // to cancel.
            String bigCoverUrl = ImageUrlBuilder.buildCoverUrl(item.baseDetail, 3);
            ImageBinder.cancel(bigCoverUrl);

        }
    }
}
