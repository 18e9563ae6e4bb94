/*
 * A list row showing one user from a follow list or a search result, with avatar, name, optional
 * ID, gender, biography, follow source and a follow button. bind fills the views from a UGCFollow
 * and a source type string, where "SEARCH", "FOLLOWING" and "FOLLOWER" switch the ID line, the
 * avatar URL and the source text. While the row is attached to a window its callback is registered
 * with the follow manager, so follow changes made elsewhere for the bound user update the button
 * without a rebind. Taps on the follow button send a click analytics event.
 */
package com.calbenor.android.ui.widgets.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.entity.follow.UGCFollow;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.followview.FollowView;
import com.makeramen.roundedimageview.RoundedImageView;

public class UGCFanAuthorItem extends RelativeLayout {

    private FollowView followView;
    private TextView nameTv;
    private TextView idTv;
    private TextView descTv;
    private TextView fromTv;
    private ImageView sexImg;
    private RoundedImageView avatarImg;
    private LinearLayout middleLayout;

    private ImageView arrowImg;

    private UGCFollow follow;
    private int position;
    private String followSourceType;

    private int avatarSize;

    /**
     * The follow manager holds this between attach and detach; it reads the currently bound
     * follow, so after a rebind it reacts to the new user.
     */
    private FollowManager.FollowActionCallback followListener = new FollowManager.FollowActionCallback() {
        @Override
        public void onFollowAction(boolean following, String userId) {
            // Events for other users, or events before any bind, are ignored; the flag is stored
            // on the bound object as 1 or 0, so a later bind of the same object sees the new
            // state.
            if (follow == null || !userId.equals(follow.mUserId)) {
                return;
            }
            follow.mFollowFlag = following ? 1 : 0;
            followView.bind(userId, follow.isFollowing(), followSourceType);
            // Following hides the follow button and not following shows it; the arrow stays hidden
            // either way, as it does in bind.
            if (follow.isFollowing()) {
                followView.setVisibility(View.GONE);
                arrowImg.setVisibility(View.GONE);
            } else {
                followView.setVisibility(View.VISIBLE);
                arrowImg.setVisibility(View.GONE);

            }
        }

        @Override
        public String getTargetId() {
            return follow == null ? "" : follow.mUserId;
        }
    };

    public UGCFanAuthorItem(Context context) {
        this(context, null);
    }

