/*
 * Wallet home page showing the balance, income links, invite and shop entries, and a
 * pull-to-refresh that loads the balance page. onViewCreated finds the views, starts the cached
 * wallet action check, then wires every click. Most handlers read pointInfo through getH5UrlInfo
 * and do nothing until a balance load has filled it; nearly all of them first check the network
 * and toast when it is down. Income red points in the key-value store are gathered into one dialog
 * on every resume and on store changes, and confirming the dialog consumes them. A qualification
 * check on the cached action can reveal the continue-invite entry and store a new token.
 */
package com.calbenor.android.wallet.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.core.manager.dispatch.action.WalletAction;
import com.calbenor.android.manager.share.ShareHelper;
import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.android.wallet.api.WalletApi;
import com.calbenor.android.wallet.bean.BalancePageResponse;
import com.calbenor.android.wallet.bean.IncomeData;
import com.calbenor.android.wallet.bean.PointInfo;
import com.calbenor.android.wallet.bean.WalletConstants;
import com.calbenor.android.wallet.bean.WalletInviteBean;
import com.calbenor.android.wallet.bean.WalletQualification;
import com.calbenor.android.wallet.bean.WalletResponse;
import com.calbenor.android.wallet.bean.WalletWebViewBean;
import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.android.wallet.invite.WalletInviteManager;
import com.calbenor.android.wallet.mission.sync.MissionDialogs;
import com.calbenor.android.wallet.view.VerticalSwitchTextView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.model.redpoint.RedPointStatus;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.permission.PermissionFlow;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 钱包主页
 */
public class CoinWalletFragment extends LazyFragment {

    /**
     * Set by each successful balance load, including to null when the response has no data. Every
     * link handler reads it through getH5UrlInfo at click time, so links follow the latest load.
     */
    private PointInfo pointInfo;
    /**
     * Stays null unless a cached config yields an action. applyQualification changes this same
     * object, and the continue-invite click does nothing while it is null.
     */
    private WalletAction walletAction;
    /**
     * Running coin total. toIncomeData adds each status count to it, and showIncomeDialog reads it
     * and then resets it, so it holds a meaningful value only right after toIncomeData.
     */
    private int pendingAmount;
    private ViewGroup container;
    private TextView balanceText;
    private ImageView radioIcon;
    private View invitationView;
    private View hotView;
    private View continueInviteView;
    private TextView continueInviteText;
    private View billView;
    private VerticalSwitchTextView settlementSwitchText;
    private TextView legalText;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout flauntLayout;
    private TextView balanceUnitText;
    private TextView preBalanceText;
    private ImageView guideIcon;
    private TextView feedbackNumberText;
    private TextView inviteVcoinText;
    private TextView hotVcoinText;

