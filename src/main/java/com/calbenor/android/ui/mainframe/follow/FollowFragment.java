/*
 * Shows the home screen's follow tab as a paged feed, and reloads it when the user logs in, logs
 * out or follows someone. createPage builds a FollowFeedPage and attaches the data observer and
 * the layout listener. Its URL builder adds a page size, plus either a cursor when loading more or
 * a user-list flag when refreshing. Every reload goes through requestPage, which sets a login
 * prompt as the error info when no user is logged in. The follow listener is removed in
 * onDestroyView and so is the login listener, though the two are added in different places.
 */
package com.calbenor.android.ui.mainframe.follow;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.ugc.feed2.FollowFeedPage;
import com.calbenor.android.ui.widgets.recycleview.decoration.StaggeredItemDecoration;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.SpeedWaterfallLayoutManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.followview.FollowSourceHelper;

/**
 * 首页的关注tab
 */
public class FollowFragment extends ListFragment {

    /**
     * Reloads the feed after a login or a logout. It is added in loadData and removed in
     * onDestroyView.
     */
    private IUserManager.LoginListener userLoginListener = new IUserManager.LoginListener() {
        @Override
        public void onUserChanged(User user) {
        }

        @Override
        public void onLoginResult(User user, IUserManager.LoginSource source) {
            // A login whose source is RECOMMEND_FOLLOW does not reload the feed. Every other login
            // source does.
            if (IUserManager.LoginSource.RECOMMEND_FOLLOW != source) {
                requestPage(false, "user_login");
            }
        }

        @Override
        public void onUserLogout() {
            requestPage(false, "user_logout");
        }
    };
    /**
     * Stays null until setTabSwitchListener is called. While it is null, the empty-state entry
     * button does nothing.
     */
    protected TabSwitchListener tabSwitchListener;

    /**
     * Replaced with a new two-column waterfall manager each time a non-RECOMMEND_USER list type
     * arrives.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Both objects are recreated on each waterfall switch and kept here, so the next type change
     * can remove them before new ones are added.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.OnScrollListener waterfallScrollListener;


    private View.OnClickListener emptyEntryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tabSwitchListener != null) {
                FeedLogUtils.logDiscoverEnter();
                // Moves the host to tab index 1 after logging the discover-enter event.
                tabSwitchListener.onTabSelected(1);
            }
        }
    };

    /**
     * Skips the reload when the first item is a RECOMMEND_USER_LIST card whose non-empty user list
     * already contains the user. Any other case reloads with source "follow_user".
     */
    private FollowManager.FollowStateListener followStateListener = (followed, userId) -> {
        // 推荐账号列表中已包含该用户时不调用请求,否则调用
        if (pageController != null && pageController.getCount() > 0 && "RECOMMEND_USER_LIST".equals(pageController.getItem(0).getTemplateType()) && !CollectionUtils.isEmpty(pageController.getItem(0).getUserList())) {
            for (Entity e : pageController.getItem(0).getUserList()) {
                // userId is turned into an Integer before it is compared with each entry's uid.
                // The first match ends the listener without a request.
                if (e.userDetail != null && e.userDetail.uid == Integer.valueOf(userId)) {
                    return;
                }
            }
        }
        requestPage(false, "follow_user");
    };

