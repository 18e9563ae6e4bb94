/*
 * Shows a horizontally scrolling row of recommended users, with one card per user in the bound
 * model showing an avatar, a name, a reason and a follow button. A trailing "more" card is added
 * when there are at least five users. Card clicks, follow clicks, the more card and the close
 * button are passed to an optional listener, either as small wrappers built from the bound model
 * or as the model itself. While the view is attached, it listens to a shared follow manager, finds
 * the card whose tag matches the changed user id, rebinds that card's follow button and updates
 * that user's followed flag in the model.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.UserDetail;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageLoadManager;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.followview.FollowView;

public class UserRecommendView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;

    private ItemActionListener innerClickListener;
    /**
     * Set by bindModel. scrollToStart, the more card, buildModel and the follow listener all read
     * it, so bindModel must run first.
     */
    private EntityWrapper model;
    /**
     * This scene is given to each card's follow button when the card is built, so it must be set
     * before bindModel to affect those cards.
     */
    private String followScene = "MAIN_FOLLOW";

    public UserRecommendView(final Context context, final AttributeSet attrs,
                             final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public UserRecommendView(final Context context) {
        this(context, null);
    }

    public UserRecommendView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        inflate(context, R.layout.view_user_recommend, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewUtils.setDebouncedOnClickById(this, R.id.tv_user_recommend_close, this);

        scrollView = (HorizontalScrollView) findViewById(R.id.tv_user_recommend_scroll);
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        contentLayout.removeAllViews();
    }

    public void setInnerClickListener(final ItemActionListener innerClickListener) {
        this.innerClickListener = innerClickListener;
    }

    public void setFollowScene(final String followScene) {
        this.followScene = followScene;
    }

    public void bindModel(final EntityWrapper model) {
        this.model = model;
        // Clearing first makes a rebind replace the cards instead of adding to them.
        contentLayout.removeAllViews();
        for (int i = 0; i < model.getUserList().size(); i++) {
            contentLayout.addView(
                    createItemView(getContext(), model.getUserList().get(i).userDetail, i));
        }
        // With five users, five cards are added and the more card becomes the sixth child. With
        // four users there is no more card.
        if (model.getUserList().size() >= 5) {
            // 加入"更多"图标
            contentLayout.addView(createMoreView(getContext()));
        }
        model.getExposureInfo().setPicloaded(true);
    }

    public void scrollToStart() {
        scrollView.scrollTo(0, 0);

        // 请求头像图片
        for (Entity entity : model.getUserList()) {
            // Builds the same 64 dp square avatar URL that createItemView binds for each card.
            ImageLoadManager.getInstance().loadUrl(
                    ImageUrlBuilder.buildSquareUrl(entity.userDetail.icon, ScreenUtils.dpToPx(64f)));
        }
    }

    private View createItemView(final Context context, final UserDetail userDetail, final int i) {
        final View layout = View.inflate(context, R.layout.view_user_recommend_item, null);
        layout.setLayoutParams(getItemLayoutParams());

        final ImageView header = (ImageView) layout.findViewById(R.id.iv_user_recommend_header);
        ImageBinder.bindUrlWithPlaceholder(header,
                ImageUrlBuilder.buildSquareUrl(userDetail.icon, ScreenUtils.dpToPx(64f)),
                R.drawable.home_user_header_default);

        ((TextView) layout.findViewById(R.id.tv_user_recommend_name)).setText(
                TextUtils.isEmpty(userDetail.username) ? "" : userDetail.username);
        ((TextView) layout.findViewById(R.id.tv_user_recommend_reason)).setText(
                TextUtils.isEmpty(userDetail.recoReason) ? "" : userDetail.recoReason);

        final FollowView followView = (FollowView) layout.findViewById(R.id.user_recommend_follow_view);
        followView.setAddGoneSelf(false);
        followView.setClickListener(c -> {
            if (innerClickListener != null) {
                innerClickListener.onFollowClick(buildModel(userDetail, i));
            }
        });

        // The uid is passed as a string here. The follow listener later parses rid with
        // Integer.valueOf to compare it with the card tags.
        followView.bind("" + userDetail.uid, userDetail.followed, followScene);
        followView.setLoginReason(IUserManager.LoginSource.RECOMMEND_FOLLOW);

        ViewUtils.setDebouncedClickListener(layout, v -> {
            if (innerClickListener != null) {
                innerClickListener.onItemClick(buildModel(userDetail, i));
            }
            // The profile opens after the listener is told, whether or not a listener is set, and
            // always with the fixed MAIN_FOLLOW scene rather than followScene.
            NavigationUtils.openUserInfoById(getContext(), "" + userDetail.uid, "MAIN_FOLLOW");
        });
        // The follow listener compares this uid tag with the parsed rid to find the card. The more
        // card has no tag, so the listener skips it.
        layout.setTag(userDetail.uid);
        return layout;
    }

    private View createMoreView(Context context) {
        final View layout = View.inflate(context, R.layout.view_topic_recommend_more, null);
        layout.setLayoutParams(getItemLayoutParams());
        layout.setBackgroundResource(R.drawable.bg_b3_radius_4);

        // Opens the friends screen first, then passes the whole bound model to the listener.
        layout.setOnClickListener(v -> {
            NavigationUtils.openUGCFriends(context, "INVITE_FRIENDS");
            if (innerClickListener != null) {
                innerClickListener.onMoreClick(model);
            }
        });
        return layout;
    }

    private LinearLayout.LayoutParams getItemLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = ScreenUtils.dpToPx(184f);
        // The width fits two and a half cards across the screen after 24 dp is removed. For
        // example, a 1080 px screen at 3x density gives (1080 - 72) / 2.5 = 403 px per card.
        params.width = (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(24f)) / 2.5f);
        params.rightMargin = ScreenUtils.dpToPx(6f);
        return params;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_user_recommend_close:
                if (innerClickListener != null) {
                    innerClickListener.onCloseClick();
                }
                break;
        }
    }

    public interface ItemActionListener {
        void onItemClick(final EntityWrapper model);

        void onFollowClick(final EntityWrapper model);

        void onMoreClick(final EntityWrapper model);

        void onCloseClick();
    }

    /**
     * Builds a one-user wrapper for listener callbacks. It copies the template type (also used as
     * the report type) and the timestamp from the bound model, and stores the card's index as the
     * position.
     */
    private EntityWrapper buildModel(UserDetail userDetail, final int position) {
        Entity tmpEntity = new Entity();
        tmpEntity.reportType = model.getTemplateType();
        tmpEntity.templateType = model.getTemplateType();
        tmpEntity.userDetail = userDetail;
        EntityWrapper user = new EntityWrapper(tmpEntity);
        user.setTimestamp(model.getTimestamp());
        user.setPosition(position);
        return user;
    }

    private FollowManager.FollowStateListener followListener = new FollowManager.FollowStateListener() {

        @Override
        public void onFollowStateChanged(final boolean followed, final String rid) {
            if (contentLayout != null) {
                for (int i = 0; i < contentLayout.getChildCount(); i++) {
                    // A null or empty rid matches no card. Only the first card whose tag equals
                    // the parsed rid is handled, then the listener returns.
                    if (!TextUtils.isEmpty(rid)
                            && contentLayout.getChildAt(i).getTag() != null
                            && contentLayout.getChildAt(i).getTag().equals(Integer.valueOf(rid))) {
                        FollowView followView = (FollowView) contentLayout.getChildAt(i)
                                .findViewById(R.id.user_recommend_follow_view);

                        // Updates only the first entity with that uid, so the model matches the
                        // card and a later bindModel shows the new state.
                        for (Entity entity : model.getUserList()) {
                            if (entity.userDetail.uid == Integer.valueOf(rid)) {
                                entity.userDetail.followed = followed;
                                break;
                            }
                        }

                        // Rebinds with the fixed MAIN_FOLLOW scene, not with followScene.
                        followView.bind(rid, followed, "MAIN_FOLLOW");
                        return;
                    }
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal on detach, so the manager only reaches this
        // view while it is in a window.
        ServiceRegistry.getFollowManager().addFollowStateListener(followListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceRegistry.getFollowManager().removeFollowStateListener(followListener);
    }
}
