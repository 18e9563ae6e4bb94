/*
 * Shows the signed-in user's notices in a pull-to-refresh list with load-more paging, and switches
 * between a loading spinner, an empty view and a network-error view. Every request goes through
 * loadNotices, which picks the page from the last response kept in noticeData; its callback hands
 * the result to showNotices, which fills or extends the adapter according to the load type. The
 * loading flag is shared by both methods so only one request runs at a time. Showing or hiding the
 * page clears the "notice_misc" marker and reports page-view analytics, and follow-state changes
 * are forwarded to the adapter.
 */
package com.calbenor.android.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.msg.Notice;
import com.calbenor.android.entity.msg.NoticeDataListApiModel;
import com.calbenor.android.ui.notice.NoticeAdapter;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.api.RefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.header.DefaultRefreshHeader;
import com.calbenor.base.widget.smartrefreshlayout.listener.SimpleRefreshListener;

import java.util.List;

public class NoticeFragment extends LazyFragment {
    private SmartRefreshLayout refreshLayout;
    private View loadingView;
    private View emptyView;
    private View networkErrorView;
    private NoticeAdapter adapter;
    private boolean loading;
    /**
     * Last successful response; its page number is the base for the next load-more request, and it
     * stays null until the first success.
     */
    private NoticeDataListApiModel noticeData = null;

    /**
     * Pushes follow or unfollow changes for a user into the adapter so rows already shown update
     * without a reload.
     */
    private FollowManager.FollowStateListener followStateListener = (isFollow, userId) -> {
        adapter.updateFollowState(isFollow, userId);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Type 0 is the initial load, the only type that shows the full-screen loading spinner.
        loadNotices(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceRegistry.getFollowManager().removeFollowStateListener(followStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ServiceRegistry.getFollowManager().addFollowStateListener(followStateListener);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Showing the page clears the unread "notice_misc" marker, so the notices count as read as
        // soon as they are visible.
        markNoticeRead();
        AnalyticsReporter.reportPageView("notice");
    }

    @Override
    protected void onHide() {
        super.onHide();
        // The marker is cleared again on hide, which also covers it being set while the page was
        // open; the page event sent here pairs with the page view reported in onShow.
        markNoticeRead();
        PageViewEvent event = new PageViewEvent();
        event.setPage("notice");
        AnalyticsReporter.report(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceRegistry.getFollowManager().removeFollowStateListener(followStateListener);
        // Drops the "NOTICE" follow source as well as the listener, so nothing keeps a reference
        // to this fragment after it is destroyed.
        FollowSourceHelper.removeSource("NOTICE");
    }

    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.pullRefreshLayout);
        refreshLayout.b(60.0F);
        refreshLayout.setRefreshHeader(new DefaultRefreshHeader(getActivity()));
        refreshLayout.b(true);
        refreshLayout.a(new SimpleRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh starts a request only when the network is up; otherwise no request is
                // sent and the layout is called directly.
                if (NetworkUtils.isNetworkAvailable()) {
                    loadNotices(1);
                    markNoticeRead();
                } else {
                    if (NoticeFragment.this.refreshLayout != null) {
                        NoticeFragment.this.refreshLayout.j();
                    }
                }
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadNotices(2);
            }
        });

        RecyclerView rcView = (RecyclerView) view.findViewById(R.id.lvNotice);
        rcView.setLayoutManager(new LinearLayoutManager(getActivity()));

        loadingView = view.findViewById(R.id.loadingProgressBar);
        adapter = new NoticeAdapter();
        rcView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.lay_empty);
        networkErrorView = view.findViewById(R.id.lay_network);

    }

    // type: 0 = initial load, 1 = pull to refresh, 2 = load more
    private void loadNotices(final int type) {
        // Returns early while a request is running, so repeated pull or load-more gestures cannot
        // start overlapping requests or append the same page twice; it also returns when no user
        // is signed in.
        if (loading || ServiceRegistry.getUserManager().getUser() == null) {
            return;
        }
        loading = true;
        // Both status views are hidden before each request, and showNotices shows one again only
        // if the list ends up empty.
        networkErrorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (type == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // The next page is one past the last page received; for example, after a response with
        // page 2, a load-more asks for page 3. Initial loads and refreshes always ask for page 1
        // with a page size of 10, and their response replaces noticeData, so paging starts again
        // from there.
        int page = noticeData == null ? 1 : noticeData.getPageNo() + 1;
        GatewayApi.getNoticeList((type == 0 || type == 1) ? 1 : page, 10, new ResponseCallback<NoticeDataListApiModel>() {
            @Override
            public void onSuccess(NoticeDataListApiModel data) {
                noticeData = data;
                List<Notice> noticeList = data.getData();
                // A last-read time of 0 means the server sent none, so the stored read time is
                // kept.
                if (0 != data.getLastReadTime()) {
                    AppSettings.setNoticeReadTime(data.getLastReadTime());
                }

                // The loading flag is cleared only after the list is updated, so a new request
                // cannot start during the update.
                showNotices(noticeList, type);
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                // On failure, null is passed in place of a list; the empty or error view that
                // follows depends only on how many items the adapter ends up holding.
                showNotices(null, type);
                loading = false;
            }
        });
    }

    private void showNotices(List<Notice> data, int loadType) {
        // Types 0 and 1 replace the adapter contents and type 2 appends to them; the matching
        // refresh-layout call ends the gesture that started the request.
        switch (loadType) {
            case 0:
                refreshLayout.j();
                loadingView.setVisibility(View.GONE);
                adapter.updateNotices(data);
                break;
            case 1:
                refreshLayout.j();
                adapter.updateNotices(data);
                break;
            case 2:
                refreshLayout.k();
                adapter.addNotices(data);
                break;
        }
        // With nothing to show, the view chosen depends on the network state: the empty view when
        // the network is up, and the network-error view when it is down.
        if (adapter.getItemCount() <= 0) {
            if (NetworkUtils.isNetworkAvailable()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                networkErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static NoticeFragment newInstance() {
        return new NoticeFragment();
    }

    public void onEmptyReload() {
    }

    public void refreshNotices() {
        if (refreshLayout != null) {
            refreshLayout.n();
        }
    }

    private void markNoticeRead() {
        // The marker is consumed only while it is showing, so calling this from onShow, onHide and
        // refresh does nothing after the first call.
        if (ServiceRegistry.getKeyValueStore().isShowing("notice_misc")) {
            ServiceRegistry.getKeyValueStore().consume("notice_misc");
        }
    }
}
