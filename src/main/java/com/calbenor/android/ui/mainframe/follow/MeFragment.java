/*
 * Builds a profile page: a header with avatar, name, follower count and notice, message and wallet
 * entries, and a list of menu rows shown through MeAdapter. onCreateView creates a FrameLayout
 * root and calls setupContent, which inflates the layout, builds the header and adapter in
 * initListView, seeds the mission badge state and builds the menu, then registers listeners for
 * stored notice status, login, wallet, network, drafts and sync events. Those listeners redraw the
 * page through refreshUserInfo, refreshMenu and updateNoticeBadges. missionCount and missionFlag
 * carry the mission badge state into refreshMenu, and followerText is shared by the header
 * binders. Most taps call dismissDelayed, which notifies the host's DismissListener; listeners are
 * removed in onDestroy and onDestroyView.
 */
package com.calbenor.android.ui.mainframe.follow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.android.record.draft.DraftManager;
import com.calbenor.android.R;
import com.calbenor.android.base.task.launch.LaunchManager;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.test.activity.EggActivity;
import com.calbenor.android.third.PlatformFactory;
import com.calbenor.android.ui.activity.DraftActivity;
import com.calbenor.android.ui.activity.NoticeActivity;
import com.calbenor.android.ui.activity.SettingActivity;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.wallet.manager.WalletDialogManager;
import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.android.wallet.mission.analytics.MissionTracker;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.model.redpoint.RedPointStatus;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.detect.NetStateChangeReceiver;
import com.calbenor.base.permission.PermissionFlow;
import com.calbenor.base.permission.component.PermissionHelper;
import com.calbenor.base.permission.component.callback.PermissionDialogCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.network.NetworkUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeFragment extends LazyFragment {

    /**
     * One menu row. The id selects the click action in initListView and whether bindItem shows the
     * chest area. badgeCount above zero shows a number; otherwise showBadge alone controls a plain
     * red dot.
     */
    private class MeMenuItem {
        int id;
        int iconRes;
        int titleRes;
        boolean showBadge;
        int badgeCount;

        /**
         * Defaults badgeCount to 0, so getView takes the dot branch and only showBadge decides
         * what is shown.
         */
        MeMenuItem(int id, int iconRes, int titleRes, boolean showBadge) {
            this(id, iconRes, titleRes, showBadge, 0);
        }

        MeMenuItem(int id, int iconRes, int titleRes, boolean showBadge, int badgeCount) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.showBadge = showBadge;
            this.badgeCount = badgeCount;
        }
    }

    /**
     * Caches the view lookups of one row so a recycled row is not searched again on every bind.
     */
    private class ItemHolder {
        ImageView iconView;
        com.calbenor.base.language.widget.TextView titleView;
        View redDot;
        TextView redNumText;

        //任务入口
        View chestLayout;
        TextView chestContent;
        ImageView chestIcon;

        ItemHolder(View parent) {

            iconView = (ImageView) parent.findViewById(R.id.me_page_icon);
            titleView = (com.calbenor.base.language.widget.TextView) parent
                    .findViewById(R.id.me_page_title);
            redDot = parent.findViewById(R.id.me_page_red);
            redNumText = (TextView) parent.findViewById(R.id.me_page_red_num);

            chestLayout = parent.findViewById(R.id.daily_chest_layout);
            chestContent = (TextView)parent.findViewById(R.id.daily_chest_content);
            chestIcon = (ImageView)parent.findViewById(R.id.daily_chest_icon);
            // getView's reuse branch reads the holder back from this tag, so a row view must
            // always be built through this constructor.
            parent.setTag(this);
        }
    }

    /**
     * Serves MeMenuItem rows to the list. Adapter index 0 is the first row under the header,
     * because the header is not counted here.
     */
    private class MeAdapter extends BaseAdapter {

        /**
         * Holds its own list: setItems clears it and copies the caller's entries, so later changes
         * to the caller's list do not reach the adapter.
         */
        private List<MeMenuItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        MeAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position. The click handler reads the row from the adapter's
            // items, not from this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // A null convertView means a new row must be inflated. Otherwise the recycled row and
            // its tagged holder are reused and every field is rebound below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_me_list_item, parent, false);
                holder = new ItemHolder(convertView);
            } else {
                holder = (ItemHolder)convertView.getTag();
            }

            MeMenuItem item = items.get(position);
            holder.iconView.setImageResource(item.iconRes);
            holder.titleView.setTextById(item.titleRes);

            // Runs on every bind, not only for new rows. A recycled row that last showed the
            // mission entry would otherwise keep its chest area visible.
            bindItem(item, holder);

            // A count wins over the dot. With 3 unuploaded drafts (count 3, showBadge true) the
            // dot is hidden and the number shows. With mission count 0 and flag true, the number
            // is cleared and the dot is shown.
            if (item.badgeCount > 0) {
                holder.redDot.setVisibility(View.GONE);
                ViewUtils.setBadgeCount(holder.redNumText, item.badgeCount, item.showBadge);
            } else {
                ViewUtils.setBadgeCount(holder.redNumText, 0, false);
                holder.redDot.setVisibility(item.showBadge ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }

        //重新绑定的内容
        void bindItem(MeMenuItem item, ItemHolder holder) {
            // 8: mission center
            if (item.id == 8) {
                ViewUtils.setVisibility(holder.chestLayout, View.VISIBLE);

                //这里绑定相关数据即可
                String bannerShowName = ServiceRegistry.getMissionManager().getMiscConfig().getBannerShowName();
                String bannerPicUrl = ServiceRegistry.getMissionManager().getMiscConfig().getBannerPicUrl();

                if (!CollectionUtils.isEmpty(bannerShowName)) {
                    holder.chestContent.setText(bannerShowName);
                }

                if (!CollectionUtils.isEmpty(bannerPicUrl)) {
                    // The image URL is sized for a 24dp square, and the placeholder drawable shows
                    // until it loads.
                    String url = ImageUrlBuilder.buildSquareUrl(bannerPicUrl, ScreenUtils.dpToPx(24));
                    ImageBinder.bindUrlWithPlaceholder(holder.chestIcon, url, R.drawable.mission_today_point_level_5);
                }

            } else {
                ViewUtils.setVisibility(holder.chestLayout, View.GONE);
            }
        }

        /**
         * Replaces all rows and redraws the list. The adapter has no other way to change its rows.
         */
        void setItems(List<MeMenuItem> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Lets the host close this page. It is called at once by notifyDismiss or 500 ms later by
     * dismissDelayed.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Root view created in onCreateView. It is the parent for inflation, the scope for the list
     * lookup, and the view that dismissDelayed posts on.
     */
    private ViewGroup container;
    /**
     * Stays null until initListView inflates the header. updateUserInfo returns early while it is
     * null.
     */
    private View headerView;
    /**
     * Set by updateUserInfo from the header. bindFollowerCount does nothing while it is null, and
     * bindUser attaches a click listener to it.
     */
    private TextView followerText;
    private MeAdapter adapter;
    private Dialog loadingDialog;
    private IUserManager userManager;
    /**
     * Cached from the "me_mission" status in setupContent and noticeListener. refreshMenu reads it
     * for the mission row's number.
     */
    private int missionCount;
    /**
     * Cached with missionCount. refreshMenu uses it as the mission row's showBadge.
     */
    private boolean missionFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container must be assigned before setupContent, which inflates into it and looks up
        // the list inside it.
        this.container = new FrameLayout(container.getContext());
        // Must be set before setupContent, because initListView calls updateUserInfo, which reads
        // the current user through it.
        userManager = ServiceRegistry.getUserManager();
        // Paired with removeFollowStateListener in onDestroyView.
        ServiceRegistry.getFollowManager().addFollowStateListener(userStateListener);
        setupContent();
        return this.container;
    }

    /**
     * Registered for both "notice_misc" and "notice_private", so any load on either key rereads
     * mission and follower status and redraws the menu and badges. The mission fields are set
     * before reloadMenu so the rebuilt row uses the new values.
     */
    private KeyValueStore.MapCallback noticeListener = new KeyValueStore.MapCallback() {
        @Override
        public void onMapLoaded(Map<String, RedPointStatus> resultMap) {
            missionCount = resultMap.get("me_mission").getNum();
            missionFlag = resultMap.get("me_mission").isShow();
            bindFollowerCount(resultMap.get("me_follower"));
            reloadMenu();
            updateNoticeBadges();
        }
    };

    /**
     * Registered at the end of setupContent, after the header exists, because the callback calls
     * updateNoticeBadges, which needs headerView.
     */
    private void registerNoticeListeners() {
        ServiceRegistry.getKeyValueStore().addListener("notice_misc", noticeListener);
        ServiceRegistry.getKeyValueStore().addListener("notice_private", noticeListener);
    }

    private void unregisterNoticeListeners() {
        ServiceRegistry.getKeyValueStore().removeListener("notice_misc", noticeListener);
        ServiceRegistry.getKeyValueStore().removeListener("notice_private", noticeListener);
    }

    @SuppressLint("InflateParams")
    private void initListView() {

        // The list must come from main_me_fragment, which setupContent inflates into container
        // just before this call.
        ListView listView = container.findViewById(R.id.me_page_list);
        // headerView is assigned here, before updateUserInfo, so that call is not skipped. The
        // header is added before setAdapter, as older ListView versions require.
        listView.addHeaderView(headerView = ViewUtils.inflateAs(listView, R.layout.main_me_list_header));
        // Runs before the adapter exists. updateUserInfo does not touch the adapter, but
        // refreshUserInfo does, so it must not be called here.
        updateUserInfo();

        adapter = new MeAdapter(getContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // advoid header view
            if (ViewUtils.isFastClick() || position == 0) {
                return;
            }

            // List positions are one ahead of adapter indices. With the mission row first, tapping
            // position 2 reads index 1, the search row.
            int menuId = ((MeMenuItem) adapter.getItem(position - 1)).id;
            // The case ids must match those given in refreshMenu. An id with no case does nothing.
            switch (menuId) {
                case 8: // mission center
                    NavigationUtils.openMissionCenter(getActivity());
                    MissionTracker.trackMissionMenuClick();
                    dismissDelayed();
                    break;
                case 2: // search
                    NavigationUtils.openUGCSearch(getActivity());
                    dismissDelayed();
                    trackOption("search");
                    break;
                case 7: // favorites
                    trackOption("favorite");
                    NavigationUtils.openUserFav(getActivity());
                    dismissDelayed();
                    break;
                case 4: // drafts
                    // Unlike the other cases, this one does not dismiss here. openDraft does that
                    // only once drafts can be shown.
                    checkStoragePermissionAndOpenDraft();
                    break;
                case 3: // settings
                    startActivity(new Intent(getContext(), SettingActivity.class));
                    reloadMenu();
                    dismissDelayed();
                    trackOption("setting");
                    break;
                case 5: // invite friends
                    NavigationUtils.openUGCFriends(getActivity(), "INVITE_FRIENDS");
                    trackOption("invite");
                    dismissDelayed();
                    break;
                case 6: // testing
                    // to start testing page
                    EggActivity.startTestMode(getContext());
                    dismissDelayed();
                    break;
            }
        });
    }

    /**
     * Opens drafts at once when write storage permission is held. Otherwise it runs the storage
     * permission flow first.
     */
    private void checkStoragePermissionAndOpenDraft() {
        if (PermissionHelper.hasPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            openDraft();
        } else {
            PermissionFlow.requestStorage(getActivity(), new PermissionDialogCallback() {
                @Override
                public void onGranted() {
                    // Drafts are reloaded before opening, because the list may have been read
                    // before storage access was granted.
                    DraftManager.reloadDrafts();
                    openDraft();
                }

                @Override
                public void onDenied() {
                    // On denial the page stays open and only a toast is shown.
                    ToastUtils.showToastRes(R.string.unable_save_draft);
                }
            });
        }
    }

    private void openDraft() {
        startActivity(new Intent(getActivity(), DraftActivity.class));
        // Rebuilds the menu so the draft row's count reflects the current unuploaded drafts.
        refreshMenu();
        dismissDelayed();
        trackOption("draft");
    }

    /**
     * dismissListener is read when the posted task runs, not when it is posted, so a listener set
     * or cleared within the 500 ms is the one used.
     */
    private void dismissDelayed() {
        container.postDelayed(() -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }, 500);
    }

    /**
     * Immediate version of dismissDelayed, used by the link button.
     */
    private void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * The order matters. The layout must be inflated before initListView looks up the list, and
     * initListView must create the adapter before reloadMenu calls setItems.
     */
    void setupContent() {
        SyncManager.getInstance().register(syncEventListener, SyncEvent.SyncType.DELETE);
        LayoutInflater.from(container.getContext()).inflate(R.layout.main_me_fragment, container, true);
        initListView();

        // Seeds the mission badge from stored status so the first menu build has values before
        // noticeListener fires.
        missionCount = ServiceRegistry.getKeyValueStore().getStatus("me_mission").getNum();
        missionFlag = ServiceRegistry.getKeyValueStore().getStatus("me_mission").isShow();
        reloadMenu();

        userManager.addLoginListener(userListener);
        WalletDialogManager.addListener(walletStateListener);
        registerNoticeListeners();
        NetStateChangeReceiver.addListener(networkListener);

        // The same null-callback call is also made by the network, follow and sync listeners
        // below.
        userManager.addUserCallback(null);
        DraftManager.addChangeListener(recordListener);
    }

    /**
     * Each time the page is shown, runs deferred launch init, consumes the "main_me" status, and
     * asks the key-value store to refresh from remote.
     */
    @Override
    protected void onShow() {
        super.onShow();
        LaunchManager.getInstance().postDeferredInit();
        ServiceRegistry.getKeyValueStore().consume("main_me");
        ServiceRegistry.getKeyValueStore().refreshRemote();
    }

    /**
     * Called by every login listener event. It redraws the header, then the menu.
     */
    public void refreshUserInfo() {
        updateUserInfo();
        refreshMenu();
    }

    /**
     * Rebinds the whole header from the current user. Without a user, the layout branch and
     * bindUser are skipped, but badges and header clicks are still bound.
     */
    private void updateUserInfo() {
        if (headerView == null) {
            return;
        }

        ConstraintLayout llyt_userInfo = headerView.findViewById(R.id.llyt_user_info);
        // Re-fetched on every call so bindFollowerCount and bindUser always target the current
        // header.
        followerText = headerView.findViewById(R.id.follower_tv_num);
        ImageView linkIcon = headerView.findViewById(R.id.link_icon);
        TextView linkButton = headerView.findViewById(R.id.link);
        User user = userManager.getUser();

        if (user != null) {
            View clConnect = headerView.findViewById(R.id.cl_user_connect);
            LinearLayout headerLayout = headerView.findViewById(R.id.header_layout);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) headerLayout.getLayoutParams();
            // For a guest user, the connect row is shown and the avatar is pinned below it with an
            // 18dp margin. Otherwise the avatar is pinned to the parent's top, since 0 is
            // ConstraintSet.PARENT_ID, with a 30dp margin.
            if (userManager.isGuest()) {
                //显示facebook 等Connect
                linkButton.setVisibility(View.VISIBLE);
                linkIcon.setVisibility(View.VISIBLE);
                clConnect.setVisibility(View.VISIBLE);

                ConstraintSet set = new ConstraintSet();
                set.clone(llyt_userInfo);

                set.connect(R.id.iv_user_header, ConstraintSet.TOP,R.id.cl_user_connect, ConstraintSet.BOTTOM);
                set.applyTo(llyt_userInfo);

                // The top margin is applied to header_layout's constraint params, together with
                // the constraint change above.
                layoutParams.topMargin = ScreenUtils.dpToPx(18);

                // Bind buttons are wired only in the guest branch, the only case where their row
                // is visible.
                bindSocialButtons();

            } else {

                linkButton.setVisibility(View.GONE);
                linkIcon.setVisibility(View.GONE);
                clConnect.setVisibility(View.GONE);
                ConstraintSet set = new ConstraintSet();
                set.clone(llyt_userInfo);
                set.connect(R.id.iv_user_header, ConstraintSet.TOP,0, ConstraintSet.TOP);
                set.applyTo(llyt_userInfo);

                layoutParams.topMargin = ScreenUtils.dpToPx(30);
            }

            bindUser(user);
        }
        // Runs whether or not there is a user.
        updateNoticeBadges();
        bindHeaderClicks();
    }

    /**
     * Needs headerView, so it must not run before initListView. Counts above 99 show as "···": 150
     * shows "···", 7 shows "7", and 0 makes the badge INVISIBLE, which keeps its space.
     */
    private void updateNoticeBadges() {
        bindFollowerCount(ServiceRegistry.getKeyValueStore().getStatus("me_follower"));

        TextView redNumText = headerView.findViewById(R.id.red_num_notice);
        TextView redNumMsg = headerView.findViewById(R.id.red_num_msg);
        RedPointStatus miscStatus = ServiceRegistry.getKeyValueStore().getStatus("notice_misc");
        if (miscStatus.getNum() > 0) {
            redNumText.setText(miscStatus.getNum() > 99 ? "···" : miscStatus.getNum() + "");
            redNumText.setVisibility(View.VISIBLE);
        } else {
            redNumText.setVisibility(View.INVISIBLE);
        }

        RedPointStatus msgStatus = ServiceRegistry.getKeyValueStore().getStatus("notice_private");
        if (msgStatus.getNum() > 0) {
            redNumMsg.setText(msgStatus.getNum() > 99 ? "···" : String.valueOf(msgStatus.getNum()));
            redNumMsg.setVisibility(View.VISIBLE);
        } else {
            redNumMsg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One listener serves all four header entries and dispatches on the view id. Each call
     * replaces the listeners set by the previous call.
     */
    private void bindHeaderClicks() {
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.link:
                    ServiceRegistry.getUserManager().createLoginDialog(getActivity(), null, IUserManager.LoginSource.BIND_TOP_LINK);
                    // The link entry closes the page at once instead of after the delay, right
                    // after asking for the login dialog.
                    notifyDismiss();
                    trackOption("link");
                    break;
                case R.id.layout_notice:
                    trackOption("notice");
                    startActivity(new Intent(getContext(), NoticeActivity.class));
                    // Consumes the "notice_misc" status after opening, then rebuilds the menu.
                    ServiceRegistry.getKeyValueStore().consume("notice_misc");
                    reloadMenu();
                    dismissDelayed();
                    break;
                case R.id.layout_msg:
                    trackOption("message");
                    NavigationUtils.openNoticeDirect(getActivity());
                    // Same pattern as the notice entry, but for the "notice_private" status.
                    ServiceRegistry.getKeyValueStore().consume("notice_private");
                    reloadMenu();
                    dismissDelayed();
                    break;
                case R.id.layout_wallect:
                    NavigationUtils.openWallet(container.getContext());
                    dismissDelayed();
                    WalletAnalytics.reportWalletMenuClick();
                    break;
                default:
                    break;
            }
        };

        headerView.findViewById(R.id.link).setOnClickListener(listener);
        headerView.findViewById(R.id.layout_notice).setOnClickListener(listener);
        headerView.findViewById(R.id.layout_msg).setOnClickListener(listener);
        headerView.findViewById(R.id.layout_wallect).setOnClickListener(listener);
    }

    /**
     * Wires one bind button per platform. Each records a connect event, checks what its branch
     * requires, shows the loading dialog, and starts bindAccount with the shared bindCallback,
     * which closes the dialog.
     */
    private void bindSocialButtons() {
        View button_bind_facebook = headerView.findViewById(R.id.btn_bind_facebook);
        View button_bind_google = headerView.findViewById(R.id.btn_bind_google);
        View button_bind_twitter = headerView.findViewById(R.id.btn_bind_twitter);
        View button_bind_instagram = headerView.findViewById(R.id.btn_bind_instagram);
        View button_bind_line = headerView.findViewById(R.id.btn_bind_line);

        button_bind_facebook.setOnClickListener(view -> {
            trackConnect("facebook");
            // This button has no installed-platform check; it only needs a network connection.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
            } else {
                showLoadingDialog();
                userManager.bindAccount(getActivity(),
                        "facebook",
                        bindCallback,
                        IUserManager.LoginSource.BIND_DRAWER);
            }
        });

        button_bind_google.setOnClickListener(view -> {
            trackConnect("google");
            if (!PlatformFactory.create(PlatformFactory.Platform.GOOGLE, getActivity()).isAvailable()) {
                ToastUtils.showToastRes(R.string.share_platform_not_installed);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
            } else {
                showLoadingDialog();
                userManager.bindAccount(getActivity(),
                        "google",
                        bindCallback,
                        IUserManager.LoginSource.BIND_DRAWER);
            }

        });

        // Visibility uses the same availability check as the click handler, so the button hides
        // when the platform is unavailable.
        if (!PlatformFactory.create(PlatformFactory.Platform.GOOGLE, getActivity()).isAvailable()) {
            button_bind_google.setVisibility(View.GONE);
        } else {
            button_bind_google.setVisibility(View.VISIBLE);
        }

        button_bind_instagram.setOnClickListener(view -> {
            trackConnect("instagram");
            // When unavailable, this branch returns with no toast, unlike the other platform
            // buttons.
            if (!PlatformFactory.create(PlatformFactory.Platform.INSTAGRAM, getActivity()).isAvailable()) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
            } else {
                showLoadingDialog();
                userManager.bindAccount(getActivity(),
                        "instagram",
                        bindCallback,
                        IUserManager.LoginSource.BIND_DRAWER);
            }

        });

        button_bind_twitter.setOnClickListener(view -> {
            trackConnect("twitter");
            if (!PlatformFactory.create(PlatformFactory.Platform.TWITTER,
                    getActivity()).isAvailable()) {
                ToastUtils.showToastRes(R.string.share_platform_not_installed);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
            } else {
                showLoadingDialog();
                userManager.bindAccount(getActivity(),
                        "twitter",
                        bindCallback,
                        IUserManager.LoginSource.BIND_DRAWER);
            }
        });

        if (!PlatformFactory.create(PlatformFactory.Platform.TWITTER, getActivity()).isAvailable()) {
            button_bind_twitter.setVisibility(View.GONE);
        } else {
            button_bind_twitter.setVisibility(View.VISIBLE);
        }

        button_bind_line.setOnClickListener(view -> {
            trackConnect("line");
            if (!PlatformFactory.create(PlatformFactory.Platform.LINE, getActivity()).isAvailable()) {
                ToastUtils.showToastRes(R.string.share_platform_not_installed);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
            } else {
                showLoadingDialog();
                userManager.bindAccount(getActivity(),
                        "line",
                        bindCallback,
                        IUserManager.LoginSource.BIND_DRAWER);
            }
        });

        if (!PlatformFactory.create(PlatformFactory.Platform.LINE, getActivity()).isAvailable()) {
            button_bind_line.setVisibility(View.GONE);
        } else {
            button_bind_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds rows in the order mission, search, drafts (only when caching is supported),
     * favorites, invite, settings, then testing in debug builds. With caching and no debug, that
     * gives 6 rows at list positions 1 to 6.
     */
    private void refreshMenu() {
        List<MeMenuItem> items = new ArrayList<>();

        //任务入口
        MeMenuItem missionItem = new MeMenuItem(8,
                R.drawable.me_icon_mission,
                R.string.mission_header_title,
                missionFlag,
                missionCount);


        MeMenuItem searchItem = new MeMenuItem(2, R.drawable.me_icon_search,
                R.string.me_page_search, false);
        // The number of unuploaded drafts drives both the badge flag and its count, so 0 shows
        // nothing and 2 shows "2".
        int unuploadedSize = CollectionUtils.size(DraftManager.getUnuploadedDrafts());
        MeMenuItem draftItem = new MeMenuItem(4, R.drawable.me_icon_draft,
                R.string.me_page_draft, unuploadedSize > 0, unuploadedSize);
        MeMenuItem settingsItem = new MeMenuItem(3, R.drawable.me_icon_settings,
                R.string.me_page_settings, false);

        MeMenuItem inviteItem = new MeMenuItem(5, R.drawable.me_icon_invite_friends,
                R.string.find_friends, false);

        MeMenuItem favItem = new MeMenuItem(7, R.drawable.detail_ic_add_fav,
                R.string.me_page_fav, false);

        items.add(missionItem);

        items.add(searchItem);

        if (UgcVideoHelper.isCacheSupported()) {
            items.add(draftItem);
        }
        items.add(favItem);
        items.add(inviteItem);
        items.add(settingsItem);

        if (AppContext.isDebug()) {
            items.add(new MeMenuItem(6, R.drawable.me_icon_settings,
                    R.string.me_page_testing, false));
        }
        // Requires the adapter from initListView. Every path that rebuilds the menu comes through
        // here.
        adapter.setItems(items);
    }

    /**
     * Binds an 80dp avatar, and makes the avatar, name and follower count all open this user's
     * profile. followerText must already be set, which updateUserInfo does before calling this.
     */
    private void bindUser(final User user) {
        if (user == null) {
            return;
        }

        RoundedImageView avatarView = (RoundedImageView) headerView.findViewById(R.id.iv_user_header);
        ImageBinder.bindUrlWithPlaceholder(avatarView,
                ImageUrlBuilder.buildSquareUrl(userManager.getUser().getAvatarUrl(), ScreenUtils
                        .dpToPx(80)),
                R.drawable.home_user_header_default);
        View.OnClickListener userViewCLickListener = view -> {
            NavigationUtils.openUserInfoById(getActivity(),
                    user.getUid(),
                    "MAIN_ME");
            trackOption("info");
            dismissDelayed();
        };
        avatarView.setOnClickListener(userViewCLickListener);

        TextView userName = (TextView) headerView.findViewById(R.id.tv_user_name);
        userName.setOnClickListener(userViewCLickListener);
        followerText.setOnClickListener(userViewCLickListener);
        // An empty nickname hides the name view instead of showing blank text.
        if (!TextUtils.isEmpty(user.getNickname())) {
            userName.setText(user.getNickname());
        } else {
            userName.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until updateUserInfo has found followerText, or when no status is given.
     */
    private void bindFollowerCount(RedPointStatus status) {
        if (followerText == null || status == null) {
            return;
        }
        followerText.setVisibility(status.isShow() ? View.VISIBLE : View.GONE);
        // The plural form is chosen from the count and then filled in with the same count, so 1
        // and 5 can use different wording.
        followerText.setText(String.format(AppContext.getAppContext().getResources().getQuantityString(R.plurals.me_page_follower_plus, status.getNum()), status.getNum()));
    }

    /**
     * A plain alias for refreshMenu, used by the listeners and click handlers.
     */
    private void reloadMenu() {
        refreshMenu();
    }

    /**
     * Removes the listeners that setupContent added. The sync and follow listeners are removed in
     * onDestroyView instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NetStateChangeReceiver.removeListener(networkListener);
        userManager.removeLoginListener(userListener);
        WalletDialogManager.removeListener(walletStateListener);
        DraftManager.removeChangeListener(recordListener);
        unregisterNoticeListeners();
    }

    /**
     * Reacts only to a non-empty network state other than "unknown".
     */
    NetStateChangeReceiver.StateListener networkListener = new
            NetStateChangeReceiver.StateListener() {
                @Override
                public void onNetStateChanged(String state) {
                    if (!CollectionUtils.isEmpty(state) && !state.equals("unknown")) {
                        userManager.addUserCallback(null);
                    }
                }
            };

    /**
     * Ignores the follow state and uid it receives. It reacts only while a user is logged in.
     */
    private FollowManager.FollowStateListener userStateListener = new
            FollowManager.FollowStateListener() {
                @Override
                public void onFollowStateChanged(boolean followState, String uid) {
                    if (userManager.isLoggedIn()) {
                        userManager.addUserCallback(null);
                    }
                }
            };

    /**
     * A draft change updates both the header badges and the draft row's count.
     */
    private DraftManager.DraftChangeListener recordListener = new DraftManager
            .DraftChangeListener() {
        @Override
        public void onDraftsChanged() {
            updateNoticeBadges();
            refreshMenu();
        }
    };

    /**
     * Login, user change and logout all redraw the header and the menu.
     */
    private IUserManager.LoginListener userListener = new IUserManager.LoginListener() {

        @Override
        public void onLoginResult(User user, IUserManager.LoginSource source) {
            refreshUserInfo();
        }

        @Override
        public void onUserChanged(User user) {
            refreshUserInfo();
        }

        @Override
        public void onUserLogout() {
            refreshUserInfo();
        }
    };

    /**
     * Passes the wallet flag to AppSettings.setForeground, then rebuilds the menu.
     */
    private WalletDialogManager.StateListener walletStateListener = new WalletDialogManager.StateListener() {
        @Override
        public void onStateChanged(boolean flag) {
            AppSettings.setForeground(flag);
            refreshMenu();
        }
    };

    /**
     * Registered only for DELETE sync events in setupContent, and reacts only while a user is
     * logged in.
     */
    private SyncManager.SyncListener syncEventListener = new SyncManager.SyncListener() {
        @Override
        public void onSyncEvent(SyncEvent syncEvent) {
            if (userManager.isLoggedIn()) {
                userManager.addUserCallback(null);
            }
        }
    };

    /**
     * Every bind outcome closes the loading dialog opened by the bind buttons.
     */
    private IUserManager.LoginCallback bindCallback = new IUserManager.LoginCallback() {
        @Override
        public void onSuccess() {
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(int errorNo) {
            dismissLoadingDialog();
        }

        @Override
        public void onCancel() {
            dismissLoadingDialog();
        }
    };

    /**
     * Records a click with module "option" and the given action name.
     */
    private void trackOption(String action) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("option");
        event.setActionAndRecord(action);
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Records a click with action "connect" and the platform in the "action_detail" argument.
     */
    public void trackConnect(String detail) {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("connect");
        event.setModuleAndRecord("option");
        event.addArg("action_detail", detail);
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Set by the host. When it is null, the dismiss paths do nothing.
     */
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SyncManager.getInstance().unregister(syncEventListener, SyncEvent.SyncType.DELETE);
        ServiceRegistry.getFollowManager().removeFollowStateListener(userStateListener);
    }

    /**
     * Dismisses any earlier dialog first, so at most one loading dialog is tracked. Back press and
     * outside touches can cancel it.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = DialogHelper.showLoading(getActivity(), false, null);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
    }

    /**
     * Skips dismissal when the activity is gone or finishing, because dismissing a dialog whose
     * window is being torn down can throw.
     */
    private void dismissLoadingDialog() {
        Activity context = getActivity();
        if (loadingDialog != null && context != null && !context.isFinishing()) {
            loadingDialog.dismiss();
        }
    }
}
