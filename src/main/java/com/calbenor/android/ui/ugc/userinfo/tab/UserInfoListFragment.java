/*
 * Base for the user-info list tabs. It reports the direction of vertical scrolls to a
 * BooleanCallback, asks UserInfoActivity to refresh its details whenever a page request starts,
 * and detaches exposure tracking on pause. onContentChanged is an empty hook that subclasses call
 * after data changes or idle scrolls.
 */
package com.calbenor.android.ui.ugc.userinfo.tab;

import android.support.v7.widget.RecyclerView;

import com.calbenor.android.ui.ugc.userinfo.UserInfoActivity;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.widget.callback.BooleanCallback;
import com.calbenor.base.widget.scrollable.ScrollableHelper;

public abstract class UserInfoListFragment extends LoadStateFragment implements ScrollableHelper.ScrollableContainer {

    /**
     * This setCallback takes a BooleanCallback, while LoadStateFragment's takes a LoadingCallback.
     * The two are separate overloads that store separate listeners.
     */
    private BooleanCallback scrollListener;

    public void setCallback(BooleanCallback callback) {
        scrollListener = callback;
    }

    private DataObserver requestObserver = new DataObserver() {
        @Override
        protected void onRequestStart(PageRequest request) {
            // This runs for every request start, refresh or load-more. It does not call super, and
            // it does nothing when the host is not a UserInfoActivity.
            if (getActivity() instanceof UserInfoActivity) {
                ((UserInfoActivity) getActivity()).refreshDetailIfEmpty();
            }
        }
    };

    @Override
    protected void loadData() {
        super.loadData();
        pageController.addObserver(requestObserver);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Scrolls of 10 px or less in either direction are ignored; for example, dy of
                    // 6 reports nothing. dy above 10 reports false and dy below -10 reports true.
                    if (dy == 0) return;

                    if (scrollListener != null) {
                        if (dy > 10) {
                            scrollListener.onResult(false);
                        } else if (dy < -10) {
                            scrollListener.onResult(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty by default; subclasses call it after data changes and when scrolling stops.
     */
    protected void onContentChanged() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null detaches any exposure target while the fragment is paused.
        ExposureManager.getInstance().attach(null);
    }
}
