/*
 * Card recommending a user to follow: a header with avatar, name and optional reason, a follow
 * control, and a row of video covers. bind stores the EntityWrapper in recommendItem, which every
 * click handler and the follow callback read later, so they act on whatever was bound last. Cover
 * taps are logged through RecommendListener and then open the video, a card tap opens the user's
 * page, and follow changes broadcast by the FollowManager update the follow control while the view
 * is attached.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.feed.FeedCardUtils;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.followview.FollowView;

public class FollowRecommendView extends FrameLayout implements View.OnClickListener{

    private Context context;

    /**
     * Callbacks for logging clicks; the item and card callbacks run before this view navigates,
     * and they do not replace that navigation.
     */
    public interface RecommendListener {
        public void onFollowClick(EntityWrapper entityWrapper);

        public void onItemClick(EntityWrapper entity);

        public void onCardClick(EntityWrapper entity);
    }

    private ImageView headerView;
    private TextView nameView;
    private TextView reasonView;
    private LinearLayout contentLayout;
    private FollowView followView;
    private ImageView arrowView;

    /**
     * Passed to the follow control and to the user page, and MAIN_FOLLOW until setFollowScene
     * changes it. Set it before bind, because bind hands the current value to followView.
     */
    private String followScene = "MAIN_FOLLOW";
    private RecommendListener logClickListener;

    public FollowRecommendView(Context context) {
        this(context, null, 0);
    }

    public FollowRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.view_follow_recommend, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView = findViewById(R.id.iv_user_header);
        nameView = findViewById(R.id.tv_user_name);
        reasonView = findViewById(R.id.tv_recommend_reason);
        followView = findViewById(R.id.follow_view);
        contentLayout = findViewById(R.id.content_ll);
        // Resets the header to placeholders, so a card that is never bound shows the default
        // avatar, an empty name and no reason.
        contentLayout.removeAllViews();
        headerView.setImageResource(R.drawable.home_user_header_default);
        reasonView.setVisibility(View.GONE);
        nameView.setText("");
        reasonView.setText("");
        arrowView = findViewById(R.id.right_arrow_img);
    }

    public void setLogClickListener(RecommendListener listener) {
        this.logClickListener = listener;
    }

    private void bindClickListener() {
        setOnClickListener(this);
    }

    public void setFollowScene(String scene) {
        this.followScene = scene;
    }

    /**
     * Registered only while the view is attached. It reacts to follow changes made anywhere for
     * the bound user, keeps the stored followed flag in step, and hides the control once the user
     * is followed.
     */
    private FollowManager.FollowActionCallback followListener = new FollowManager.FollowActionCallback() {
        @Override
        public void onFollowAction(boolean isFollowed, String userId) {
            // Matches by parsing the broadcast id and comparing it with the bound uid; events for
            // other users are ignored.
            if (recommendItem != null
                    && recommendItem.getUserDetail() != null
                    && userId != null
                    && recommendItem.getUserDetail().uid == Integer.valueOf(userId)) {
                recommendItem.getUserDetail().followed = isFollowed;
                followView.bind(userId, recommendItem.getUserDetail().followed, followScene);
                if (recommendItem.getUserDetail().followed) {
                    followView.setVisibility(View.GONE);
                } else {
                    followView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public String getTargetId() {
            // Returns an empty id when no item with user details is bound.
            return recommendItem == null || recommendItem.getUserDetail() == null ? "" :
                    String.valueOf(recommendItem.getUserDetail().uid);
        }
    };

    private EntityWrapper recommendItem;

    public void bind(final EntityWrapper item) {
        // Stored before the checks, so later clicks and follow callbacks see this item even when
        // the views still show the previous bind.
        recommendItem = item;
        if (recommendItem == null || recommendItem.getUserDetail() == null) {
            return;
        }
        // The card click listener is attached only once an item with user details arrives.
        bindClickListener();
        nameView.setText(item.getUserDetail().username);
        // Without an entity, the reason view keeps whatever state it had before.
        if (item.getEntity() != null) {
            if (TextUtils.isEmpty(item.getEntity().recommendReason)) {
                reasonView.setVisibility(View.GONE);
            } else {
                reasonView.setVisibility(View.VISIBLE);
                reasonView.setText(item.getEntity().recommendReason);
            }
        }

        ImageBinder.bindUrlWithPlaceholder(headerView, FeedCardUtils.getAvatarIconUrl(item), R.drawable.home_user_header_default);
        followView.setLoginReason(IUserManager.LoginSource.RECOMMEND_FOLLOW);
        // Followed users get no follow control. Otherwise the control is rebound as not followed,
        // and its click is reported for logging.
        if (item.getUserDetail().followed) {
            followView.setVisibility(View.GONE);
        } else {
            followView.setVisibility(View.VISIBLE);
            followView.setClickListener(v -> {
                if (logClickListener != null) {
                    logClickListener.onFollowClick(item);
                }
            });
            followView.bind(item.getUserDetail().uid + "", false, followScene);
        }

        // Covers are rebuilt on every bind, one per video in list order; the index drives the
        // fallback color and the reported position.
        contentLayout.removeAllViews();
        for (int i = 0; i < item.getVideoList().size(); i++) {
            View iv = createEntityView(getContext(), item.getVideoList().get(i), i);
            contentLayout.addView(iv);
        }

        // Flags the exposure info as having its pictures loaded.
        item.getExposureInfo().setPicloaded(true);
    }

    public void cancelImageLoads() {
        // Cancellation works by URL, so the URLs must be built exactly as in bind and
        // createEntityView: the cover with size argument 3 and the same avatar helper.
        if (recommendItem != null) {
            for (Entity entity : recommendItem.getVideoList()) {
                ImageBinder.cancel(ImageUrlBuilder.buildCoverUrl(entity.baseDetail, 3));
            }
            ImageBinder.cancel(FeedCardUtils.getAvatarIconUrl(recommendItem));
        }
    }

    private View createEntityView(Context context, final Entity item, final int index) {
        ImageView itemView = new ImageView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Takes the width left after two 16dp side gaps and 4dp for the gaps between covers,
        // splits it into three, then scales by 4/3 for a 3:4 cover. Example at 1080px wide and 3px
        // per dp: (1080 - 96 - 12) / 3 = 324, and 324 * 4 / 3 = 432px.
        params.height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(16f) * 2 - ScreenUtils.dpToPx(4f)) / 3 * 4 / 3;
        // Zero width with equal weight shares the row equally among the covers.
        params.weight = 1;
        params.width = 0;
        params.rightMargin = ScreenUtils.dpToPx(2f);
        itemView.setLayoutParams(params);
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = ImageUrlBuilder.buildCoverUrl(item.baseDetail, 3);

        int bgColor;
        // The placeholder color comes from the cover's average hue when it is known, and from a
        // per-index palette otherwise; it is shown until the image loads.
        if (item.baseDetail != null && item.baseDetail.imageCover != null) {
            bgColor = FeedCardUtils.getColorOrDefault(item.baseDetail.imageCover.averageHue, index);
        } else {
            bgColor = AppContext.getAppContext().getResources().getColor(UgcVideoHelper.getCoverColor(index));
        }

        GradientDrawable loadingDrawable = new GradientDrawable();
        loadingDrawable.setColor(bgColor);

        itemView.setImageDrawable(loadingDrawable);
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(itemView)
                .uri(url)
                .defaultDrawable(loadingDrawable)
                .build());

        itemView.setOnClickListener(v -> {
            // Covers left from an earlier bind stay after a bind without an entity; they do nothing.
            if (recommendItem.getEntity() == null) {
                return;
            }
            // Copies the card's report data onto the Entity, then wraps it with the card's
            // timestamp, this cover's index and the recommendation id before logging.
            item.reportType = recommendItem.getReportType();
            item.templateType = recommendItem.getReportType();
            item.indexDetail = recommendItem.getIndexDetail();
            item.recommendReason = recommendItem.getEntity().recommendReason;
            EntityWrapper feedWrapper = new EntityWrapper(item);
            feedWrapper.setTimestamp(recommendItem.getTimestamp());
            feedWrapper.setPosition(index);
            feedWrapper.getCustomInfo().setRecoid(recommendItem.getCustomInfo().getRecoid());
            if (logClickListener != null) {
                logClickListener.onItemClick(feedWrapper);
            }
            openMedia(v, url, item);
        });
        return itemView;
    }

    private void openMedia(View v, String url, final Entity item) {
        MGMediaInfo mediaInfo = new MGMediaInfo(item);
        mediaInfo.setRecoid(recommendItem.getCustomInfo().getRecoid());
        mediaInfo.setFixedOwnerCover(item.userDetail.icon);
        // The dislike option appears only for cards whose template type is UGC_FEED. The cover's
        // on-screen rect is passed along with the media info.
        mediaInfo.getConfig().setShowDislike(recommendItem.getTemplateType().equals("UGC_FEED"));
        mediaInfo.getConfig().setCardRect(FeedCardUtils.toRect(v));
        NavigationUtils.openVideoDetailByMedia(getContext(), mediaInfo, null);
    }

    @Override
    public void onClick(View view) {
        // The log callback fires even when nothing is bound, but navigation needs a bound user.
        if (logClickListener != null) {
            logClickListener.onCardClick(recommendItem);
        }
        if (recommendItem != null && recommendItem.getUserDetail() != null) {
            NavigationUtils.openUserInfoById(getContext(), recommendItem.getUserDetail().uid + "", followScene);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the FollowManager holds this view's
        // listener only while it is attached.
        ServiceRegistry.getFollowManager().addFollowActionListener(followListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceRegistry.getFollowManager().removeFollowActionListener(followListener);
    }
}
