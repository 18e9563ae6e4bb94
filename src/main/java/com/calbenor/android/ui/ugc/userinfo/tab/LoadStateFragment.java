/*
 * Tracks the state of refresh requests on the page controller and reports loading start and stop
 * to a LoadingCallback, replaying the last known state whenever the fragment is shown.
 * loadStateObserver is added in loadData and removed in onDestroyView, and the callback is dropped
 * in onDestroy. Only REFRESH operations change the state; load-more requests are ignored.
 */
package com.calbenor.android.ui.ugc.userinfo.tab;

import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.util.CollectionUtils;

public class LoadStateFragment extends ListFragment {

    /**
     * -1 means no refresh has been seen, 0 a refresh in progress, 1 a refresh finished with data,
     * and 2 a refresh that failed.
     */
    private int loadState = -1;
    private LoadingCallback callback;

    public interface LoadingCallback {

        void onLoadingChanged(boolean isLoading);
    }

    private DataObserver loadStateObserver = new DataObserver() {


        @Override
        protected void onDataChanged(PageRequest request) {
            super.onDataChanged(request);
            // refresh has come to end
            if (request.operate == Operate.REFRESH) {
                if (callback != null && isReadyAndVisible()) {
                    callback.onLoadingChanged(false);
                }
                loadState = 1;
            }
        }

        @Override
        protected void onError(PageRequest request) {
            super.onError(request);
            if (request.operate == Operate.REFRESH) {
                if (callback != null && isReadyAndVisible()) {
                    callback.onLoadingChanged(false);
                }
                loadState = 2;
            }
        }

        @Override
        protected void onRequestStart(PageRequest request) {
            super.onRequestStart(request);
            if (request.operate == Operate.REFRESH) {
                // Loading is signalled only when the list is currently empty and the reason is
                // "list_empty". For example, a refresh over 5 existing items sends no callback but
                // still sets loadState to 0.
                if (callback != null && isReadyAndVisible() && CollectionUtils.isEmpty(pageController.getItems())
                        && "list_empty".equals(request.reason)) {
                    // only do callback here when it has no data now & in reason of list_empty
                    callback.onLoadingChanged(true);
                }
                loadState = 0;
            }
        }
    };

    public void setCallback(LoadingCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Replays the stored state: 0 reports true, 1 and 2 report false, and -1 reports nothing.
        switch (loadState) {
            case 0:
                if (callback != null) {
                    callback.onLoadingChanged(true);
                }
                break;
            case 1:
            case 2:
                if (callback != null) {
                    callback.onLoadingChanged(false);
                }
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (pageController != null) {
            pageController.addObserver(loadStateObserver);
        }
    }

    @Override
    public void onDestroyView() {
        if (pageController != null) {
            pageController.removeObserver(loadStateObserver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callback = null;
    }
}
