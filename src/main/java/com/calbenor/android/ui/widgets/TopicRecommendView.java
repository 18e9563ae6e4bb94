/*
 * Shows one recommended topic as a card: an icon chosen by topic type, the topic title, a join
 * button and a horizontal strip of video cover tiles, plus a trailing more tile when there are at
 * least five videos. bindTopic stores the feed model that the other methods read, so it must run
 * before clicks, updateTopicIcon or scrollToStartAndCancelLoads. Taps on the card, the join button
 * or the more tile open the topic and report to the optional listener. A tap on a cover reports a
 * wrapped copy of that video and opens the player.
 */
package com.calbenor.android.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.feed.FeedCardUtils;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

public class TopicRecommendView extends FrameLayout implements View.OnClickListener {

    /**
     * Callbacks fired after each kind of tap: the card, more and join callbacks get the bound feed
     * model, and the item callback gets a new wrapper for the tapped video.
     */
    public interface TopicClickListener {
        void onTopicClick(EntityWrapper model);

        void onMoreClick(EntityWrapper model);

        void onItemClick(EntityWrapper model);

        void onJoinClick(EntityWrapper model);
    }

    private ImageView           topicImage;
    private TextView            topicName;
    private LinearLayout        videoContainer;
    private HorizontalScrollView scrollView;
    private TopicClickListener clickListener;
    private EntityWrapper      feedModel;
    private Context context;
    private TextView           joinButton;

    public TopicRecommendView(@NonNull Context context) {
        this(context, null);
    }

    public TopicRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the card into this frame and clears any design-time content, so an unbound card
     * shows nothing.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_topic_recommend, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        topicImage = findViewById(R.id.topic_img_iv);
        topicName = findViewById(R.id.topic_name_tv);
        joinButton = findViewById(R.id.topic_join_tv);

        videoContainer = findViewById(R.id.topic_video_content_ll);
        scrollView = findViewById(R.id.topic_list_sv);

