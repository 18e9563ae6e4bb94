/*
 * Builds a pull-to-refresh paged list inside a lazy fragment. The view starts as an empty
 * FrameLayout, and the real layout, RecyclerView, page controller and adapter are created in
 * loadData the first time the fragment becomes visible. The FeedPage from createPage drives the
 * list, and dataObserver turns its request-start, change and error events into updates to the
 * refresh header, footer, snackbar and error view. Pull-down, error-view clicks, reaching the
 * bottom and retry all go back to the page controller. setErrorCustomInfo and setFullScreenError
 * take effect only if called before the error view is first built.
 */
package com.calbenor.base.basefragment.lazy;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbenor.base.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.basefragment.recyclerview.FooterLoadingView;
import com.calbenor.base.basefragment.recyclerview.PageRecyclerAdapter;
import com.calbenor.base.basefragment.scroll.FastScrollDetector;
import com.calbenor.base.basefragment.view.BaseListErrorView;
import com.calbenor.base.util.RecyclerViewUtil;
import com.calbenor.base.util.SnackbarHelper;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.api.RefreshHeader;
import com.calbenor.base.widget.smartrefreshlayout.api.RefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.listener.SimpleRefreshListener;

public class ListFragment extends LazyFragment {

    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected FeedPage pageController;
    protected PageRecyclerAdapter adapter;
    protected FooterLoadingView footerView;

    private View.OnClickListener retryListener;
    protected ViewGroup rootView;
    private ViewGroup contentContainer;
    private BaseListErrorView errorView;
    private FastScrollDetector fastScrollDetector;
    private RecyclerView.OnScrollListener scrollListener;
    private ErrorCustomInfo errorCustomInfo;

    private boolean fullScreenError = false;


