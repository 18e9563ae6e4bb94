/*
 * Runs the home screen of a FragmentActivity: a two-page feed pager (follow at index 0, popular at
 * index 1), a left drawer holding MeFragment, a header that changes with login state, a wallet
 * entry with a shaking float image, red-point badges, a record guide, and a left-fling gesture
 * that opens the recorder. The host must call init first, then forward onResume, onPause,
 * onBackPressed, onDestroy, handleIntent and dispatchTouch. Login state decides whether the pager
 * can slide and whether the drawer is locked. Key-value store callbacks drive the badges and the
 * wallet float. Much of the setup is deferred through postToMainDelayed, a main-thread post or an
 * idle handler, so fields such as uploadHeader and leftDrawerFragment stay null for a while.
 */
package com.calbenor.android.ui.mainframe.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.core.manager.dispatch.action.ActionDispatcher;
import com.calbenor.android.core.manager.dispatch.action.BaseAction;
import com.calbenor.android.core.manager.dispatch.action.DuetAction;
import com.calbenor.android.core.manager.dispatch.action.InviteAction;
import com.calbenor.android.core.manager.dispatch.action.LikeAction;
import com.calbenor.android.core.manager.dispatch.action.WalletAction;
import com.calbenor.android.base.task.launch.LaunchManager;
import com.calbenor.android.manager.LaunchNotifyManager;
import com.calbenor.android.manager.update.UpdateHelper;
import com.calbenor.android.ui.mainframe.adapter.MainFramePagerAdapter;
import com.calbenor.android.ui.mainframe.follow.FollowFragment;
import com.calbenor.android.ui.mainframe.follow.MeFragment;
import com.calbenor.android.ui.mainframe.follow.PopularFeedFragment;
import com.calbenor.android.ui.mainframe.guide.RecordGuideController;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.widgets.ViewPagerSlide;
import com.calbenor.android.ui.widgets.uploadheader.UploadHeaderManager;
import com.calbenor.android.wallet.manager.WalletDialogManager;
import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.android.wallet.invite.WalletInviteManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.language.widget.TextView;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.manager.hawk.SocketProbe;
import com.calbenor.base.model.redpoint.RedPointStatus;
import com.calbenor.base.model.user.User;
import com.calbenor.base.util.AcReportUtils;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.tab.Tab;

public class MainFrameController {
    private FragmentActivity activity;
    private DrawerLayout drawerLayout;
    private Tab homeTab;
    private ConstraintLayout userHeaderLayout;
    private ImageView userHeaderImage;
    private TextView loginButton;
    private View unloginLogo;
    private ViewPagerSlide homePager;
    private PopularFeedFragment popularTab;
    private View walletEntry;
    private View walletFloatImage;

    private android.widget.TextView userHeaderRedNum;
    private MainFramePagerAdapter pagerAdapter;

    private MeFragment leftDrawerFragment;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime = 0;
    /**
     * Ensures initDelayed runs only on the first onResume, not on every return to the screen.
     */
    private boolean delayedInitDone = false;

    private IUserManager userManager;
    private KeyValueStore.MapCallback mainReportListener;

    private UploadHeaderManager uploadHeader;
    private RecordGuideController recordEntry;

    /**
     * Pager index: 0 is the follow page and 1 is popularTab, matching the array order in initPager.
     * The screen starts on page 1.
     */
    private int currentTab = 1;
    /**
     * Set by the tab click listener just before it changes page, so the select listener that
     * follows skips its "slide" log, because the click already logged "button"; the select
     * listener clears it each time.
     */
    private boolean suppressTabReport = false;
    /**
     * Last value given to setWalletFloatVisible; showWalletFloat and hideWalletFloat act only
     * while it is true.
     */
    private boolean walletFloatShown = false;

    /**
     * Static, so it is shared by every instance; tab clicks that arrive within 800 ms of it are
     * dropped, and it is updated only by clicks that switch pages.
     */
    private static long lastTabClickTime;