        videoContainer.removeAllViews();
        topicImage.setImageResource(0);
        topicName.setText("");
    }

    public void setLogClickListener(TopicClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Attached on bind; the whole card and the join button share onClick, which tells them apart
     * by id.
     */
    private void bindClickListeners() {
        setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    public void bindTopic(EntityWrapper feedModel) {
        this.feedModel = feedModel;
        bindClickListeners();

        topicName.setText(feedModel.getTopicSceneDetail().title);
        updateTopicIcon();

        // Clears tiles from a previous bind before adding one per video in list order, each
        // keeping its index.
        videoContainer.removeAllViews();
        for(int i = 0; i < feedModel.getVideoList().size(); i++) {
            View item = createVideoItem(getContext(), feedModel.getVideoList().get(i), i);
            videoContainer.addView(item);
        }

        if(feedModel.getVideoList().size() >= 5) {
            View moreItem = createMoreItem(getContext());
            videoContainer.addView(moreItem);
        }
        // Marks the bound model's exposure info as having its pictures loaded once the tiles are
        // built.
        feedModel.getExposureInfo().setPicloaded(true);
    }

    /**
     * Type 0 shows the hashtag icon, 1 to 4 the music icon, 5 duet and 6 magic; any other type
     * leaves the current image unchanged.
     */
    public void updateTopicIcon() {
        switch (feedModel.getTopicSceneDetail().topicType) {
            case 0:
                topicImage.setImageResource(R.drawable.ic_search_topic_hashtag);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                topicImage.setImageResource(R.drawable.ic_search_topic_music);
                break;
            case 5:
                topicImage.setImageResource(R.drawable.ic_search_topic_duet);
                break;
            case 6:
                topicImage.setImageResource(R.drawable.ic_search_topic_magic);
                break;
        }
    }

    /**
     * Resets the strip to its start and cancels pending cover loads. Each URL is built with the
     * same arguments as in createVideoItem, so it matches the request sent there.
     */
    public void scrollToStartAndCancelLoads() {
        scrollView.scrollTo(0, 0);
        for (Entity entity : feedModel.getVideoList()) {
            String url = ImageUrlBuilder.buildCoverUrl(entity.baseDetail, 3);
            ImageBinder.cancel(url);
        }
    }

    private View createVideoItem(Context context, Entity entity, int position) {
        ImageView item = new ImageView(context);
        item.setLayoutParams(getItemLayoutParams());
        item.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String cover = ImageUrlBuilder.buildCoverUrl(entity.baseDetail, 3);

        // The placeholder color comes from the cover's average hue when the cover info exists, and
        // otherwise from a cover color chosen by position; the same drawable shows until the image
        // loads.
        int color = entity.baseDetail != null && entity.baseDetail.imageCover != null
                ? FeedCardUtils.getColorOrDefault(entity.baseDetail.imageCover.averageHue, position)
                : AppContext.getAppContext().getResources().getColor(UgcVideoHelper.getCoverColor(position));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        item.setImageDrawable(drawable);

        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(item)
                .uri(cover)
                .defaultDrawable(drawable)
                .build());

        // Before opening the player, copies the feed's report, template, index, reason and topic
        // data onto the video entity, then wraps it with the feed's timestamp and recoid and the
        // tile's position for the listener.
        item.setOnClickListener((v) -> {
            entity.reportType = feedModel.getReportType();
            entity.templateType = feedModel.getTemplateType();
            entity.indexDetail = feedModel.getIndexDetail();
            entity.recommendReason = feedModel.getEntity().recommendReason;
            entity.topicSceneDetail = feedModel.getTopicSceneDetail();

            EntityWrapper entityWrapper = new EntityWrapper(entity);
            entityWrapper.setTimestamp(feedModel.getTimestamp());
            entityWrapper.setPosition(position);
            entityWrapper.getCustomInfo().setRecoid(feedModel.getCustomInfo().getRecoid());

            if(clickListener != null) {
                clickListener.onItemClick(entityWrapper);
            }
            openPlayer(v, cover, entity);
        });

        return item;
    }

    private View createMoreItem(Context context) {
        View more = LayoutInflater.from(context).inflate(R.layout.view_topic_recommend_more, null);
        more.setLayoutParams(getItemLayoutParams());

        more.setOnClickListener((v) ->{
            openTopic();
            if(clickListener != null) {
                clickListener.onMoreClick(feedModel);
            }
        });
        return more;
    }

    /**
     * Sizes a tile at two sevenths of the screen width less 22dp, with a 3:4 width-to-height
     * ratio. For example, a 1080px screen at 3x density gives (1080 - 66) / 7 = 144, so tiles are
     * 288 by 384 with a 2dp right margin.
     */
    private LinearLayout.LayoutParams getItemLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int unitWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(22)) / 7;
        params.width = unitWidth * 2;
        params.height = params.width * 4 / 3;
        params.rightMargin = ScreenUtils.dpToPx(2);
        return params;
    }

    private void openPlayer(View v, String cover, Entity entity) {
        MGMediaInfo info = new MGMediaInfo(entity);
        info.setRecoid(feedModel.getCustomInfo().getRecoid());
        info.setFixedOwnerCover(entity.userDetail.icon);
        // The dislike option is shown only for the UGC_FEED template type.
        info.getConfig().setShowDislike(feedModel.getTemplateType().equals("UGC_FEED"));
        info.getConfig().setCardRect(FeedCardUtils.toRect(v));
        NavigationUtils.openVideoDetailByMedia(getContext(), info, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topic_join_tv:
                openTopic();
                if(clickListener != null) {
                    clickListener.onJoinClick(feedModel);
                }
                break;
            default:
                openTopic();
                if(clickListener != null) {
                    clickListener.onTopicClick(feedModel);
                }
                break;
        }
    }

    /**
     * Type 0 opens the topic detail page tagged with the TOPIC_RECOMMEND source; any other type
     * opens a topic set built from the id and type.
     */
    private void openTopic() {
        switch (feedModel.getTopicSceneDetail().topicType) {
            case 0:
                NavigationUtils.openTopicDetail(getContext(),
                        feedModel.getTopicSceneDetail().id,
                        "TOPIC_RECOMMEND","");
                break;
            default:
                TopicSetInfo info = new TopicSetInfo(feedModel.getTopicSceneDetail().id, feedModel.getTopicSceneDetail().topicType);
                NavigationUtils.openTopicSet(context, info, "", true);
                break;
        }
    }

    public View getScrollView() {
        return scrollView;
    }
}
