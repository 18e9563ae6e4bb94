/*
 * Shows the home popular feed in a two-column staggered grid loaded through a UgcFeedPage.
 * createPage() resolves the feed URL and installs a URL builder that adds client, network, image
 * and user parameters on each request and advances a persisted request counter. A scroll listener
 * prefetches and preloads around the visible items when scrolling stops, and it also drives the
 * guide hints. A login listener reloads after logout or after one login source, and an image idle
 * listener preloads videos once images go idle. Both the login and idle listeners are added in
 * initViews() and dropped in onDestroyView().
 */
package com.calbenor.android.ui.mainframe.follow;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.calbenor.android.R;
import com.calbenor.android.ui.mainframe.guide.GuideStateListener;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.ugc.action.MemoryReporter;
import com.calbenor.android.ui.ugc.feed2.ScrollMockChecker;
import com.calbenor.android.ui.ugc.feed2.UgcFeedPage;
import com.calbenor.android.ui.widgets.recycleview.decoration.StaggeredItemDecoration;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.SpeedWaterfallLayoutManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.manager.LogSender;
import com.calbenor.base.analytics.manager.PerformanceManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.SettingFingerprint;
import com.calbenor.base.manager.ShowLimiter;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.detect.NetworkDetector;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.image.ImageLoadManager;
import com.calbenor.base.util.image.ImageUrlBuilder;

public class PopularFeedFragment extends ListFragment {
    /**
     * Set from outside through setInvited(), and sent as isInvited 1 or 0 on every request built
     * afterwards.
     */
    private boolean invited;

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ServiceRegistry.getUserManager().addLoginListener(userListener);

