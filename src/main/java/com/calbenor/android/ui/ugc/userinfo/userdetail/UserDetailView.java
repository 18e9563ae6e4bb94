/*
 * Binds a loaded User into the header of UserInfoActivity's profile screen. onAttached runs first:
 * it finds every view, builds the two follow widgets and the tabs, and wires the click and scroll
 * listeners, so onSuccess may only run after it. Each onSuccess stores the user, rebuilds the tabs
 * when their count changed, then rebinds the texts, badges, follow state and contact rows. Every
 * click goes through onClick, which dispatches by view id and reaches the presenter through a cast
 * to UserDetailPresenter. The scroll listener reads the title offsets measured after each bind,
 * and the top widget's follow state, to animate the collapsing header.
 */
package com.calbenor.android.ui.ugc.userinfo.userdetail;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.base.usecase.UseCaseView;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.android.ui.messenger.MessengerNavInfo;
import com.calbenor.android.ui.messenger.detail.MessengerActivity;
import com.calbenor.android.ui.ugc.userinfo.UserInfoActivity;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.android.ui.widgets.navigation.BottomNavigationLayout;
import com.calbenor.android.ui.widgets.navigation.OnTabSelectListener;
import com.calbenor.android.ui.widgets.navigation.TabItem;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.scrollable.ScrollableLayout;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.listener.OnRefreshListener;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter view for the profile header. It binds a loaded User into the header views, the tab
 * strip, the two follow widgets and the contact rows. It also drives the scroll animation of the
 * title, the top follow widget and the share button.
 */
public class UserDetailView extends UseCaseView<User> implements View.OnClickListener {

    /**
     * Header copy of the follow button, with view id 10000. It is added to fl_header_view and
     * revealed only by the scroll listener.
     */
    private UserFollowWidget topFollowWidget;
    /**
     * Banner follow button, found inside followLayout and given view id 10001.
     */
    private UserFollowWidget followWidget;
    private View shareButton;
    private ImageView inviteFriend;
    private ImageView backButton;
    private SmartRefreshLayout refreshLayout;
    private TextView likesNumView;
    private TextView followingNumView;
    private TextView followerNumView;
    private TextView nicknameView;
    private TextView idView;
    private ScrollableLayout scrollLayout;

    private ImageView avatarView;
    private ImageView vipIcon;

    /**
     * Updated only by onMessage with what 1, and clicking it opens the followers list.
     */
    private TextView followerRedNumView;
    private TextView bioView;
    private TextView genderView;
    private TextView ageView;
    private TextView cityView;

    private View infoLayout;
    private View followLayout;
    private View hostEditButton;
    private View hostLayout;

    private ViewPager viewPager;
    private BottomNavigationLayout tabLayout;

    /**
     * Translation the nickname reaches at full collapse. Set in the posted measurement in
     * onSuccess and multiplied by the scroll fraction.
     */
    private int titleOffsetX = 0;
    private int titleOffsetY = 0;

    private LinearLayout emailLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout insLayout;
    private TextView emailText;
    private TextView whatsappText;
    private TextView insText;

    private String avatarId;
    /**
     * Passed to both follow widgets in bindFollowState.
     */
    private String fromSource;

    /**
     * Null until the first non-null onSuccess. countTabs, initTabs, onContactClick and
     * trackVerifyClick all read it.
     */
    private User user;

    /**
     * Kept with its concrete type so refreshTabs can be called after a tab rebuild.
     */
    private UserInfoActivity hostActivity;

    /**
     * Replaced by every initTabs call. The count binders set titles on whichever instances are
     * current.
     */
    private TabItem videoTab;
    private TabItem likeTab;
    private TabItem musicTab;
    /**
     * List handed to tabLayout. refreshTabsIfChanged compares its size with countTabs.
     */
    private List<TabItem> tabs;
    private LinearLayout rewardVerify;
    private ImageView rewardVerifyIcon;
    private TextView rewardVerifyText;
    /**
     * Holds the plain post-count line tv_user_post, shown in place of the tab strip.
     */
    private ViewGroup tabContainer;

    /**
     * avatarId is the profile being shown. It decides own-profile behaviour for the tabs, bio,
     * gender, age, city and contact clicks.
     */
    public UserDetailView(UserInfoActivity activity, String avatarId, String fromSource) {
        super(activity);
        this.hostActivity = activity;
        this.avatarId = avatarId;
        this.fromSource = fromSource;
    }