    private DataObserver dataObserver = new DataObserver() {
        @Override
        protected void onRequestStart(DataObserver.PageRequest pageRequest) {
            super.onRequestStart(pageRequest);
            // Consumes the "main_follow" key at the start of every page request.
            ServiceRegistry.getKeyValueStore().consume("main_follow");
        }


        @Override
        protected void onDataChanged(DataObserver.PageRequest pageRequest) {
            super.onDataChanged(pageRequest);
            // When a request returns zero items, this shows the empty-follow message. Its entry
            // button leads to tab 1 through emptyEntryClickListener.
            if (pageRequest.count == 0) {
                final ErrorCustomInfo customInfo = new ErrorCustomInfo(R.string.ugc_me_following_empty, R.string.ugc_me_video_follow_empty_entry, R.drawable.default_follow_empty, 0, emptyEntryClickListener);
                setErrorCustomInfo(customInfo);
            }
        }
    };
    private LayoutTypeListener layoutTypeListener = new LayoutTypeListener() {
        @Override
        public void onListTypeChanged(String type) {
            // Removes the old decoration and scroll listener first, so repeated type changes do
            // not stack duplicates on the RecyclerView.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            if(waterfallScrollListener != null) {
                recyclerView.removeOnScrollListener(waterfallScrollListener);
            }
            // Only the exact string "RECOMMEND_USER" picks the linear list, which gets no
            // decoration or scroll listener. Any other value, including null, picks the waterfall.
            if ("RECOMMEND_USER".equals(type)) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                layoutManager = new SpeedWaterfallLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                // Must run before the two add calls, because it creates the decoration and scroll
                // listener they install.
                initItemDecorationAndScroll();
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.addOnScrollListener(waterfallScrollListener);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is paired with the removal in onDestroyView(). Keep both so the follow manager does
        // not keep calling this fragment after onDestroyView().
        ServiceRegistry.getFollowManager().addFollowStateListener(followStateListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ServiceRegistry.getFollowManager().removeFollowStateListener(followStateListener);
        ServiceRegistry.getUserManager().removeLoginListener(userLoginListener);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Registered here, while its removal is in onDestroyView.
        ServiceRegistry.getUserManager().addLoginListener(userLoginListener);

        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundResource(R.color.B3);

        // The retry listener only logs a "reload" event with "pop".
        setRetryListener(v -> FeedLogUtils.logEvent("reload", "pop"));
    }

    @Override
    protected FeedPage createPage() {
        pageController = new FollowFeedPage();
        pageController.addObserver(dataObserver);
        // 列表类型变化时切换布局
        ((FollowFeedPage) pageController).setLayoutTypeListener(layoutTypeListener);
        // 请求链接的配置
        pageController.getLoader().setUrl(UrlConfig.buildUrl("/gateway/follow-card/v1/feed"));

        // 添加扩展参数
        pageController.getLoader().setTag("follow");
        // Every request sends pgSize 20. Load-more adds lastVideoId, taken from the page's last
        // follow id as a cursor. A refresh adds showUserList=true instead. The URL is returned
        // unchanged, and only params gain entries.
        pageController.getLoader().setUrlBuilder((url, params, operate) -> {
            params.putParam("pgSize", "20");

            if (operate != DataObserver.Operate.REFRESH) {
                // 上拉加载更多,需要添加游标
                params.putParam("lastVideoId", ((FollowFeedPage) pageController).getLastFollowId());
            } else {
                params.putBoolean("showUserList", true);
            }

            return url;
        });

        return pageController;
    }

    @Override
    public void requestPage(boolean forceRefresh, String loadSource) {
        // A logged-in user skips the custom error info and requests directly.
        if (ServiceRegistry.getUserManager().isLoggedIn()) {
            super.requestPage(forceRefresh, loadSource);
            return;
        }

        ErrorCustomInfo customInfo;
        // Uses the same entry button and image as the empty state, but with the need-login
        // message.
        customInfo = new ErrorCustomInfo(R.string.ugc_me_following_need_login, R.string.ugc_me_video_follow_empty_entry, R.drawable.default_follow_empty, 0, emptyEntryClickListener);
        customInfo.needCleanDate = false;
        setErrorCustomInfo(customInfo);

        // Even when no user is logged in, the base request still runs, after the login prompt has
        // been set as its error info.
        super.requestPage(forceRefresh, loadSource);
    }

    @Override
    public int getTabTitleResId() {
        return R.string.ugc_tab_Follow;
    }

    public void setTabSwitchListener(TabSwitchListener tabSwitchListener) {
        this.tabSwitchListener = tabSwitchListener;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Adds the MAIN_FOLLOW follow source while the tab is shown. onHide removes it.
        FollowSourceHelper.addSource("MAIN_FOLLOW");
        FeedLogUtils.logPlainEvent("follow");
    }

    @Override
    protected void onHide() {
        super.onHide();

        FollowSourceHelper.removeSource("MAIN_FOLLOW");

        // Logs "1" when the page holds no items at hide time and "0" otherwise.
        String empty = pageController.getCount() == 0 ? "1" : "0";
        FeedLogUtils.logEmptyResult("follow", empty);
    }

    /**
     * Called by the empty-state button with the index of the tab to select.
     */
    public interface TabSwitchListener {
        void onTabSelected(int index);
    }

    /**
     * Called by FollowFeedPage with the new list type, which decides between the linear and the
     * waterfall layout.
     */
    public interface LayoutTypeListener {
        public void onListTypeChanged(String type);
    }

    /**
     * Creates a new default staggered decoration and a new scroll listener on every call,
     * replacing the fields.
     */
    private void initItemDecorationAndScroll() {
        itemDecoration = StaggeredItemDecoration.createDefault();
        waterfallScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (recyclerView != null) {

                            // The cast relies on this listener being added only together with the
                            // SpeedWaterfallLayoutManager.
                            StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

                            // Passing a null array lets the layout manager allocate a new one,
                            // holding one position per span.
                            int[] firstPositions = lm.findFirstVisibleItemPositions((int[]) null);
                            if (firstPositions != null && firstPositions.length > 0) {
                            }
                        }
                        break;
                }
            }

        };
    }
}