    /**
     * Each login event re-applies the login-dependent UI; after a login result the record guide is
     * also shown one second later, if it exists.
     */
    private IUserManager.LoginListener loginListener = new IUserManager.LoginListener() {
        @Override
        public void onLoginResult(User user, IUserManager.LoginSource source) {
            refreshLoginState();
            if (recordEntry != null) {
                AppContext.postToMainDelayed(() -> recordEntry.showGuide(false), 1000);
            }
        }

        @Override
        public void onUserChanged(User user) {
            refreshLoginState();
        }

        @Override
        public void onUserLogout() {
            refreshLoginState();
        }
    };

    /**
     * When the wallet's enabled state changes, this recomputes the entry and float visibility
     * through updateWalletEntry.
     */
    private WalletDialogManager.StateListener walletListener = enabled -> updateWalletEntry(enabled);

    public MainFrameController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Order matters: userManager must be set before initViews, because setClickListeners calls
     * refreshLoginState. handleIntent runs after initViews, so handleAction sees a non-null
     * popularTab.
     */
    public void init() {
        userManager = ServiceRegistry.getUserManager();
        userManager.addLoginListener(loginListener);

        initViews();
        handleIntent(activity.getIntent());
        UpdateHelper.checkUpdate(activity, true);
        WalletDialogManager.addListener(walletListener);
        initFlingDetector();

        AppContext.postToMainDelayed(SocketProbe::probeOtherServers, 300);

        AppContext.postToMainDelayed(
                () -> com.calbenor.android.ui.ugc.reward.GiftPlayQueue.getInstance().loadGifts(), 3000);
    }