    @Override
    public void onAttached() {

        // Every binder and listener dereferences these fields, so onAttached must run before any
        // onSuccess or click.
        backButton = (ImageView) activity.findViewById(R.id.iv_user_back);

        nicknameView = (TextView) activity.findViewById(R.id.tv_user_nickname);
        idView = (TextView) activity.findViewById(R.id.tv_user_id);
        refreshLayout = (SmartRefreshLayout) activity.findViewById(R.id.pf_Layout);
        scrollLayout = (ScrollableLayout) activity.findViewById(R.id.sl_root);
        avatarView = (ImageView) activity.findViewById(R.id.iv_user_avatar);
        vipIcon = (ImageView) activity.findViewById(R.id.iv_vip);

        followerRedNumView = (TextView) activity.findViewById(R.id.tv_follower_red_num);
        followingNumView = (TextView) activity.findViewById(R.id.tv_following_num);
        followerNumView = (TextView) activity.findViewById(R.id.tv_follower_num);
        likesNumView = (TextView) activity.findViewById(R.id.tv_likes_num);

        hostEditButton = activity.findViewById(R.id.tv_user_host_edit);
        hostLayout = activity.findViewById(R.id.user_host_layout_ll);
        inviteFriend = (ImageView) activity.findViewById(R.id.invite_friend);
        genderView = (TextView) activity.findViewById(R.id.tv_user_gender);
        ageView = (TextView) activity.findViewById(R.id.tv_user_age);
        cityView = (TextView) activity.findViewById(R.id.tv_user_city);

        infoLayout = activity.findViewById(R.id.ll_user_info);
        bioView = (TextView) activity.findViewById(R.id.tv_user_awosome);

        viewPager = (ViewPager) activity.findViewById(R.id.sl_vp);
        tabLayout = (BottomNavigationLayout) activity.findViewById(R.id.sl_tabs);
        tabContainer = (ViewGroup) activity.findViewById(R.id.ll_tab);
        shareButton = activity.findViewById(R.id.btn_share);

        rewardVerify = (LinearLayout) activity.findViewById(R.id.reward_verify);
        rewardVerifyIcon = (ImageView) activity.findViewById(R.id.reward_verify_icon);
        rewardVerifyText = (TextView) activity.findViewById(R.id.reward_verify_text);

        emailLayout = (LinearLayout) activity.findViewById(R.id.ll_user_email);
        whatsappLayout = (LinearLayout) activity.findViewById(R.id.ll_user_whatsapp);
        insLayout = (LinearLayout) activity.findViewById(R.id.ll_user_ins);
        emailText = (TextView) activity.findViewById(R.id.tv_user_email);
        whatsappText = (TextView) activity.findViewById(R.id.tv_user_whatsapp);
        insText = (TextView) activity.findViewById(R.id.tv_user_ins);
        // initFollowWidgets must come before bindListeners, which sets the callback on
        // followWidget and whose scroll listener reads topFollowWidget. initTabs needs tabLayout
        // and viewPager, both found above.
        initFollowWidgets();
        initTabs();
        bindListeners();
    }

    /**
     * Rebuilds the tabs only when their number differs. avatarId is fixed at construction, so
     * between loads only the musician check can change the count. A rebuild also makes the host
     * activity refresh its tabs.
     */
    private void refreshTabsIfChanged() {
        int count = countTabs();
        // Example: for another user who turns out to be a musician, countTabs gives 2. If tabs
        // holds only the video tab, its size is 1, so the tabs are rebuilt.
        if (count != tabs.size()) {
            initTabs();
            // Without a host activity, the tab strip is rebuilt but the activity is not told.
            if (hostActivity != null) {
                hostActivity.refreshTabs();
            }
        }
    }

    // Videos tab always; likes tab only on the own profile; music tab for musicians.
    private int countTabs() {
        // These conditions must match the ones in initTabs. If they differed, count would never
        // equal tabs.size() and every load would rebuild the tabs.
        int count = 1;
        if (UserBadges.isCurrentUid(avatarId)) {
            count++;
        }
        if (UserBadges.isMusician(user)) {
            count++;
        }
        return count;
    }

