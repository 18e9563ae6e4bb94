/*
 * Binds one card in the topic-set grid. On bind it sizes the card, loads the cover over a colored
 * placeholder, wires the click and exposure actions, and, for hot-list items only, shows a rank
 * medal and a subscript badge. Medal positions depend on the page published through
 * TopicSetHolder: tagged items among that page's first two entries push the medals down. A
 * DetailSyncHandler is created on each bind and registered or unregistered as the card is shown or
 * hidden, so onShow and onHide depend on onBindModel having run first.
 */
package com.calbenor.android.ui.ugc.topicset.holder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.feed.FeedCardUtils;
import com.calbenor.android.ui.ugc.topicset.helper.TopicSetHolder;
import com.calbenor.android.ui.ugc.topicset.helper.TopicSetTracker;
import com.calbenor.android.ui.ugc.userinfo.helper.DetailSyncHandler;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.BaseDetail;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.Arrays;
import java.util.List;

public class TopicItemViewHolder extends BasePresenter {
    /**
     * Subscript values counted as tagged, used both for the medal offset and for choosing the
     * badge style.
     */
    private static final List<String> SUBSCRIPT_TAGS = Arrays.asList("Creator", "Example");
    private ImageView coverView;
    private TextView subscriptView;
    private View rootView;
    private String coverUrl;
    private DetailSyncHandler bindingHelper;
    /**
     * The handler gets a no-op callback, so syncs it reports trigger nothing in this holder.
     */
    private DetailSyncHandler.Callback emptyCallback = () -> {};

    @Override
    protected void onBindModel(EntityWrapper item) {
        rootView = getView();
        subscriptView = rootView.findViewById(R.id.subscript);
        // A new handler replaces the previous one on every bind; onShow and onHide act on
        // whichever was created last.
        bindingHelper = new DetailSyncHandler(item, emptyCallback);
        // Must follow the rootView assignment above, because it sets layout params on rootView.
        adjustCoverHeight();
        BaseDetail detail = item.getBaseDetail();
        if (detail != null) {
            loadCover(item, detail);
            // The album icon appears only when videoType is 1; any other value hides it.
            ViewUtils.setVisibilityById(rootView, R.id.iv_album, detail.videoType == 1 ? View.VISIBLE : View.GONE);
            bindRankAndTag(item);
        }
        // The click copies the card's on-screen rect into the media config before navigating, then
        // reports through the tracker.
        ViewUtils.setOnClickById(rootView, R.id.rl_root, view -> {
            MGMediaInfo mediaInfo = new MGMediaInfo(item.getEntity());
            mediaInfo.getConfig().setCardRect(FeedCardUtils.toRect(getView()));
            NavigationUtils.openVideoDetailByMedia(rootView.getContext(), mediaInfo, null);
            TopicSetTracker.reportFeedShow(item);
        });
        // Assigned on every bind, replacing any action an earlier bind stored on the same item's
        // exposure info.
        item.getExposureInfo().logAction = () -> TopicSetTracker.reportFeedClick(item);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        // Passes the URL from the latest loadCover call; that field keeps its old value when the
        // item had no detail.
        ViewTags.bindImageUrl(coverView, coverUrl);
    }

    private void bindRankAndTag(EntityWrapper item) {
        SimpleFeedPage page = TopicSetHolder.getCurrentPage();
        // Tagged items at the top of the page shift which positions get medals
        int offset = 0;
        // Only the first two page items are checked, so offset is 0, 1 or 2. Example: item 0 is
        // "Creator" and item 1 is untagged, so offset is 1, and gold, silver and bronze go to
        // positions 1, 2 and 3.
        if (page != null) {
            EntityWrapper firstItem = page.getItem(0);
            if (firstItem != null && firstItem.getBaseDetail() != null && SUBSCRIPT_TAGS.contains(firstItem.getBaseDetail().subscript)) {
                offset++;
            }

            EntityWrapper secondItem = page.getItem(1);
            if (secondItem != null && secondItem.getBaseDetail() != null && SUBSCRIPT_TAGS.contains(secondItem.getBaseDetail().subscript)) {
                offset++;
            }
        }

        // Only hot-template items get medals and badges; other items return here and leave both
        // views unchanged.
        if (!"TOPIC_MUSIC_HOT".equals(item.getTemplateType())) {
            return;
        }

        // A page with fewer than three items, or no published page, shows no medal at all.
        if (page == null || page.getCount() < 3) {
            ViewUtils.setVisibilityById(rootView, R.id.no, View.GONE);
        } else {
            final ImageView imageView = rootView.findViewById(R.id.no);
            ViewUtils.setVisibilityById(rootView, R.id.no, View.VISIBLE);
            if (item.getPosition() == offset) {
                imageView.setImageResource(R.drawable.icon_medals_gold);
            } else if (item.getPosition() == (1 + offset)) {
                imageView.setImageResource(R.drawable.icon_medals_silver);
            } else {
                // Positions past bronze hide the medal view. With offset 0, position 3 gets no
                // medal.
                if (item.getPosition() == (2 + offset)) {
                    imageView.setImageResource(R.drawable.icon_medals_bronze);
                } else {
                    ViewUtils.setVisibilityById(rootView, R.id.no, View.GONE);
                }
            }
        }

        // getBaseDetail is non-null here because onBindModel only calls this method when the
        // detail exists.
        if ("Creator".equals(item.getBaseDetail().subscript)) {
            subscriptView.setVisibility(View.VISIBLE);
            subscriptView.setTextColor(rootView.getContext().getResources().getColor(R.color.C1));
            subscriptView.setText(R.string.creator);
            subscriptView.setBackgroundResource(R.drawable.topic_set_video_create);
        } else if ("Example".equals(item.getBaseDetail().subscript)) {
            subscriptView.setVisibility(View.VISIBLE);
            subscriptView.setTextColor(rootView.getContext().getResources().getColor(R.color.C51));
            subscriptView.setText(R.string.example);
            subscriptView.setBackgroundResource(R.drawable.video_example);
        } else {
            subscriptView.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder color depends only on the item's position. coverUrl is saved so onUnbind can
     * use it later.
     */
    private void loadCover(EntityWrapper item, BaseDetail detail) {
        coverView = rootView.findViewById(R.id.iv_video_cover);
        int position = item.getPosition();
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setColor(rootView.getContext().getResources().getColor(UgcVideoHelper.getCoverColor(position)));

        coverUrl = ImageUrlBuilder.buildCoverUrl(detail, 3);
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(coverView)
                .uri(coverUrl)
                .type(1)
                .defaultDrawable(placeholder)
                .observer(new ImageBinder.BindObserverAdapter() {
                    @Override
                    public void onStart(String url) {
                        // The item is marked as loaded as soon as the request starts, not when the
                        // image finishes loading.
                        item.getExposureInfo().setPicloaded(true);
                    }
                })
                .build());
    }

    private void adjustCoverHeight() {
        // Example: a 1080 px screen gives a width of 360 and a height of 360 × 4/3 = 480. Integer
        // division drops any remainder first.
        int width = ScreenUtils.getScreenWidth() / 3;
        int height = (int) (width * 1.3333334f);
        // -1 is MATCH_PARENT, so the card fills its parent's width and only the height is fixed.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, height);
        rootView.setLayoutParams(params);
    }

    @Override
    protected void onShow() {
        super.onShow();
        bindingHelper.register();
    }

    @Override
    protected void onHide() {
        super.onHide();
        bindingHelper.unregister();
    }
}