    private GestureDetector flingDetector;
    /**
     * The detector keeps the raw position of the last ACTION_DOWN in onDown, and onFling measures
     * the swipe from that point rather than from e1.
     */
    private void initFlingDetector() {
        // A quick left swipe on the second page opens the recorder
        flingDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            float x = 0, y = 0;
            @Override
            public boolean onDown(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    x = e.getRawX();
                    y = e.getRawY();
                }
                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the popular page (index 1) reacts, and only while the drawer is closed.
                if (homePager.getCurrentItem() != 1)
                    return false;
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    return false;
                float dY = Math.abs(e2.getRawY() - y);
                float dX = Math.abs(e2.getRawX() - x);
                // The swipe must be longer than a fifth of the screen width (216 px on a 1080 px
                // screen) and more than twice its vertical travel. It must also be leftward
                // (negative velocityX), at least 1.5 times faster horizontally than vertically,
                // and above the system minimum fling velocity; isFastClick filters out repeats.
                if (dX > ScreenUtils.getScreenWidth()/5 && dX > dY*2
                        && Math.abs(velocityX) > Math.abs(velocityY) * 1.5
                        && velocityX < 0
                        && Math.abs(velocityX) > ViewConfiguration.get(activity).getScaledMinimumFlingVelocity()
                        && !ViewUtils.isFastClick()) {
                    openRecord();
                }
                // Always returns false, so the fling is never consumed and the pager still
                // receives the touch.
                return false;
            }
        });
    }

    private void openRecord() {
        // Builds the same bare Video (resType 1) that the duet branch of handleIntent uses, with
        // no tab or type set.
        Video video = new Video();
        video.setResType(1);
        ToRecordExtra toRecordExtra = ToRecordExtra.builder().video(video).build();
        RecordNav.navigateToRecord(activity, toRecordExtra);
    }

    /**
     * Each resume schedules staggered main-thread tasks (100 ms to 10 s) and re-applies wallet
     * visibility; the first resume also runs initDelayed.
     */
    public void onResume() {
        if(!delayedInitDone) {
            delayedInitDone = true;
            initDelayed();
        }

        AppContext.postToMainDelayed(AcReportUtils::reportAccounts, 100);
        AppContext.postToMainDelayed(() -> KeyboardUtils.hideKeyboardFromActivity(activity), 100);
        AppContext.postToMainDelayed(() -> ServiceRegistry.getKeyValueStore().refreshRemote(), 110);
        AppContext.postToMainDelayed(() -> showRecordHint(), 300);
        AppContext.postToMainDelayed(() -> LaunchManager.getInstance().postDeferredInit(), 10 * 1000);
        AppContext.postToMainDelayed(WalletDialogManager::init, 30);

        // The privacy wallet-hint setting gates the entry; when it is on, the float animation
        // restarts only if walletFloatShown is still true.
        if(!AppSettings.isPrivacyWalletHint()) {
            ViewUtils.setVisibility(walletEntry, View.GONE);
            hideWalletFloat();
        } else {
            ViewUtils.setVisibility(walletEntry, View.VISIBLE);
            showWalletFloat();
        }

        if(recordEntry != null) {
            recordEntry.resumeGuide();
        }
    }

    /**
     * A "record" extra takes precedence. The duet branch needs both "vid" and
     * "key_record_for_duetres", and the boolean must be true. Every path ends in handleAction,
     * which reads activity.getIntent() rather than the intent passed in.
     */
    public void handleIntent(Intent intent) {
        if(intent != null) {
            if(intent.hasExtra("record")) {
                Video rawVideo = intent.getParcelableExtra("record");
                if(rawVideo != null) {
                    String tab = intent.getStringExtra("tab");
                    String type = intent.getStringExtra("type");
                    ToRecordExtra toRecordExtra = ToRecordExtra.builder().video(rawVideo).tab(tab).type(type).build();
                    RecordNav.navigateToRecord(activity, toRecordExtra);
                }
            } else if(intent.hasExtra("vid") && intent.hasExtra("key_record_for_duetres")) {
                boolean forDuet = intent.getBooleanExtra("key_record_for_duetres", false);
                if(forDuet) {
                    Video video = new Video();
                    video.setResType(1);
                    ToRecordExtra toRecordExtra = ToRecordExtra.builder()
                            .video(video)
                            .duetResId(intent.getStringExtra("vid"))
                            .forDuetRes(true)
                            .build();
                    RecordNav.navigateToRecord(activity, toRecordExtra);
                }
            }
        }
        handleAction();
    }

    /**
     * Order of checks: an open drawer is closed first, then a pending update prompt can take the
     * press, and only then does the two-press exit apply.
     */
    public void onBackPressed() {
        if (closeLeftDrawer(true)) {
            return;
        }

        if(UpdateHelper.checkUpdate(activity, false)) {
            return;
        }

        // Example: a press at t=0 shows the toast; a press at t=1500 finishes; a press at t=2500
        // instead shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showToastRes(R.string.exit_tip2);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            releaseWallet();
            activity.finish();
        }
    }

    /**
     * Unregisters the listeners added in init and initReportListener; uploadHeader and recordEntry
     * may still be null here, hence the checks.
     */
    public void onDestroy() {
        ServiceRegistry.getKeyValueStore().removeListener("main_me", mainReportListener);
        userManager.removeLoginListener(loginListener);
        WalletDialogManager.removeListener(walletListener);
        if(uploadHeader != null) {
            uploadHeader.detach();
        }
        if(recordEntry != null) {
            recordEntry.onDetach();
        }

        hideWalletFloat();
    }

    public void onPause() {
        hideWalletFloat();
        if(recordEntry != null) {
            recordEntry.pauseGuide();
        }
    }

    /**
     * Posts creation of the drawer fragment and sizes the drawer to 80% of the screen width (864
     * px on a 1080 px screen), then prompts draft restore and counts home visits.
     */
    private void initDelayed() {
        // Init left drawer
        AppContext.postToMain(() -> {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            leftDrawerFragment = new MeFragment();
            // The fragment starts hidden; the drawer listener in setupDrawer flips this hint on
            // open and close.
            leftDrawerFragment.setUserVisibleHint(false);
            leftDrawerFragment.setDismissListener(() -> closeLeftDrawer(true));
            FrameLayout drawerLayout = activity.findViewById(R.id.left_drawer);
            ViewGroup.LayoutParams layoutParams = drawerLayout.getLayoutParams();
            layoutParams.width = (int) (ScreenUtils.getScreenWidth()*0.8f);
            transaction.add(R.id.left_drawer, leftDrawerFragment, MeFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        });

        DraftManager.promptRestore(activity);

        int visitTime = AppSettings.getUgcEnterHomeTimes();
        // The visit counter stops at 15: once it reads 15, it is no longer incremented or saved.
        if(visitTime < 15) {
            visitTime++;
            AppSettings.setUgcEnterHomeTimes(visitTime);
        }
    }

    /**
     * findViews must come first. initPager runs before initRecord, so initRecord finds popularTab
     * set.
     */
    private void initViews() {
        findViews();
        setupDrawer();
        initReportListener();
        initUpload();
        setClickListeners();
        initPager();
        initRecord();
        initWalletEntry();
    }

    private void findViews() {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        userHeaderRedNum = activity.findViewById(R.id.image_user_header_red_num);
        homeTab = activity.findViewById(R.id.home_tab);
        unloginLogo = activity.findViewById(R.id.unlogin_logo);
        loginButton = activity.findViewById(R.id.btn_login);
        userHeaderLayout = activity.findViewById(R.id.image_user_header_cl);
        userHeaderImage = activity.findViewById(R.id.image_user_header);

        homePager = activity.findViewById(R.id.home_pager);
        walletEntry = activity.findViewById(R.id.wallet_entry);
        walletFloatImage = activity.findViewById(R.id.wallet_float_img);
    }

    /**
     * Reads a serialized BaseAction under "action" and dispatches on its action string; each cast
     * relies on the object's class matching that string. A missing bundle or action does nothing,
     * and unknown strings are ignored.
     */
    private void handleAction() {
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        BaseAction action = (BaseAction) bundle.getSerializable("action");
        if (action == null) return;
        String actionUrl = action.getAction();
        switch (actionUrl) {
            case "invite":
                InviteAction inviteAction = (InviteAction) action;
                ActionDispatcher.showInvite(activity, inviteAction);
                break;
            case "wallet":
                // The popular page is marked as invited before the wallet flow starts; popularTab
                // is set by initPager, which runs before handleIntent.
                if(popularTab != null){
                    popularTab.setInvited(true);
                }
                WalletAction walletAction = (WalletAction) action;
                ActionDispatcher.startWalletFlow(activity, walletAction);
                break;
            case "duet":
                DuetAction duetAction = (DuetAction) action;
                ActionDispatcher.showDuetInvite(activity, duetAction);
                break;
            case "like":
                LikeAction likeAction = (LikeAction) action;
                ActionDispatcher.showLike(activity, likeAction);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the drawer was open and closes it if so. When it was closed and smooth is
     * false, it opens it instead, which makes the header click a toggle; with smooth true it only
     * ever closes.
     */
    private boolean closeLeftDrawer(boolean smooth) {
        boolean opened = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (opened) { //drawer is not close
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!smooth){
            drawerLayout.openDrawer(GravityCompat.START);
        }
        return opened;
    }

    private void setupDrawer(){
        drawerLayout.setScrimColor(0x33000000);
        drawerLayout.setStatusBarBackground(R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Mirrors the drawer's open state into the fragment's visible hint;
                // leftDrawerFragment is assigned by the post in initDelayed.
                leftDrawerFragment.setUserVisibleHint(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                leftDrawerFragment.setUserVisibleHint(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void initUpload() {
        // Returning false removes the idle handler after one run, so the upload header is attached
        // once, when the main queue first goes idle; until then uploadHeader is null.
        Looper.myQueue().addIdleHandler(() -> {
            LinearLayout container = activity.findViewById(R.id.upload_container);
            uploadHeader = new UploadHeaderManager();
            uploadHeader.attach(activity, container);
            return false;
        });
    }

    private void initReportListener() {
        userHeaderRedNum.setVisibility(View.INVISIBLE);
        // Registered under "main_me", but it reads four keys from the map: the me badge count, the
        // follow page red dot (tab 0), the launch notice and the wallet float.
        mainReportListener = data -> {
            RedPointStatus meStatus = data.get("main_me");
            RedPointStatus followStatus = data.get("main_follow");
            RedPointStatus walletStatus = data.get("main_wallet");
            RedPointStatus notifyStatus = data.get("launch_notify");
            if (meStatus != null) {
                ViewUtils.setBadgeCount(userHeaderRedNum, meStatus.getNum(), meStatus.isShow());
            } else {
                ViewUtils.setBadgeCount(userHeaderRedNum, 0, false);
            }

            if(homeTab != null) {
                homeTab.setRedDotVisible(0, followStatus != null && followStatus.isShow());
            }

            showLaunchNotify(notifyStatus);
            // The float is shown only when ads are enabled and at least one of these holds: a cold
            // start, the wallet float flag not yet set, or the wallet red point showing;
            // updateWalletEntry applies the same rule.
            setWalletFloatVisible(AppSettings.isAdsEnabled()
                    && (AppSettings.isColdStart()
                    || !AppSettings.isWalletFloat()
                    || (walletStatus != null && walletStatus.isShow())));
        };
        ServiceRegistry.getKeyValueStore().addListener("main_me", mainReportListener);
    }

    /**
     * Runs refreshLoginState first, so userManager must already be set. The header click goes
     * through closeLeftDrawer(false), which toggles the drawer.
     */
    private void setClickListeners() {
        refreshLoginState();
        userHeaderLayout.setOnClickListener(v -> {
            FeedLogUtils.logEvent("me", "top");
            closeLeftDrawer(false);
        });
        loginButton.setOnClickListener(v -> {
            FeedLogUtils.logEvent("login", "top");
            userManager.createLoginDialog(activity, null, null);
        });
    }

    /**
     * When logged out, this disables paging, hides the tabs, locks the drawer closed and forces
     * page 1. When logged in, it unlocks them and loads a 32 dp square avatar.
     */
    private void refreshLoginState() {
        if (userManager.isLoggedIn()) {
            homePager.setForbidSlide(false);
            homeTab.setVisibility(View.VISIBLE);
            unloginLogo.setVisibility(View.GONE);
            userHeaderLayout.setVisibility(View.VISIBLE);
            ImageBinder.bindUrlWithPlaceholder(userHeaderImage,
                    ImageUrlBuilder.buildSquareUrl(userManager.getUser().getAvatarUrl(),
                            ScreenUtils.dpToPx(32)), R.drawable.home_user_header_default);
            loginButton.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            homePager.setForbidSlide(true);
            homeTab.setVisibility(View.GONE);
            unloginLogo.setVisibility(View.VISIBLE);
            userHeaderLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            homePager.setCurrentItem(1);
            unloginLogo.setOnClickListener(v -> {
                // pagerAdapter is assigned later, in initPager; this lambda reads it only when the
                // logo is tapped.
                pagerAdapter.getFragment(1).scrollToTopOrRefresh();
            });
        }
    }

    /**
     * The record guide exists only when the video cache is supported; otherwise recordEntry stays
     * null, and every later use checks for that.
     */
    private void initRecord() {
        if(UgcVideoHelper.isCacheSupported()) {
            ViewGroup container = activity.findViewById(R.id.record_container);
            recordEntry = new RecordGuideController(container);
            recordEntry.attachRecordGuide();

            if(popularTab != null){
                popularTab.setGuideHelper(recordEntry.getGuideState());
            }

        }
    }

    private void showRecordHint() {
        if(!AppSettings.isGuideFeedPlay() && recordEntry != null) {
            recordEntry.tryShowFirstGuide();
        }
    }

    /**
     * The order of the fragment array fixes the indices: 0 is follow and 1 is popular, which
     * currentTab, the fling check and refreshLoginState depend on.
     */
    private void initPager() {
        popularTab = new PopularFeedFragment();
        FollowFragment followTab = new FollowFragment();
        followTab.setTabSwitchListener(PageSlideListener.create(homePager));
        ListFragment[] listFragments = new ListFragment[] {
                followTab, popularTab};
        pagerAdapter = new MainFramePagerAdapter(activity.getSupportFragmentManager(), listFragments);
        homePager.setAdapter(pagerAdapter);

        homeTab.setViewPager(homePager);
        // Logs a switch from currentTab to position as "slide" unless a click just logged it, then
        // records the new page. If the new page is the follow page and its red point is showing,
        // it consumes the point and requests a refresh tagged "red_point".
        homeTab.setTabSelectListener(position -> {
            if(!suppressTabReport){
                FeedLogUtils.logTabSwitch(AppContext.getAppContext().getString(pagerAdapter.getTabTitleResId(currentTab))
                        , AppContext.getAppContext().getString(pagerAdapter.getTabTitleResId(position)), "slide");
            }
            suppressTabReport = false;
            currentTab = position;
            homePager.setCurrentItem(position);
            if (pagerAdapter.getFragment(position) instanceof FollowFragment && ServiceRegistry.getKeyValueStore().isShowing("main_follow")) {
                ServiceRegistry.getKeyValueStore().consume("main_follow");
                pagerAdapter.getFragment(position).requestPage(false, "red_point");
            }
        });

        // Example: a switching click at t=1000 sets lastTabClickTime; a click at t=1500 is
        // dropped, and one at t=1900 is accepted. A click on the current page scrolls to the top
        // or refreshes instead of switching.
        homeTab.setTabClickListener(position -> {
            final long t = System.currentTimeMillis();
            final long step = 800;
            if(t-lastTabClickTime<step) {
                return;
            }

            if(homePager.getCurrentItem() == position) {
                // scroll to top or refresh
                pagerAdapter.getFragment(position).scrollToTopOrRefresh();
            } else {
                suppressTabReport = true;
                FeedLogUtils.logTabSwitch(AppContext.getAppContext().getString(pagerAdapter.getTabTitleResId(currentTab))
                        , AppContext.getAppContext().getString(pagerAdapter.getTabTitleResId(position)), "button");
                homePager.setCurrentItem(position);
                lastTabClickTime = t;
            }
        });

        // The pager starts on currentTab, which is initialised to 1.
        homePager.setCurrentItem(currentTab);
    }

    /**
     * A tap clears the cold-start flag and sets the wallet-float flag, which removes two of the
     * float's show conditions. It then hides the float, consumes the wallet red point and opens
     * the wallet behind a login check.
     */
    private void initWalletEntry() {
        if(walletEntry != null) {
            walletEntry.setOnClickListener(v -> {
                WalletAnalytics.reportWalletFloatClick();
                AppSettings.setColdStart(false);
                AppSettings.setWalletFloat(true);
                setWalletFloatVisible(false);
                ServiceRegistry.getKeyValueStore().consume("main_wallet");
                WalletInviteManager.requireLogin(activity, () -> {
                    NavigationUtils.openWallet(activity);
                });
            });
        }
    }

    /**
     * Does nothing without the entry view or the privacy hint; otherwise the entry is shown only
     * when the wallet is enabled and ads are enabled.
     */
    private void updateWalletEntry(boolean enabled) {
        if(walletEntry == null || !AppSettings.isPrivacyWalletHint()) {
            return;
        }

        final boolean show = enabled && AppSettings.isAdsEnabled();
        final boolean walletShow = ServiceRegistry.getKeyValueStore().isShowing("main_wallet");
        // Example: enabled, ads on, not a cold start, wallet float flag set and no wallet red
        // point gives an entry that is visible with the float hidden.
        final boolean floatVisible = show && (AppSettings.isColdStart() || !AppSettings.isWalletFloat() || walletShow);
        walletEntry.setVisibility(show ? View.VISIBLE : View.GONE);
        setWalletFloatVisible(floatVisible);
    }

    /**
     * The flag is stored at once, while the animation change is posted to the view's queue, so it
     * runs on the main thread after pending layout.
     */
    private void setWalletFloatVisible(boolean show) {
        walletFloatShown = show;
        if(walletFloatImage != null) {
            walletFloatImage.post(() -> WalletInviteManager.setShakeAnimation(walletFloatImage, show));
        }
    }

    /**
     * Restarts the shake only if the last requested state was visible, so onResume does not show a
     * float that was meant to stay hidden.
     */
    private void showWalletFloat() {
        if(walletFloatImage != null && walletFloatShown) {
            WalletInviteManager.setShakeAnimation(walletFloatImage, true);
        }
    }

    private void hideWalletFloat() {
        if(walletFloatImage != null && walletFloatShown) {
            WalletInviteManager.setShakeAnimation(walletFloatImage, false);
        }
    }

    private void releaseWallet() {
        WalletDialogManager.release();
    }

    private void showLaunchNotify(RedPointStatus status){
        LaunchNotifyManager.showLaunchNotify(activity, status);
    }

    /**
     * flingDetector is created in init, so touches must only be forwarded after init has run.
     */
    public void dispatchTouch(MotionEvent event) {
        flingDetector.onTouchEvent(event);
    }
}