    public UGCFanAuthorItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCFanAuthorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.ugc_fan_author_list_item, this);
        avatarImg = findViewById(R.id.avatar_img);
        followView = findViewById(R.id.follow_view);
        nameTv = findViewById(R.id.name_tv);
        idTv = findViewById(R.id.id_tv);
        descTv = findViewById(R.id.tvDesc);
        fromTv = findViewById(R.id.tvFrom);
        sexImg = findViewById(R.id.ivSex);
        arrowImg = findViewById(R.id.tvArrowRight);
        // A 48dp avatar size, e.g. 144px at density 3; bind applies it to width, height and corner
        // radius.
        avatarSize = ScreenUtils.dpToPx(48.0F);
        middleLayout = findViewById(R.id.llMiddleLayout);
    }

    public void bind(final UGCFollow follow, final int position, String sourceType, boolean hideExtras) {
        this.follow = follow;
        this.position = position;
        this.followSourceType = sourceType;

        followView.setPosition(position);
        // Decided before the null check, so unbound rows also get this visibility.
        if (isSearchSource(sourceType)) {
            idTv.setVisibility(VISIBLE);
        } else {
            idTv.setVisibility(GONE);
        }
        if (follow != null) {
            //名称最大长度
            nameTv.setMaxWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(200.0F));
            nameTv.setText(follow.mUserName == null ? "" : follow.mUserName);
            // A null mMageId gives empty text; otherwise the ID is formatted with the ugc_video_ID
            // string.
            idTv.setText(follow.mMageId == null ? "" : getResources().getString(R.string.ugc_video_ID, follow.mMageId));

            // The cast needs the avatar's parent to be a RelativeLayout; a radius of half the
            // size, e.g. 144 / 2 = 72px, makes the image a circle.
            LayoutParams layoutParams = (LayoutParams) avatarImg.getLayoutParams();
            layoutParams.width = avatarSize;
            layoutParams.height = avatarSize;
            avatarImg.setLayoutParams(layoutParams);
            avatarImg.setCornerRadius(avatarSize / 2);

            //绑定关注按钮、图标
            LayoutParams middleLayoutParams = (LayoutParams) middleLayout.getLayoutParams();
            middleLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The middle block is anchored left of the follow button when it shows, otherwise left
            // of the arrow; addRule keeps one anchor per rule, so a rebind replaces the earlier
            // anchor.
            if (!follow.isFollowing()) {
                // 如果没有关注
                arrowImg.setVisibility(View.GONE);
                followView.setVisibility(View.VISIBLE);
                followView.bind(follow.mUserId, follow.isFollowing(), followSourceType);
                middleLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.follow_view);
            } else {
                //已关注
                arrowImg.setVisibility(View.GONE);
                followView.setVisibility(View.GONE);
                middleLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tvArrowRight);
            }

            // Source text appears only in the following and follower lists, and only when it is
            // non-empty.
            if (!TextUtils.isEmpty(follow.mFollowSource) && (isFollowingSource(sourceType) || isFollowerSource(sourceType))) {
                fromTv.setText(follow.mFollowSource);
                fromTv.setVisibility(VISIBLE);
            } else {
                fromTv.setVisibility(GONE);
            }

            // An empty or "0" gender hides the icon, "1" shows the male icon, and any other value
            // shows the female icon.
            if (TextUtils.isEmpty(follow.mGender) || "0".equals(follow.mGender)) {
                sexImg.setVisibility(GONE);
            } else if ("1".equals(follow.mGender)) {
                sexImg.setImageResource(R.drawable.author_gender_male);
                sexImg.setVisibility(VISIBLE);
            } else {
                sexImg.setImageResource(R.drawable.author_gender_female);
                sexImg.setVisibility(VISIBLE);
            }

            //处理描述
            if (!TextUtils.isEmpty(follow.mBiography)) {
                descTv.setVisibility(VISIBLE);
                // The biography gets 30dp more room than the name: at 1080px width and density 3
                // it is capped at 1080 - 510 = 570px, against 480px for the name.
                descTv.setMaxWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(170.0F));
                descTv.setText(follow.mBiography);
            } else {
                descTv.setVisibility(GONE);
            }

            // This runs after the branches above, so it overrides whatever visibility they set for
            // these views.
            if (hideExtras) {
                ViewUtils.setVisibility(sexImg, GONE);
                ViewUtils.setVisibility(descTv, GONE);
                ViewUtils.setVisibility(fromTv, GONE);
                ViewUtils.setVisibility((View) followView, GONE);
                ViewUtils.setVisibility(arrowImg, GONE);
            }

            try {
                String avatarUrl = follow.mUserAvatar;
                // Search rows request a square avatar sized to the 48dp slot; other sources use
                // the URL as given.
                if (isSearchSource(sourceType)) {
                    avatarUrl = ImageUrlBuilder.buildSquareUrl(follow.mUserAvatar, ScreenUtils.dpToPx(48.0F));
                }
                ImageBinder.bindUrlWithPlaceholder(avatarImg, avatarUrl, R.drawable.home_user_header_default);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            nameTv.setText("");
            fromTv.setText("");
            followView.bind("", false, followSourceType);
            avatarImg.setImageResource(R.drawable.home_user_header_default);
        }

        // The handler uses the follow and position passed to this bind and only reports analytics,
        // so an unbound row sends nothing; feed_pos is 1-based, so position 0 reports "1".
        followView.setClickListener(view -> {
            //用户关注行为数据采集
            if (follow == null) {
                return;
            }

            ClickEvent clickEvent = new ClickEvent();
            clickEvent.setModuleAndRecord("content");
            clickEvent.setActionAndRecord("sub");
            clickEvent.addArg("avatar_id", follow.mUserId);
            clickEvent.addArg("avatar_title", follow.mUserName);
            clickEvent.addArg("feed_pos", (position + 1) + "");
            clickEvent.addArg("sub_source", FollowSourceHelper.getSourceInfo().name);
            AnalyticsReporter.reportTask(clickEvent);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairing this with the removal on detach keeps the callback registered only while the row
        // is in a window.
        ServiceRegistry.getFollowManager().addFollowActionListener(followListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceRegistry.getFollowManager().removeFollowActionListener(followListener);
    }

    private boolean isFollowingSource(String sourceType) {
        return "FOLLOWING".equals(sourceType);
    }

    private boolean isFollowerSource(String sourceType) {
        return "FOLLOWER".equals(sourceType);
    }

    private boolean isSearchSource(String sourceType) {
        return "SEARCH".equals(sourceType);
    }
}
