/*
 * Shows a three-column grid feed that a SimpleFeedPage loads from a fixed gateway path, and
 * reports its loads to an optional HotVideoListener. createPage builds the page and stores it in
 * presenter. loadData then attaches dataObserver to it, sets up the grid and installs the
 * empty-state view, and onDestroy detaches the observer. The url argument given to newInstance is
 * not used for loading: onCreate reads it back, and it is only handed to the listener after each
 * data change.
 */
package com.calbenor.android.wallet.fragment;

import android.os.Bundle;
import android.view.View;

import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.userinfo.tab.UserInfoListFragment;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentGridLayoutManager;
import com.calbenor.android.wallet.activity.InviteHotVideoActivity;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;

public class HotVideoFragment extends UserInfoListFragment {
    private SimpleFeedPage presenter;
    private String url;

    /**
     * The url travels in the arguments bundle under "url", while the listener is set directly on
     * the new instance rather than stored in the arguments.
     */
    public static HotVideoFragment newInstance(String url, HotVideoListener listener) {
        HotVideoFragment fragment = new HotVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // presenter is null until createPage has run. In that case no observer is attached,
        // and the listener hears nothing.
        if (presenter != null) {
            presenter.addObserver(dataObserver);
        }
        refreshLayout.c(false);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, ScreenUtils.dpToPx(1.0F)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerView.getAdapter());
        showEmptyView();
    }

    private void showEmptyView() {
        // The empty view's button sends a refresh request tagged "other". The top margin and image
        // are set after construction.
        ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(R.string.ugc_author_video_empty, 0, 0, 0, view -> requestPage(true, "other"), R.drawable.bg_radius_4dp_red_shape, R.color.C51);
        errorCustomInfo.marginTopDP = 100;
        errorCustomInfo.errorImgRes = R.drawable.default_video_empty;
        setErrorCustomInfo(errorCustomInfo);
    }


    @Override
    protected FeedPage createPage() {
        presenter = new SimpleFeedPage();
        presenter.getLoader().setUrl(UrlConfig.buildUrl("/gateway/activity/v1/hotYest"));

        // The loader gets the "activity_hot" tag only when the host is an InviteHotVideoActivity;
        // under any other activity no tag is set here.
        if (getActivity() instanceof InviteHotVideoActivity) {
            presenter.getLoader().setTag("activity_hot");
        }
        return presenter;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.removeObserver(dataObserver);
    }

    private DataObserver dataObserver = new DataObserver() {
        @Override
        protected void onDataChanged(PageRequest request) {
            super.onDataChanged(request);
            // onRefresh fires only for REFRESH operations. onUrlChanged fires on every data
            // change, later pages included, whenever url is non-empty, so a refresh delivers
            // onRefresh first and then onUrlChanged.
            if (listener != null && request.operate == Operate.REFRESH) {
                listener.onRefresh();
            }
            if (listener != null && !CollectionUtils.isEmpty(url))
                listener.onUrlChanged(url);
        }

        @Override
        protected void onError(PageRequest request) {
            super.onError(request);
        }

        @Override
        protected void onRequestStart(PageRequest request) {
            super.onRequestStart(request);
        }
    };

    private HotVideoListener listener;

    public void setListener(HotVideoListener listener) {
        this.listener = listener;
    }

    public interface HotVideoListener {
        void onRefresh();
        void onUrlChanged(String url);
    }
}