    @Override
    public void onSuccess(User user) {
        // Called before the null check, so it runs for every result, including a null user.
        refreshLayout.finishRefresh();
        if (user == null) {
            return;
        }
        this.user = user;
        // Must come after the user field is assigned, because countTabs and initTabs read that
        // field. It must also come before the count binders below. initTabs creates new TabItem
        // objects, and the titles have to be set on the new instances.
        refreshTabsIfChanged();
        // followLayout is created in initFollowWidgets during onAttached, so this needs onAttached
        // to have run. The listener is set again on every load and captures this load's user.
        ImageView messageButton = (ImageView) followLayout.findViewById(R.id.btn_msg);
        messageButton.setOnClickListener((v) -> {
            trackMessageClick();
            // The click has already been tracked, so a logged-out tap is reported before the login
            // dialog appears.
            if (!ServiceRegistry.getUserManager().isLoggedIn()) {
                ServiceRegistry.getUserManager().createLoginDialog(getActivity(), null, IUserManager.LoginSource.MESSENGER);
            } else {
                // Messaging opens only when isSend is 1. Any other value shows the status's
                // describe text in a single-button dialog instead.
                if (user.getMsgStatus() == null) {
                    // With no message status loaded, the tap does nothing beyond tracking.
                    return;
                }
                boolean showDialog = user.getMsgStatus().isSend != 1;
                if (showDialog) {
                    CommonDialog.create(getActivity()).setSingleButton(true).setContent(user.getMsgStatus().describe)
                            .show();
                } else {
                    Intent intent = new Intent(getActivity(), MessengerActivity.class);
                    MessengerNavInfo messengerNavInfo = new MessengerNavInfo();
                    messengerNavInfo.setUid(user.getUid());
                    messengerNavInfo.setMgId(user.getMageId());
                    messengerNavInfo.setNick(user.getNickname());
                    messengerNavInfo.setUserType(0);
                    messengerNavInfo.setAvatar(user.getAvatarUrl());
                    intent.putExtra("nav_info", messengerNavInfo);
                    getActivity().startActivity(intent);
                }
            }
        });
        // The enabled icon needs a non-null status with isSend equal to 1; anything else gets the
        // disabled icon.
        messageButton.setImageResource(user.getMsgStatus() != null && user.getMsgStatus().isSend == 1 ? R.drawable.ic_messenger_enabled : R.drawable.ic_messenger_disabled);

        nicknameView.setText(user.getNickname());

        // Posted so it runs after layout, when the measured sizes are valid. Until it runs, both
        // offsets stay 0 and scrolling does not move the nickname. Example at density 2: parent
        // 360px, title 200px, so X = 92 - (160 >> 1) = 12. Parent height 100px, title 40px, so Y =
        // (60 >> 1) - 22 = 8.
        nicknameView.post(() -> {
            View parent = (View) nicknameView.getParent();
            int titleWidth = nicknameView.getMeasuredWidth();
            int titleHeight = nicknameView.getMeasuredHeight();
            int parentWidth = parent.getWidth();
            int parentHeight = parent.getHeight();
            int avatarRadius = ScreenUtils.dpToPx(11);
            titleOffsetX = ScreenUtils.dpToPx(46) - ((parentWidth - titleWidth) >> 1);
            titleOffsetY = ((parentHeight - titleHeight) >> 1) - avatarRadius;
        });

        // Shown with an "ID:" prefix and fades out as the header collapses.
        idView.setText("ID:" + user.getMageId());
        followingNumView.setText(StringUtils.formatNumber(user.getFollowNum()));
        followerNumView.setText(StringUtils.formatNumber(user.getFollowedNum()));
        likesNumView.setText(StringUtils.formatNumber(user.getLikedNum()));

        // init user info
        bindBio(user);
        bindGenderAndAge(user);
        bindCity(user);
        bindFollowState(user);
        bindVideoCount(user);
        bindLikeCount(user);
        bindMusicCount(user);
        // Hands the user to the presenter, which receives the follow state.
        notifyUserBound(user);
        bindVip(user);
        bindRewardVerify(user);
        bindContacts(user);

        // Reads the visibilities just set by the gender, age and city binders, so it must run
        // after them. The row is hidden only when all three are not visible.
        if (genderView.getVisibility() != View.VISIBLE && ageView.getVisibility() != View.VISIBLE &&
            cityView.getVisibility() != View.VISIBLE) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
        }

        // Asks for an 80dp square avatar, with the default header drawable shown until it loads or
        // when it fails.
        ImageBinder.bindUrlWithPlaceholder(avatarView, ImageUrlBuilder.buildSquareUrl(user.getAvatarUrl(), ScreenUtils.dpToPx(80f)), R.drawable.home_user_header_default);