    /**
     * Added to the page controller in initViews and removed in onDestroyView, so its callbacks
     * arrive only while the inflated views exist.
     */
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void onRequestStart(PageRequest request) {
            switch (request.operate) {
                case REFRESH:
                    // A pull-down has already opened the header before it calls requestPage, so
                    // autoRefresh runs only for requests started from code.
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.autoRefresh(0, false);
                    }
                    break;
                case ADD:
                    footerView.show();
                    break;
            }
        }

        @Override
        public void onDataChanged(PageRequest request) {
            updateErrorView(true);

            refreshLayout.finishRefresh();
            // Only a full refresh jumps back to the top and marks exposure for rechecking;
            // appended pages keep the scroll position.
            if (request.operate == Operate.REFRESH) {
                ExposureManager.getInstance().markNeedCheck();
                recyclerView.scrollToPosition(0);
            }
            footerView.hide();
        }

        @Override
        protected void onItemInserted(int position) {
            super.onItemInserted(position);
            // A size of 1 means the list just went from empty to one item, which is the only
            // insert that needs the empty view updated.
            if (pageController.getItems().size() == 1) {
                updateErrorView(true);
            }
        }


        @Override
        public void onError(PageRequest request) {
            // A failed HISTORY load skips the header, snackbar and footer handling. If it leaves
            // the list empty, a normal refresh is posted to the main thread to fill it.
            if (request.operate == Operate.HISTORY) {
                if (pageController.isEmpty()) {
                    AppContext.postToMain(() -> {
                        requestPage(false, "history_empty");
                    });
                }
                return;
            }
            refreshLayout.finishRefresh();
            updateErrorView(false);
            // The snackbar appears only when items are already shown, telling a network error from a
            // failed load. An empty list gets the full error view from updateErrorView instead.
            boolean isNetError = !pageController.isEmpty();
            if (isNetError) {
                int errorRes = NetworkUtils.isNetworkAvailable() ? R.string.load_more_fail_click_retry : R.string.g_network_error;
                // Retry asks for the next page with loadMore, then runs any listener set through
                // setRetryListener.
                SnackbarHelper.showSnackbar(getActivity(), errorRes, R.string.g_retry, view -> {
                    pageController.loadMore(true, "retry");
                    if (retryListener != null) {
                        retryListener.onClick(view);
                    }
                });
            }
            footerView.hide();
        }

        @Override
        protected void onLoadSkipped() {
            super.onLoadSkipped();
            // A skipped load still closes the header, so a pull-down with nothing to load does not
            // stay open.
            refreshLayout.finishRefresh();
        }
    };
    /**
     * Both the error view and the empty view retry through a forced refresh.
     */
    private View.OnClickListener errorClickListener = (v) -> {
        requestPage(true, "error_click");
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an empty container is returned here, and final keeps subclasses from replacing it,
        // because loadData later inflates getLayoutRes into this root.
        rootView = new FrameLayout(container.getContext());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both may still be null if the fragment was never visible, since they are created only in
        // loadData.
        if (pageController != null) {
            pageController.removeObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.releaseAll();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Inflating here rather than in onCreateView means a fragment that is never shown never
        // builds its list. initViews must come before autoLoadIfEmpty, because that method reads
        // pageController.
        LayoutInflater.from(rootView.getContext()).inflate(getLayoutRes(), rootView, true);
        initViews();
        autoLoadIfEmpty();
    }

    @Override
    protected void onShow() {
        super.onShow();
        ExposureManager.getInstance().attach(recyclerView);
    }

    @Override
    protected void onHide() {
        super.onHide();
        ExposureManager.getInstance().attach(null);
    }

    protected void autoLoadIfEmpty() {
        // An empty controller that is not already loading gets a non-forced refresh, posted to the
        // main thread rather than run inline.
        if (pageController != null && !pageController.isLoading()) {
            if (pageController.isEmpty()) {
                AppContext.postToMain(() -> {

                    requestPage(false, "list_empty");
                });
            }
        }
    }

    protected void initViews() {
        refreshLayout = rootView.findViewById(R.id.list_root);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        contentContainer = rootView.findViewById(R.id.content_fl);
        // Forces the list to the full screen width in pixels, whatever width the layout file gives
        // it.
        recyclerView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        recyclerView.requestLayout();
        //设置缓存的item view数量为2
        recyclerView.setItemViewCacheSize(2);

        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setItemAnimator(null);
        pageController = createPage();
        ViewTags.setPage(recyclerView, pageController);
        pageController.addObserver(dataObserver);
        adapter = createAdapter();
        adapter.setPageSource(pageController);
        footerView = rootView.findViewById(R.id.default_loading_more);
        recyclerView.setAdapter(adapter);
        fastScrollDetector = new FastScrollDetector();
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滑到底部自动加载更多
                    if (!recyclerView.canScrollVertically(1)) {
                        // When an idle list can no longer scroll down, the last position is
                        // reported to the controller; for example, with 20 items it reports
                        // position 19.
                        pageController.onScrolled(pageController.getCount() - 1);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(fastScrollDetector);
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout.setRefreshListener(new SimpleRefreshListener() {

            @Override
            public void onHeaderMoving(RefreshHeader header, float percent, int offset, int headerHeight, int maxDragHeight) {
                super.onHeaderMoving(header, percent, offset, headerHeight, maxDragHeight);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                requestPage(true, "down");
            }

        });
    }

    public PageRecyclerAdapter createAdapter() {
        return new PageRecyclerAdapter();
    }


    /**
     * forceChange and reason are passed to FeedPage.refresh unchanged. Before initViews has run,
     * the call does nothing.
     */
    public void requestPage(boolean forceChange, String reason) {
        if (pageController != null) {
            pageController.refresh(forceChange, reason);
        }
    }

    protected FeedPage createPage() {
        return new SimpleFeedPage();
    }

    protected int getLayoutRes() {
        return R.layout.feed_list_fragment;
    }

    protected void ensureErrorView() {
        if (errorView == null) {
            // fullScreenError is read only here, when the view is first created, so
            // setFullScreenError has no effect on an error view that already exists.
            errorView = new BaseListErrorView(rootView.getContext(), fullScreenError);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(params);
            if (errorCustomInfo != null) {
                errorView.setErrorCustomInfo(errorCustomInfo);
                if (errorCustomInfo.marginTopDP != 0) {
                    // The top padding of the error content is applied in a posted task, and only
                    // when marginTopDP is non-zero.
                    rootView.post(() -> {
                        if (errorView != null) {
                            View errorContentView = errorView.findViewById(R.id.content_view);
                            ViewUtils.setTopPadding(errorContentView, errorCustomInfo.marginTopDP);
                        }
                    });
                }
            }
        }
    }

    protected void updateErrorView(boolean isSuccess) {
        // A failure with items shows nothing here, since onError's snackbar covers it. A failure
        // on an empty list shows ERROR or NET depending on the network. A success on an empty list
        // shows Custom when errorCustomInfo is set, otherwise EMPTY. A success with items shows
        // Custom only if needCleanDate is set; otherwise it removes the error view.
        if (!isSuccess) {
            //拉数据失败
            if (pageController.isEmpty()) {
                //列表为空
                ensureErrorView();
                if (NetworkUtils.isNetworkAvailable()) {
                    //设备网络正常
                    errorView.show(BaseListErrorView.ErrorType.ERROR, errorClickListener, contentContainer);
                } else {
                    //设备网络异常
                    errorView.show(BaseListErrorView.ErrorType.NET, errorClickListener, contentContainer);
                }
            }
        } else {
            //拉数据成功
            if (pageController.isEmpty()) {
                //拉数据成功，而又为空
                ensureErrorView();
                if (errorCustomInfo != null) {
                    errorView.show(BaseListErrorView.ErrorType.Custom, errorCustomInfo, contentContainer);
                } else {
                    errorView.show(BaseListErrorView.ErrorType.EMPTY, errorClickListener, contentContainer);
                }
            } else {
                //列表不为空
                if (errorCustomInfo != null && errorCustomInfo.needCleanDate) {
                    ensureErrorView();
                    errorView.show(BaseListErrorView.ErrorType.Custom, errorCustomInfo, contentContainer);
                } else {
                    if (errorView != null) {
                        errorView.removeFromParent();
                    }
                }
            }
        }
    }

    public int getTabTitleResId() {
        return -1;
    }

    public void scrollToTopOrRefresh() {
        // At the very top, where the list cannot scroll up, a tab reselect forces a refresh;
        // anywhere else it scrolls back to the top.
        if (recyclerView != null && !recyclerView.canScrollVertically(-1)) {
            requestPage(true, "slidingTab");
        } else {
            RecyclerViewUtil.scrollToTop(recyclerView);
        }
    }

    //设置加载失败snackbar点击重试时额外回调的监听
    protected void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setErrorCustomInfo(ErrorCustomInfo errorCustomInfo) {
        this.errorCustomInfo = errorCustomInfo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the two listeners added in initViews; recyclerView is null if the list was never
        // shown.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeOnScrollListener(fastScrollDetector);
        }
    }
    public void setFullScreenError(boolean fullScreenError){
        this.fullScreenError=fullScreenError;
    }
}