    /**
     * Kept in a field so onDestroyView removes the same instance that was added. A change under
     * the invite income key reruns refreshIncome, which checks all four income keys.
     */
    private KeyValueStore.MapCallback incomeListener = event -> refreshIncome();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the parent; bindViews looks up every view inside this
        // root.
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_wallet_layout, container, false);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because bindClickListeners passes the fields it fills to the
        // click helpers and to refreshLayout.
        bindViews();
        loadWalletAction();
        bindClickListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pulse under the same condition that onResume uses to start it.
        if (guideIcon != null && !AppContext.isReady()) {
            WalletInviteManager.setPulseAnimation(guideIcon, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLayout.n();
        // Checked on every resume so that income which arrived while the page was away shows up in
        // the dialog.
        refreshIncome();
        //新手引导显示脉冲动画
        if (guideIcon != null && !AppContext.isReady()) {
            WalletInviteManager.setPulseAnimation(guideIcon, true);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        WalletAnalytics.reportWalletEntryShown();
    }

    @Override
    protected void onHide() {
        super.onHide();
        WalletAnalytics.reportWalletEntryClicked();
    }

    private void bindClickListeners() {
        Activity activity = getActivity();
        // Without an activity nothing is wired, not even the store listener; onDestroyView still
        // removes that listener.
        if (activity == null) {
            return;
        }

        ServiceRegistry.getKeyValueStore().addListener("wallet_invite_income", incomeListener);

        // The handlers below share one shape: a network check that toasts on failure, then a check
        // that the loaded data holds the needed URL, returning silently when the URL is missing.
        ViewUtils.setOnClickById(activity, R.id.wallet_balance_unit, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            // getH5UrlInfo is called again at each use, so the result always reflects pointInfo at
            // click time.
            if (getH5UrlInfo() != null && !CollectionUtils.isEmpty(getH5UrlInfo().getHelpText())) {
                String title = activity.getResources().getString(R.string.wallet_activity_rules);

                NavigationUtils.openSimpleWebViewWithParams(activity, getH5UrlInfo().getHelpText(), title, WalletConstants.WEB_FROM_WALLET, true, WalletConstants.WEB_COMMON);
            }
        });

        ViewUtils.setOnClickById(activity, R.id.wallet_feedback_number, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            // openWhatsApp starts a view intent aimed at the ShareHelper package and swallows any
            // failure to launch it.
            openWhatsApp(activity);
        });

        ViewUtils.setOnClickById(activity, R.id.wallet_bill, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            if (getH5UrlInfo() == null || CollectionUtils.isEmpty(getH5UrlInfo().getVInLog())) {
                return;
            }
            String title = activity.getResources().getString(R.string.wallet_bill_info);
            String refTitle = activity.getResources().getString(R.string.wallet_exchange_record_title);
            // The bundle carries a second page, the record URL and its title, under the same keys
            // that openExchangeWeb uses.
            Bundle bundle = new Bundle();
            bundle.putString("shopUrl", getH5UrlInfo() == null ? "" : getH5UrlInfo().getVLog());
            bundle.putString("shopTitle", refTitle);
            NavigationUtils.openSimpleWebView(activity, new WalletWebViewBean(getH5UrlInfo().getVInLog(), title, true, WalletConstants.WEB_FROM_WALLET,
                    WalletConstants.WEB_VSHOP, bundle));
        });

        ViewUtils.setDebouncedClickListener(continueInviteView, v -> {
            // Requires walletAction. Camera and audio permissions must be granted before the
            // recording screen opens.
            if (walletAction != null) {
                WalletAnalytics.reportContinueAcceptClick();
                // The cast assumes the host activity is a FragmentActivity.
                PermissionFlow.requestCameraAndAudio((FragmentActivity) activity, () -> {
                    WalletInviteManager.openRecordWithWallet(walletAction, activity);
                });
            }
        });

        ViewUtils.setDebouncedClickListener(legalText, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            if (getH5UrlInfo() == null || CollectionUtils.isEmpty(getH5UrlInfo().getUrlLegal())) {
                return;
            }
            String title = activity.getResources().getString(R.string.wallet_legal_rights);
            NavigationUtils.openSimpleWebViewWithParams(activity, getH5UrlInfo().getUrlLegal(), title, WalletConstants.WEB_FROM_WALLET, true, WalletConstants.WEB_COMMON);
        });

        ViewUtils.setDebouncedClickListener(hotView, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            if (getH5UrlInfo() == null || CollectionUtils.isEmpty(getH5UrlInfo().getHotVideo())) {
                return;
            }
            WalletAnalytics.reportHotActivityClick();
            NavigationUtils.openInviteHotVideo(activity, getH5UrlInfo().getHotVideo());
        });

        // Looked up on the fragment's root view instead of the activity, and only the network is
        // checked before the page opens.
        ViewUtils.setDebouncedOnClickById(getView(), R.id.reward_verify, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            NavigationUtils.openUserWebPage(activity);
        });

        ViewUtils.setOnClickById(activity, R.id.wallet_store, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            if (getH5UrlInfo() == null || CollectionUtils.isEmpty(getH5UrlInfo().getProductList())) {
                return;
            }
            WalletAnalytics.reportShopClick();
            openExchangeWeb(getH5UrlInfo().getProductList());
        });

        ViewUtils.setDebouncedClickListener(guideIcon, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            // The guide banner and the invitation entry below need the same two URLs. They differ
            // only in the channel string passed to buildInviteBean and in the analytics event.
            if (getH5UrlInfo() == null || CollectionUtils.isEmpty(getH5UrlInfo().getDuetFriend())
                    || CollectionUtils.isEmpty(getH5UrlInfo().getActivityShareUrl())) {
                return;
            }
            WalletAnalytics.reportInviteCenterClick();
            WalletInviteBean inviteBean = WalletInviteManager.buildInviteBean(pointInfo, "whatsapp");
            // When buildInviteBean returns null, nothing opens.
            if (inviteBean != null) {
                NavigationUtils.openInviteShot(activity, inviteBean, 0);
            }
        });

        ViewUtils.setDebouncedClickListener(invitationView, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            if (getH5UrlInfo() == null || CollectionUtils.isEmpty(getH5UrlInfo().getDuetFriend())
                    || CollectionUtils.isEmpty(getH5UrlInfo().getActivityShareUrl())) {
                return;
            }
            WalletAnalytics.reportInviteActivityClick();
            WalletInviteBean inviteBean = WalletInviteManager.buildInviteBean(pointInfo, "common");
            if (inviteBean != null) {
                NavigationUtils.openInviteShot(activity, inviteBean, 0);
            }
        });

        ViewUtils.setDebouncedClickListener(flauntLayout, v -> {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            WalletAnalytics.reportShowoffTopClick();
            // shareFlaunt repeats the share URL check and toasts if that check fails.
            shareFlaunt(activity);
        });

        refreshLayout.a((com.calbenor.base.widget.smartrefreshlayout.c.c) layout -> {
            // Both branches reach finishRefresh: the offline branch calls it here at once, and the
            // online branch reaches it from either loadBalancePage callback.
            if(NetworkUtils.isNetworkAvailable()) {
                loadBalancePage();
            } else {
                finishRefresh();
                ToastUtils.showToastRes(R.string.g_network_error);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (preBalanceText != null) {
            preBalanceText.clearAnimation();
        }
        // Removes the same listener instance that bindClickListeners registered.
        ServiceRegistry.getKeyValueStore().removeListener("wallet_invite_income", incomeListener);
        //停止脉冲动画
        if (guideIcon != null && !AppContext.isReady()) {
            WalletInviteManager.setPulseAnimation(guideIcon, false);
        }
    }

    private void bindViews() {
        balanceText = container.findViewById(R.id.wallet_balance);
        radioIcon = container.findViewById(R.id.wallet_radio);
        invitationView = container.findViewById(R.id.wallet_invitation);
        hotView = container.findViewById(R.id.wallet_hot);
        continueInviteView = container.findViewById(R.id.wallet_continue_invite);
        continueInviteText = container.findViewById(R.id.wallet_continue_invite_text);
        billView = container.findViewById(R.id.wallet_bill);
        settlementSwitchText = container.findViewById(R.id.wallet_settlement_time);
        legalText = container.findViewById(R.id.wallet_legal_tv);
        flauntLayout = container.findViewById(R.id.wallet_flaunt);
        preBalanceText = container.findViewById(R.id.pre_balance);
        balanceUnitText = container.findViewById(R.id.wallet_balance_unit);
        refreshLayout = container.findViewById(R.id.wallet_refresh);
        guideIcon  = container.findViewById(R.id.wallet_guide_icon);
        feedbackNumberText = container.findViewById(R.id.wallet_feedback_number);
        inviteVcoinText = container.findViewById(R.id.wallet_invite_vcoin);
        hotVcoinText = container.findViewById(R.id.wallet_hot_vcoin);

        underlineText(legalText);
        underlineText(feedbackNumberText);

        // These run after the lookups because both use container and guideIcon.
        updateGuideVisibility();
        adjustGuideIconHeight();
    }

    /**
     *  动态调整新手引导的尺寸, 等比例
     */
    private void adjustGuideIconHeight() {
        // The width is the screen width minus 40 dp, and the height keeps an 81:17 ratio using
        // integer division. For example, a width of 1000 px gives 17000 / 81 = 209 px.
        int width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40.0F);
        int height = width * 17 / 81;

        ViewGroup.LayoutParams layoutParams = guideIcon.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        guideIcon.setLayoutParams(layoutParams);
    }

    /**
     *  根据功能开关, 控制新手引导相关视图的显示
     */
    private void updateGuideVisibility() {
        // One ads flag shows or hides all six guide, invitation and hot views together.
        boolean show = AppSettings.isAdsEnabled();
        int visibility = show ? View.VISIBLE : View.GONE;

        ViewUtils.setVisibilityById(container, R.id.wallet_guide_icon, visibility);
        ViewUtils.setVisibilityById(container, R.id.wallet_divide, visibility);
        ViewUtils.setVisibilityById(container, R.id.wallet_get_money, visibility);
        ViewUtils.setVisibilityById(container, R.id.wallet_invitation, visibility);
        ViewUtils.setVisibilityById(container, R.id.wallet_hot_line, visibility);
        ViewUtils.setVisibilityById(container, R.id.wallet_hot, visibility);
    }

    private void underlineText(TextView textView) {
        // setFlags replaces every paint flag with the underline flag alone, which drops
        // anti-aliasing, so the next line turns it back on.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    /**
     * 检测钱包缓存配置, 加载token
     */
    private void loadWalletAction() {
        boolean cache = WalletInviteManager.hasCachedConfig();
        // Without a cached config, walletAction stays null and no qualification request is made.
        if (cache) {
            WalletInviteManager.loadCachedAction(action -> {
                walletAction = action;
                if (action != null) {
                    // walletAction is assigned just before this call, so applyQualification later
                    // changes this same action.
                    requestQualification(action);
                }
            });
        }
    }

    /**
     * 接口预检所持token资质
     */
    private void requestQualification(WalletAction action) {
        // Sends the cached action's token. Views change only when a qualifying response arrives in
        // the callback.
        WalletApi.fetchWalletInfo(action.getToken(), new ResponseCallback<WalletResponse>() {
            @Override
            public void onSuccess(WalletResponse response) {
                WalletQualification qualification = response.getQualification();
                // A nonzero status or a missing qualification is ignored.
                if (response.getStatus() != 0 || qualification == null) {
                    return;
                }
                int type = qualification.getUserType();
                // Only user types 2 and 5 reveal the continue-invite entry. Its text uses the
                // interrupt description first, then the duet user name in the format string, and
                // otherwise keeps the layout's text.
                if (type == 2||type == 5) {
                    ViewUtils.setVisibility(continueInviteView, View.VISIBLE);
                    if (!CollectionUtils.isEmpty(qualification.getInterruptDesc())) {
                        continueInviteText.setText(qualification.getInterruptDesc());
                    } else if (!CollectionUtils.isEmpty(action.getDuetUserName())) {
                        continueInviteText.setText(String.format(AppContext.getAppContext()
                                .getResources().getString(R.string.wallet_continue_shot), action.getDuetUserName()));
                    }
                    applyQualification(qualification);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.error("walletApi", throwable.getMessage());
            }
        });
    }

    /**
     * music_id, magic_id, hashtag, token
     */
    private void applyQualification(WalletQualification qualification) {
        // Null or empty music and magic ids are stored as empty strings; the hashtag is passed
        // through unchanged.
        walletAction.setMusicId(CollectionUtils.isEmpty(qualification.getMusicId()) ? "" : qualification.getMusicId());
        walletAction.setMagicId(CollectionUtils.isEmpty(qualification.getMagicId()) ? "" : qualification.getMagicId());
        walletAction.setHashTag(qualification.getHashTag());

        if (!CollectionUtils.isEmpty(qualification.getToken())) {
            String token = qualification.getToken();
            // The token is saved and pushed to WalletInviteManager only when it differs from the
            // stored token.
            if (!AppSettings.getWalletToken().equals(token)) {
                AppSettings.setWalletToken(token);
                WalletInviteManager.updateToken(token);
            }
        }
    }

    /**
     * 从本地缓存加载红点铜板
     */
    private void refreshIncome() {
        RedPointStatus inviteStatus = ServiceRegistry.getKeyValueStore().getStatus("wallet_invite_income");
        RedPointStatus hotStatus = ServiceRegistry.getKeyValueStore().getStatus("wallet_hot_income");
        RedPointStatus missionStatus = ServiceRegistry.getKeyValueStore().getStatus("wallet_mission_income");
        RedPointStatus praiseStatus = ServiceRegistry.getKeyValueStore().getStatus("wallet_praise_income");
        // Visible statuses are collected in a fixed order: invite, hot, mission, praise.
        List<RedPointStatus> incomeList = new ArrayList<>();
        if (inviteStatus.isShow()) {
            incomeList.add(inviteStatus);
        }
        if (hotStatus.isShow()) {
            incomeList.add(hotStatus);
        }
        if (missionStatus.isShow()) {
            incomeList.add(missionStatus);
        }
        if (praiseStatus.isShow()) {
            incomeList.add(praiseStatus);
        }
        // The statuses stay as they are until onConfirm passes their names to consume, so until
        // then every resume or store change can open the dialog again.
        if (!incomeList.isEmpty()) {
            showIncomeDialog(incomeList);
        }
    }

    private void loadBalancePage() {
        // Called only from the pull-to-refresh listener in this class.
        WalletApi.fetchBalancePage(new ResponseCallback<BalancePageResponse>() {
            @Override
            public void onSuccess(BalancePageResponse response) {
                if (response.getStatus() == 0) {
                    // A success status replaces pointInfo even when the data is null, which clears
                    // it and disables the link handlers. The views are updated only when data is
                    // present.
                    pointInfo = response.getData();
                    if (pointInfo != null) {
                        updateTexts();
                        updateVisibility();
                        loadBanner();
                    }
                } else {
                    Logger.error("request_error", "" + response.getMsg());
                    ToastUtils.showToastRes(R.string.g_network_error);
                }
                // Every outcome reaches finishRefresh: a success, an error status, or a failure in
                // onError.
                finishRefresh();
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.error("request_error", "" + throwable.getMessage());
                finishRefresh();
                ToastUtils.showToastRes(R.string.g_network_error);
            }
        });
    }

    /**
     * 结束刷新状态
     */
    public void finishRefresh() {
        // The null check covers calls made before bindViews has set refreshLayout.
        if (refreshLayout != null) {
            refreshLayout.j();
        }
    }

    private void updateVisibility() {
        // The flaunt entry is shown only when the loaded data has a share URL, which is the same
        // check shareFlaunt makes.
        int value = pointInfo.getH5Url() != null && !CollectionUtils.isEmpty(pointInfo.getH5Url().getFlauntShareUrl()) ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(flauntLayout, value);

        value = CollectionUtils.isEmpty(pointInfo.getBalance()) ? View.GONE : View.VISIBLE;
        ViewUtils.setVisibility(balanceUnitText, value);
        value = CollectionUtils.isEmpty(pointInfo.getBalanceDesc()) ? View.GONE : View.VISIBLE;
        ViewUtils.setVisibility(preBalanceText, value);

        // One list of show contents controls both the radio icon and the switching text.
        value = CollectionUtils.isEmpty(pointInfo.getShowContents()) ? View.GONE : View.VISIBLE;
        ViewUtils.setVisibility(radioIcon, value);
        ViewUtils.setVisibility(settlementSwitchText, value);
    }

    private void updateTexts() {
        ViewUtils.setText(inviteVcoinText, pointInfo.getInviteIncomeDesc());
        ViewUtils.setText(hotVcoinText, pointInfo.getHotVideoIncomeDesc());
        ViewUtils.setText(balanceText, pointInfo.getBalance());
        ViewUtils.setText(preBalanceText, pointInfo.getBalanceDesc());

        if (!CollectionUtils.isEmpty(pointInfo.getShowContents())) {
            // The switching text is left unchanged when the list is empty, and updateVisibility
            // then hides it.
            settlementSwitchText.setTextContent(pointInfo.getShowContents());
        }
        if (!CollectionUtils.isEmpty(pointInfo.getBalanceDesc())) {
            startBlinkAnimation(preBalanceText);
        }
        //预加载收益卡片
        if (!CollectionUtils.isEmpty(pointInfo.getShareCardImg())) {
            // Requests the share card image ahead of time with a null callback; the result is not
            // used here.
            WalletInviteManager.downloadAndCache(pointInfo.getShareCardImg(), null);
        }
    }

    private void loadBanner() {
        if (!CollectionUtils.isEmpty(pointInfo.getBannerImg()) && guideIcon != null) {
            // Posted so that the icon's width and height come from a finished layout; the image
            // URL is then built for that exact size.
            guideIcon.post(() -> {
                Activity activity = getActivity();
                // Skips binding when the fragment is no longer attached by the time the posted
                // action runs.
                if (activity != null) {
                    int width = guideIcon.getWidth();
                    int height = guideIcon.getHeight();
                    String url = ImageUrlBuilder.buildResizedUrl(pointInfo.getBannerImg(), width, height);
                    ImageBinder.bindUrlWithPlaceholder(guideIcon, url, R.drawable.wallet_guide_banner);
                }
            });
        }
    }

    private PointInfo.H5Url getH5UrlInfo(){
        return pointInfo == null ? null : pointInfo.getH5Url();
    }

    /*
     * 兑换链接统一走这个函数
     */
    private void openExchangeWeb(String exchangeUrl) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A guest gets a login dialog, and the page opens only when the login succeeds. A
        // logged-in non-guest opens the page directly. Any other user state opens nothing.
        IUserManager userManager = ServiceRegistry.getUserManager();
        String title = activity.getResources().getString(R.string.wallet_exchange_coin);
        String refTitle = activity.getResources().getString(R.string.wallet_exchange_record_title);
        Bundle bundle = new Bundle();
        String orderListUrl = getH5UrlInfo() == null ? "" : getH5UrlInfo().getCommodityOrderList();
        // A null or empty order list URL is stored as an empty string.
        bundle.putString("shopUrl", CollectionUtils.isEmpty(orderListUrl) ? "" : orderListUrl);
        bundle.putString("shopTitle", refTitle);
        WalletWebViewBean webViewBean = new WalletWebViewBean(exchangeUrl, title, true,
                WalletConstants.WEB_FROM_WALLET, WalletConstants.WEB_VSHOP, bundle);
        if (userManager.isGuest()) {
            userManager.createLoginDialog(activity, new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    NavigationUtils.openSimpleWebView(activity, webViewBean);
                }
            }, IUserManager.LoginSource.BIND_WALLET_EXCHANGE).show();
        } else if (userManager.isLoggedIn() && !userManager.isGuest()) {
            NavigationUtils.openSimpleWebView(activity, webViewBean);
        }
    }

    private void startBlinkAnimation(View view) {
        // Moves the view vertically between -5 and 5 pixels over 1500 ms and restarts forever.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -5, 5, -5);
        animator.setDuration(1500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();
    }

    private void showIncomeDialog(final List<RedPointStatus> incomeList) {
        // toIncomeData must run first because it fills pendingAmount, which is then read as the
        // dialog total and reset to 0. For example, statuses of 3 and 5 give "8".
        final List<IncomeData> incomeData = toIncomeData(incomeList);
        String income = "" + pendingAmount;
        pendingAmount = 0;

        MissionDialogs.showIncome(getActivity(), income, incomeData, new MissionDialogs.IncomeDialogListener() {
            @Override
            public void onConfirm() {
                if (refreshLayout != null) {
                    refreshLayout.n();
                }
                for (IncomeData data : incomeData) {
                    // Each status shown in the dialog is consumed by name after the user confirms.
                    ServiceRegistry.getKeyValueStore().consume(data.getName());
                }
            }

            @Override
            public void onCancel() {
                // Cancel reuses the bill entry's click handler, including its network and URL
                // checks.
                billView.performClick();
            }
        });
    }

    private List<IncomeData> toIncomeData(List<RedPointStatus> statuses) {
        List<IncomeData> list = new ArrayList<>();
        for (RedPointStatus status : statuses) {
            IncomeData data = new IncomeData();
            data.setAmount(status.getNum());
            data.setName(status.getName());

            pendingAmount += status.getNum();
            //设置弹窗文案
            String extra = status.getExtra();
            if (!CollectionUtils.isEmpty(extra)) {
                // The dialog title is the content field of the status extra, parsed as JSON. With
                // no extra, the title stays unset.
                data.setTitle(com.alibaba.fastjson.JSON.parseObject(extra).getString("content"));
            }
            list.add(data);
        }
        return list;
    }

    private void shareFlaunt(final Activity activity) {
        // A missing activity or share URL also produces the network error toast.
        if (activity == null || getH5UrlInfo() == null || CollectionUtils.isEmpty(getH5UrlInfo().getFlauntShareUrl())) {
            ToastUtils.showToastRes(R.string.g_network_error);
            return;
        }
        String title = AppContext.getAppContext().getResources().getString(R.string.wallet_share_hint);
        ShareLauncher.shareWebWithoutRef(activity, getH5UrlInfo().getFlauntShareUrl(), title);
    }

    public static void openWhatsApp(Activity activity){
        // Any exception from building or starting the intent, such as no activity being found for
        // the package, is printed and swallowed.
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage(ShareHelper.PlatformType.WHATS_APP.pkgName);
            String url = "https://api.whatsapp.com/send?phone=620000000000";
            whatsappIntent.setData(Uri.parse(url));
            activity.startActivity(whatsappIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