        layoutManager = new SpeedWaterfallLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(StaggeredItemDecoration.createDefault());
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundResource(R.color.B3);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        notifyVisibleRange();
                        // Preloading on scroll idle happens only if ImageLoadManager also reports
                        // idle; otherwise the image idle listener set below triggers it later
                        // through refreshIfVisible().
                        if (ImageLoadManager.getInstance().isIdle()) {
                            notifyFirstVisible();
                        }
                        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        int[] itemPositions = manager.findFirstCompletelyVisibleItemPositions((int[]) null);
                        // The top-of-list reset is tried only when the first completely visible
                        // item in the first span is position 0.
                        if (guideHelper != null && itemPositions[0] == 0 && !guideShownOnTop) {
                            // guideShownOnTop is set only when resetToIdleIfReady returns true,
                            // so a refused attempt is tried again at the next idle.
                            if (guideHelper.resetToIdleIfReady()) {
                                guideShownOnTop = true;
                                guideShownOnScroll = false;
                            }
                        }

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy below -50 means the list moved more than 50 pixels toward its start in one
                // callback. The two flags alternate, so after a scroll hint succeeds it cannot
                // succeed again until a top reset has succeeded, and the reverse.
                if (guideHelper != null && dy < -50 && !guideShownOnScroll && guideHelper.showScrollHintIfIdle()) {
                    guideShownOnScroll = true;
                    guideShownOnTop = false;
                }
            }
        });

        // The retry listener set here logs a "reload" event tagged "pop".
        setRetryListener(v -> FeedLogUtils.logEvent("reload", "pop"));
        // ImageLoadManager holds this listener until onDestroyView() sets it back to null.
        ImageLoadManager.getInstance().setIdleListener(() -> refreshIfVisible());
    }

    @Override
    protected FeedPage createPage() {
        // Assigned to pageController as well as returned, because other methods here cast
        // pageController back to UgcFeedPage.
        pageController = new UgcFeedPage();
        pageController.getLoader().setUrl(resolveFeedUrl());
        pageController.getLoader().setTag("home");
        pageController.getLoader().setUrlBuilder((e, p, o) -> {
            p.putInt("pgSize", OnlineConfig.getFeedPageSize());
            p.putParam("isNewUser", String.valueOf(ShowLimiter.canShow()));
            p.putParam("recDebug", String.valueOf(DebugSettings.isDebugShowFeedRecInfo()));
            // Read before setGuideFirstLaunch(false) at the end of this builder, so at most the
            // first request after the flag is set sends 1.
            p.putInt("isFirstLaunch", AppSettings.isGuideFirstLaunch() ? 1 : 0);
            p.putInt("isPreFeedCache", preFeedCache ? 1 : 0);
            p.putInt("isInvited", invited ? 1 : 0);
            p.putParam("imgEdgeIP", NetworkDetector.resolveImageHost());
            p.putFloat("imgAvgSpeed", ImageLoadManager.getInstance().getEventDispatcher().getAverageSpeed());
            p.putInt("imgWidth", ImageUrlBuilder.getBucketWidth());
            p.putParam("vdoEdgeIP", NetworkDetector.resolveVideoHost());
            // Sends the current stored count, then advances the stored value by one and wraps it
            // to 1 once it passes 1000000. Example: a stored 999999 is sent and 1000000 is stored;
            // the next request sends 1000000 and stores 1, because 1000001 exceeds the limit.
            long requestCount = AppSettings.getHomeRequestCount();
            p.putLong("requestCount", requestCount);
            requestCount += 1;
            if (requestCount > 1000000L) {
                requestCount = 1;
            }
            AppSettings.setHomeRequestCount(requestCount);
            // Uses the same ShowLimiter.canShow() check as isNewUser above, so the fingerprint is
            // added only when that check passes.
            if (ShowLimiter.canShow()) {
                p.putParam("fingerprint", SettingFingerprint.getFingerprint());
            }
            // With no logged-in user, vip is 0; otherwise it is the user's getVipExtend() value.
            if (ServiceRegistry.getUserManager().getUser() != null) {
                p.putInt("vip", ServiceRegistry
.getUserManager().getUser().getVipExtend());
            } else {
                p.putInt("vip", 0);
            }
            // needBanner is added only when the operation is REFRESH.
            if (o == DataObserver.Operate.REFRESH) {
                p.putParam("needBanner", "true");
            }

            AppSettings.setGuideFirstLaunch(false);

            return e;
        });

        return pageController;
    }

    /**
     * The two guide flags record which hint last succeeded; only the scroll listener changes them,
     * and both start false.
     */
    private boolean guideShownOnScroll;
    private boolean guideShownOnTop;
    /**
     * Null until setGuideHelper() is called; every guide step checks it for null first.
     */
    private GuideStateListener guideHelper;
    /**
     * Reloads with reason "user_logout" on logout, and with "musician login" only for
     * FORCE_MUSICIAN_LOGIN results; user changes are ignored.
     */
    private IUserManager.LoginListener userListener = new IUserManager.LoginListener() {
        @Override
        public void onUserLogout() {
            requestPage(false, "user_logout");
        }

        @Override
        public void onLoginResult(User u, IUserManager.LoginSource source) {
            if (source == IUserManager.LoginSource.FORCE_MUSICIAN_LOGIN) {
                requestPage(false, "musician login");
            }
        }

        @Override
        public void onUserChanged(User u) {
        }
    };
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public int getTabTitleResId() {
        return R.string.ugc_tab_popular;
    }

    @Override
    protected void onShow() {
        super.onShow();
        FeedLogUtils.logPlainEvent("home");
        if (!LogSender.getInstance().isEnabled()) {
            PerformanceManager.INSTANCE.addEvent("main_page_init", "main_frame", null);
        }

        ScrollMockChecker.bindRecyclerView(recyclerView);
        MemoryReporter.reportHomeMemory(pageController.getCount());
    }

    @Override
    protected void onHide() {
        super.onHide();
        ScrollMockChecker.unbindRecyclerView();
        // Sends "1" when the feed has no items and "0" otherwise.
        FeedLogUtils.logEmptyResult("home", "" + (pageController.getCount() == 0 ? "1" : "0"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ServiceRegistry.getUserManager().removeLoginListener(userListener);
        ImageLoadManager.getInstance().setIdleListener(null);
    }

    public void setGuideHelper(GuideStateListener guideHelper) {
        this.guideHelper = guideHelper;
    }


    /**
     * Posts to the main thread, then preloads videos from the first visible item only if the
     * fragment is ready and visible and bindLoader() returns false.
     */
    private void refreshIfVisible() {
        AppContext.postToMain(() -> {
            if (isReadyAndVisible() && !((UgcFeedPage) pageController).bindLoader()) {
                notifyFirstVisible();
            }
        });
    }

    /**
     * Preloads videos starting at the first visible item of the first span; does nothing when the
     * layout manager returns no positions.
     */
    private void notifyFirstVisible() {
        StaggeredGridLayoutManager m = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

        int[] firstVisiblePositions = m.findFirstVisibleItemPositions((int[]) null);
        if (firstVisiblePositions != null && firstVisiblePositions.length > 0) {
            int firstVisible = firstVisiblePositions[0];
            UgcVideoHelper.preloadVideos(firstVisible, pageController.getItems());
        }
    }

    /**
     * Prefetches ids from the first visible item to the last visible item, both taken from the
     * first span.
     */
    private void notifyVisibleRange() {
        StaggeredGridLayoutManager m = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

        int[] firstVisiblePositions = m.findFirstVisibleItemPositions((int[]) null);
        int[] lastVisiblePositions = m.findLastVisibleItemPositions((int[]) null);
        int firstVisible = firstVisiblePositions[0];
        int lastVisible = lastVisiblePositions[0];
        UgcVideoHelper.prefetchIds(firstVisible, lastVisible, pageController.getItems());
    }

    private boolean preFeedCache = false;

    /**
     * In debug builds, a non-empty debug feed URL takes precedence. Otherwise the online config's
     * feed domain is used, falling back to the built popular endpoint when that is empty.
     */
    private String resolveFeedUrl() {
        String feedUrl;
        if (AppContext.isDebug()) {
            String debugFeedUrl = DebugSettings.getDebugFeedUrl();
            if (!CollectionUtils.isEmpty(debugFeedUrl)) {
                return debugFeedUrl;
            }
        }

        feedUrl = OnlineConfig.getFeedDomain();
        if (CollectionUtils.isEmpty(feedUrl)) {
            feedUrl = UrlConfig.buildUrl("/gateway/homepage/v2/popular");
        }

        return feedUrl;
    }
}