        // Reassigned on every load, so the preview always uses the latest avatar url. The
        // own-profile flag is passed along with it.
        avatarView.setOnClickListener((v) -> {
            NavigationUtils.openPicturePreview(activity, user.getAvatarUrl(), avatarView, UserBadges.isCurrentUid(avatarId));
            ((UserDetailPresenter) presenter).trackEvent("top", "avatar");
        });
    }

    private void bindRewardVerify(User user) {
        // isVerified alone chooses the branch. Clicks on the row open the web page in either
        // branch.
        if (UserBadges.isVerified(user)) {
            rewardVerify.setVisibility(View.VISIBLE);
            rewardVerifyIcon.setImageResource(R.drawable.icon_reward_verify);
            rewardVerifyText.setText(R.string.reward_verified_user);
            rewardVerifyText.setTextColor(hostActivity.getResources().getColor(R.color.C6));
            // The verified and unverified branches each reset every style the other sets. The same
            // views are reused across loads, so a style left over from the other branch would
            // stay.
            rewardVerifyText.setBackground(null);
            rewardVerifyText.setTextSize(14);
            // The typeface is loaded from the asset on every verified bind.
            rewardVerifyText.setTypeface(Typeface.createFromAsset(hostActivity.getAssets(), "fonts/Akrobat-Bold.ttf"));
        }else {
            // The unverified badge appears only on the user's own profile. For other users without
            // verification the whole row is gone.
            rewardVerify.setVisibility(UserBadges.isCurrentUser(user)? View.VISIBLE : View.GONE);
            rewardVerifyIcon.setImageResource(R.drawable.icon_reward_verify_not);
            rewardVerifyText.setBackgroundResource(R.drawable.bg_reward_not_verify);
            rewardVerifyText.setTextColor(hostActivity.getResources().getColor(R.color.C2));
            rewardVerifyText.setTextSize(12);
            rewardVerifyText.setText(R.string.reward_verified_no_user);
            rewardVerifyText.setTypeface(Typeface.DEFAULT);
        }
    }

    private void bindVip(User user) {
        UserBadges.showVipBadge(vipIcon, user.getVipExtend(), false);
    }

    private void bindBio(User user) {
        // On the own profile the bio view is always visible, with a hint in C3 when the bio is
        // empty. That keeps it tappable, and onClick opens the editor only for the own profile.
        // For other users an empty bio hides the view.
        if (UserBadges.isCurrentUid(avatarId)) {
            String bio = user.getBiography();
            if (TextUtils.isEmpty(bio)) {
                bioView.setText(activity.getResources().getString(R.string.ugc_me_profile_profile_hint));
                bioView.setTextColor(activity.getResources().getColor(R.color.C3));
            } else {
                bioView.setText(bio);
                bioView.setTextColor(activity.getResources().getColor(R.color.C1));
            }
            bioView.setVisibility(View.VISIBLE);
        } else {
            // The text is set even when empty, and the view is then hidden.
            bioView.setText(user.getBiography());
            bioView.setVisibility(TextUtils.isEmpty(user.getBiography()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the user's contact entries (email, WhatsApp, Instagram).
     *
     * @param user
     */

    private void bindContacts(User user) {
        // Each row is shown only when its value is not empty according to CollectionUtils.isEmpty,
        // and its text is set only in that case.
        if (!CollectionUtils.isEmpty(user.getEmail())) {
            ViewUtils.setVisibility(emailLayout, View.VISIBLE);
            emailText.setText(user.getEmail());
        } else {
            ViewUtils.setVisibility(emailLayout, View.GONE);
        }

        if (!CollectionUtils.isEmpty(user.getWhatsAccount())) {
            ViewUtils.setVisibility(whatsappLayout, View.VISIBLE);
            whatsappText.setText(user.getWhatsAccount());
        } else {
            ViewUtils.setVisibility(whatsappLayout, View.GONE);
        }

        if (!CollectionUtils.isEmpty(user.getInsAccount())) {
            ViewUtils.setVisibility(insLayout, View.VISIBLE);
            insText.setText(user.getInsAccount());
        } else {
            ViewUtils.setVisibility(insLayout, View.GONE);
        }

        // Listeners are attached even to hidden rows. onContactClick ignores clicks on the own
        // profile and before the first user has loaded.
        ViewUtils.setDebouncedClickListener(emailLayout, this);
        ViewUtils.setDebouncedClickListener(whatsappLayout, this);
        ViewUtils.setDebouncedClickListener(insLayout, this);

    }

    /**
     * onTabSelect passes the position, not the tag, to the ViewPager. The order here (videos,
     * likes, music) must therefore match the page order, even when the likes tab is left out. At
     * attach time the user field is still null. The list is rebuilt by refreshTabsIfChanged once a
     * loaded user changes the count.
     */
    private void initTabs() {
        // Creates a new list and new TabItem objects on every call, so any titles set on the old
        // tabs are lost.
        tabs = new ArrayList<>();
        // Tags are fixed at 0, 1 and 2 whichever tabs are added, and tabs are told apart here only
        // by position.
        videoTab = new TabItem.TabItemBuilder(activity).setTag(0).setImageResId(R.drawable.userinfo_tab_video_selector).setTextColorResId(R.color.tab_ugc_author_text_color_selector).setDividerVisible(false).build();
        likeTab = new TabItem.TabItemBuilder(activity).setTag(1).setImageResId(R.drawable.userinfo_tab_like_selector).setTextColorResId(R.color.tab_ugc_author_text_color_selector).setDividerVisible(true).build();
        musicTab = new TabItem.TabItemBuilder(activity).setTag(2).setImageResId(R.drawable.userinfo_tab_original_music_selector).setTextColorResId(R.color.tab_ugc_author_text_color_selector).setDividerVisible(true).build();

        tabs.add(videoTab);
        if (UserBadges.isCurrentUid(avatarId)) {
            tabs.add(likeTab);
        }
        if (UserBadges.isMusician(user)) {
            tabs.add(musicTab);
        }

        // Example: another user who is a musician gets the list video, music. Selecting music
        // passes position 1 to the ViewPager, even though that tab's tag is 2. setCurrentIndex(0)
        // resets the selection on every rebuild.
        tabLayout.builder().setTabs(tabs).setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position, Object tag) {
                viewPager.setCurrentItem(position, true);
            }
        }).setCurrentIndex(0).build();
    }

    private void bindGenderAndAge(User user) {
        // Male, then female, then an edit prompt on the own profile; otherwise the gender view is
        // hidden.
        if (user.isMale()) {
            genderView.setText(R.string.ugc_me_profile_male);
            genderView.setBackgroundResource(R.drawable.userinfo_gender_male);
            genderView.setTextColor(activity.getResources().getColor(R.color.userinfo_male_text_color));
        } else if (user.isFemale()) {
            genderView.setText(R.string.ugc_me_profile_female);
            genderView.setBackgroundResource(R.drawable.userinfo_gender_female);
            genderView.setTextColor(activity.getResources().getColor(R.color.userinfo_female_text_color));
        } else if (UserBadges.isCurrentUid(avatarId)) {
            genderView.setText(R.string.ugc_me_profile_sexual);
            genderView.setBackgroundResource(R.drawable.userinfo_profile_edit);
            genderView.setTextColor(activity.getResources().getColor(R.color.C2));
        } else {
            genderView.setVisibility(View.GONE);
        }

        // Only a positive age is shown; 0 or below counts as unknown.
        if (user.getAge() > 0) {
            ageView.setText(String.valueOf(user.getAge()));
            ageView.setBackgroundResource(R.drawable.userinfo_profile_birth);
            ageView.setTextColor(activity.getResources().getColor(R.color.userinfo_birth_text_color));
        } else if (UserBadges.isCurrentUid(avatarId)) {
            ageView.setText(R.string.user_age);
            ageView.setBackgroundResource(R.drawable.userinfo_profile_edit);
            ageView.setTextColor(activity.getResources().getColor(R.color.C2));
        } else {
            ageView.setVisibility(View.GONE);
        }
    }

    private void bindCity(User user) {
        if (TextUtils.isEmpty(user.getAddress())) {
            if (UserBadges.isCurrentUid(avatarId)) {
                cityView.setText(R.string.ugc_me_profile_hometown);
                cityView.setBackgroundResource(R.drawable.userinfo_profile_edit);
                cityView.setTextColor(activity.getResources().getColor(R.color.C2));
            } else {
                cityView.setVisibility(View.GONE);
            }
        } else {
            // Newlines are removed so the address stays on one line.
            cityView.setText(user.getAddress().replaceAll("\n", ""));
            cityView.setBackgroundResource(R.drawable.userinfo_profile_city);
            cityView.setTextColor(activity.getResources().getColor(R.color.userinfo_city_text_color));
        }
    }

    // Follow states: 1 = own profile, 2 = not following, 3 = following.
    private void bindFollowState(User user) {
        // Own profile: the edit row and the tab strip are shown, and the follow row and the plain
        // post count are hidden.
        if (UserBadges.isCurrentUid(user.getUid())) {
            hostLayout.setVisibility(View.VISIBLE);
            topFollowWidget.setFollowState(1);
            followWidget.setFollowState(1);
            followLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.GONE);
        } else {
            // The message button lives inside followLayout, which is hidden on the own profile and
            // shown with it for others.
            followLayout.findViewById(R.id.btn_msg).setVisibility(View.VISIBLE);
            hostLayout.setVisibility(View.GONE);
            // bind runs before setFollowState. When following, the follow source is set before
            // state 3 is applied.
            followWidget.bind(avatarId, user.isFollowing(), fromSource);
            topFollowWidget.bind(avatarId, user.isFollowing(), fromSource);
            if (user.isFollowing()) {
                topFollowWidget.setFollowState(3);
                // Only the banner widget receives the follow source, and the top widget gets state
                // 3 without it.
                followWidget.setFollowSource(user.getFollowSource());
                followWidget.setFollowState(3);
            } else {
                topFollowWidget.setFollowState(2);
                followWidget.setFollowState(2);
            }

            // Other users get the tab strip only when they are musicians. Otherwise only the plain
            // post count in tabContainer is shown.
            if (UserBadges.isMusician(user)) {
                tabLayout.setVisibility(View.VISIBLE);
                tabContainer.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.GONE);
                tabContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindVideoCount(User user) {
        // Formatted once for the tab title and once for the post-count line, so both show the same
        // value.
        String videoCountStr = StringUtils.formatNumber(user.getVideoNum());
        videoTab.setTitle(StringUtils.formatNumber(user.getVideoNum()));

        // This post-count line is the only count visible when tabLayout is hidden.
        TextView postCountTextView = (TextView) tabContainer.findViewById(R.id.tv_user_post);
        // Produces the formatted count, a space, then the user_posts string.
        postCountTextView.setText(videoCountStr + " " + activity.getResources().getString(R.string.user_posts));
    }

    private void bindMusicCount(User user) {
        musicTab.setTitle(StringUtils.formatNumber(user.getMusicNum()));
    }

    private void bindLikeCount(User user) {
        likeTab.setTitle(StringUtils.formatNumber(user.getLikeNum()));
    }

    private void notifyUserBound(User user) {
        ((UserDetailPresenter) presenter).notifyFollowState(user);
    }


    @Override
    public void onMessage(Message value) {
        // Message 1 carries a Bundle with "visible" and "num". If a key is missing, the defaults
        // false and 0 are used.
        switch (value.what) {
            // Any other what value is ignored.
            case 1: {
                // obj must be a Bundle. Anything else throws a ClassCastException here.
                Bundle messageBundle = (Bundle) value.obj;
                boolean visible = messageBundle.getBoolean("visible", false);
                int followerNum = messageBundle.getInt("num", 0);

                // Before onAttached the view is null, and the update is dropped.
                if (followerRedNumView != null) {
                    ViewUtils.setFollowerCount(followerRedNumView, followerNum, visible);
                }

                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Single handler for every view that registered this class, dispatching on the view id.
        switch (v.getId()) {
            case R.id.iv_user_back: {
                // finish is called first, and the exit event is still reported afterwards.
                activity.finish();
                ClickEvent event = new ClickEvent();
                event.setModuleAndRecord("top");
                event.setActionAndRecord("exit");
                event.addArg("action_detail", "button");
                AnalyticsReporter.report(event);
                break;
            }
            case R.id.btn_share: {
                trackShareClick();
                // Reads the presenter's current user rather than the field. When it is null, only
                // the tracking call has happened.
                User user = ((UserDetailPresenter) presenter).getCurrentUser();
                if (user != null) {
                    ShareLauncher.shareUser(activity, user.getUid(),
                            user.getNickname(),
                            UserBadges.isCurrentUser(user));
                }
                break;
            }
            case R.id.tv_user_host_edit: {
                ((UserDetailPresenter) presenter).openEditor("top");
                break;
            }
            case R.id.ll_user_info:
            case R.id.tv_user_awosome: {
                // Other users' info row and bio ignore taps.
                if (UserBadges.isCurrentUid(avatarId)) {
                    ((UserDetailPresenter) presenter).openEditor("info");
                }
                break;
            }
            case R.id.tv_follower_red_num:
            case R.id.tv_follower_num:
            case R.id.tv_follower: {
                ((UserDetailPresenter) presenter).openFollowers();
                break;
            }

            case R.id.ll_following: {
                ((UserDetailPresenter) presenter).openFollowing();
                break;
            }
            case R.id.ll_likes: {
                ((UserDetailPresenter) presenter).showHearts();
                break;
            }
            case R.id.invite_friend: {
                NavigationUtils.openUGCFriends(activity, "INVITE_FRIENDS");
                trackFriendsClick();
                break;
            }
            case R.id.fav_videos: {
                NavigationUtils.openUserFav(getActivity());
                break;
            }
            // top follow widget in the header
            case 10000: {
                // State 3 reports "unsub" and state 2 reports "sub". State 1, the own profile,
                // reports nothing.
                if (topFollowWidget.getState() == 3) {
                    ((UserDetailPresenter) presenter).trackEvent("top", "unsub");
                } else if (topFollowWidget.getState() == 2) {
                    ((UserDetailPresenter) presenter).trackEvent("top", "sub");
                    if (ServiceRegistry.getUserManager().isLoggedIn()) {
                        DialogHelper.showGuestLoginTip(activity);
                    }
                }
                break;
            }
            // follow widget in the banner
            case 10001: {
                // Same rules as the header widget above, and both report with the "top" module.
                if (followWidget.getState() == 3) {
                    ((UserDetailPresenter) presenter).trackEvent("top", "unsub");
                } else if (followWidget.getState() == 2) {
                    ((UserDetailPresenter) presenter).trackEvent("top", "sub");
                    if (ServiceRegistry.getUserManager().isLoggedIn()) {
                        DialogHelper.showGuestLoginTip(activity);
                    }
                }
                break;
            }
            case R.id.reward_verify: {
                NavigationUtils.openUserWebPage(hostActivity);
                trackVerifyClick();
                break;
            }
            case R.id.ll_user_email:
            case R.id.ll_user_whatsapp:
            case R.id.ll_user_ins: {
                // All three contact rows share one handler, and which row was tapped does not
                // change the result.
                onContactClick();
                break;
            }
        }
    }

    /**
     * Contact rows open the messenger only when viewing another user.
     */
    private void onContactClick() {
        // On the own profile, contact rows are shown but their taps do nothing.
        if (UserBadges.isCurrentUid(avatarId)) {
            return;
        }
        // user stays null until the first successful load, so early clicks are dropped.
        if (user != null) {
            // Opens the messenger with avatarId as the uid and user type 0, using the loaded
            // user's display data.
            NavigationUtils.openMessenger(activity, avatarId, user.getMageId(), user.getNickname(), user.getAvatarUrl(), 0, false);
        }
    }

    private void initFollowWidgets() {
        // Builds both follow widgets and attaches them to containers that the layout must already
        // hold, fl_header_view and fl_user_banner.
        topFollowWidget = new UserFollowWidget(activity);
        // The ids 10000 and 10001 are matched as constants in onClick. They must not equal any
        // resource id handled there.
        topFollowWidget.setId(10000);
        topFollowWidget.setTextSize(12);
        // Starts in the not-following state before any user is loaded, and bindFollowState later
        // sets the real state.
        topFollowWidget.setFollowState(2);
        topFollowWidget.setClickListener(this);
        // The top widget starts gone, transparent and disabled. Only the scroll listener reveals
        // and enables it.
        topFollowWidget.setVisibility(View.GONE);
        topFollowWidget.setAlpha(0);
        topFollowWidget.setEnabled(false);
        /**
         * 靠右上角
         */
        int topFollowWidgetWidth = ScreenUtils.dpToPx(62);
        int topFollowWidgetHeight = ScreenUtils.dpToPx(26);
        FrameLayout titleLayout = (FrameLayout) activity.findViewById(R.id.fl_header_view);
        // A 62x26dp box, centred vertically at the right of the header, 8dp in from the edge.
        FrameLayout.LayoutParams topFollowParams = new FrameLayout.LayoutParams(topFollowWidgetWidth, topFollowWidgetHeight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        topFollowParams.rightMargin = ScreenUtils.dpToPx(8);
        // Placed at the right of fl_header_view, on top of the header title area.
        titleLayout.addView(topFollowWidget, topFollowParams);

        // add follow button
        followLayout = LayoutInflater.from(activity).inflate(R.layout.ugc_layout_user_follow, null);
        // The inflated layout has no parent, so followParams below decide its size. It also holds
        // btn_msg, which onSuccess and bindFollowState look up.
        followWidget = (UserFollowWidget) followLayout.findViewById(R.id.follow_btn);
        followWidget.setId(10001);
        followWidget.setTextSize(14);
        followWidget.setClickListener(this);

        // The banner container into which the inflated follow row is placed.
        FrameLayout followLayoutContainer = (FrameLayout) activity.findViewById(R.id.fl_user_banner);

        // 在video block区域从左向右扩展
        FrameLayout.LayoutParams followParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Fills the banner width between a 126dp left margin and a 24dp right margin, 70dp from
        // the top.
        followParams.topMargin = ScreenUtils.dpToPx(70);
        followParams.leftMargin = ScreenUtils.dpToPx(126);
        followParams.rightMargin = ScreenUtils.dpToPx(24);
        followLayoutContainer.addView(followLayout, followParams);
    }

    private void bindListeners() {
        // Online, the host activity reloads everything. Offline, refreshLayout.finishRefresh() is called and a
        // network error toast is shown.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshView -> {
            if (NetworkUtils.isNetworkAvailable()) {
                // Only a UserInfoActivity can reload everything, and any other host leaves the
                // refresh running.
                if (activity instanceof UserInfoActivity) {
                    ((UserInfoActivity) activity).refreshAll();
                }
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    ToastUtils.showToastRes(R.string.g_network_error);
                }
            }
        });

        // All these views share this class as listener, and onClick routes them by id.
        infoLayout.setOnClickListener(this);
        bioView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        followerRedNumView.setOnClickListener(this);
        hostEditButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        inviteFriend.setOnClickListener(this);

        activity.findViewById(R.id.ll_following).setOnClickListener(this);
        activity.findViewById(R.id.ll_likes).setOnClickListener(this);
        activity.findViewById(R.id.tv_follower_num).setOnClickListener(this);
        activity.findViewById(R.id.tv_follower).setOnClickListener(this);
        activity.findViewById(R.id.fav_videos).setOnClickListener(this);

        rewardVerify.setOnClickListener(this);

        // Fires on each scroll step with currentY in pixels. It drives the title, the top follow
        // widget, the share button and whether pull-to-refresh is allowed.
        scrollLayout.setOnScrollListener((currentY, maxY) -> {
            // ================top title伸缩，以及平移动效=================

            float fraction = currentY / (float) ScreenUtils.dpToPx(100);
            // The fraction is currentY over 100dp, clamped to 0 to 1. Example at density 2: 100dp
            // is 200px, so currentY 50 gives 0.25, the id alpha becomes 0.75, and the nickname
            // moves a quarter of its offsets.
            fraction = fraction > 1 ? 1 : fraction;
            fraction = fraction < 0 ? 0 : fraction;
            float idFraction = 1 - fraction;
            ViewHelper.setAlpha(idView, idFraction);
            // Until the posted measurement in onSuccess runs, both offsets are 0 and the nickname
            // stays put.
            nicknameView.setTranslationX(titleOffsetX * fraction);
            nicknameView.setTranslationY(titleOffsetY * fraction);

            // ================top follow伸缩=================
            int maxWidgetVisibleHeight = ScreenUtils.dpToPx(88);
            int minWidgetVisibleHeight = ScreenUtils.dpToPx(76);
            // The top follow widget fades in over a 12dp band, from 76dp to 88dp of scroll. At
            // 82dp widgetRaw is 0.5. Below 76dp it is 0 and the widget is gone and disabled.
            float widgetRaw = (currentY - minWidgetVisibleHeight) / (float)(maxWidgetVisibleHeight - minWidgetVisibleHeight);
            widgetRaw = widgetRaw > 1 ? 1 : widgetRaw;
            widgetRaw = widgetRaw < 0 ? 0 : widgetRaw;
            ViewHelper.setAlpha(topFollowWidget, widgetRaw);
            // While following, or on the own profile, the widget stays hidden whatever the scroll.
            // Alpha is forced to 0 so the share check below sees it as hidden.
            if (topFollowWidget.getState() == 3 || UserBadges.isCurrentUid(avatarId)) {
                // Also runs on every scroll step, so a widget set to state 3 by a follow is hidden
                // at the next scroll.
                topFollowWidget.setVisibility(View.GONE);
                ViewHelper.setAlpha(topFollowWidget, 0);
            } else {
                // Visible whenever any alpha is applied, including while it is still fading in.
                topFollowWidget.setVisibility(widgetRaw == 0 ? View.GONE : View.VISIBLE);
            }

            // ================top share伸缩=================
            if (topFollowWidget.getVisibility() == View.VISIBLE && topFollowWidget.getAlpha() > 0) {
                // 全部消失
                shareButton.setVisibility(View.GONE);
            } else {
                // 出现
                shareButton.setVisibility(View.VISIBLE);
            }

            // Enabled whenever widgetRaw is above 0, so at full transparency it ignores clicks.
            topFollowWidget.setEnabled(widgetRaw == 0 ? false : true);

            // Pull-to-refresh is allowed only while the scroll layout reports it is at the top, so
            // dragging down mid-page scrolls instead.
            refreshLayout.setEnableRefresh(scrollLayout.isScrolledToTop());
        });

        followWidget.setFollowCallBack((isFollow, v) -> {

        });
    }

    /**
     * Reports a click on the share button.
     */
    private void trackShareClick() {
        // Takes the title from the nickname view, which is empty if no user has loaded yet.
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("top");
        event.setActionAndRecord("activeshare");
        event.addArg("avatar_id", avatarId);
        event.addArg("avatar_title", nicknameView.getText().toString());
        AnalyticsReporter.report(event);
    }

    /**
     * Called at the start of every message-button tap, before the login and status checks.
     */
    private void trackMessageClick() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("top");
        event.setActionAndRecord("message");
        event.addArg("avatar_id", avatarId);
        event.addArg("avatar_title", nicknameView.getText().toString());
        AnalyticsReporter.report(event);
    }

    private void trackFriendsClick() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("top");
        event.setActionAndRecord("friends");
        AnalyticsReporter.report(event);
    }

    private void trackVerifyClick() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("top");
        event.setActionAndRecord("aut");
        event.addArg("avatar_id", avatarId);
        event.addArg("avatar_title", nicknameView.getText().toString());
        // Reports "1" for a verified user and "0" otherwise, from the user field as it was last
        // loaded.
        event.addArg("is_aut", UserBadges.isVerified(user) ? "1" : "0");
        AnalyticsReporter.report(event);
    }
}
