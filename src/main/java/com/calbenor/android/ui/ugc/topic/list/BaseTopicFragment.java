/*
 * Shared base for the topic tab lists. onCreate reads the topic id and video id from the
 * arguments, and subclasses add them to their feed requests. loadData adds a scroll listener that
 * reports scroll direction through a BooleanCallback, turns off pull-to-refresh, sets up an error
 * view with a retry and attaches an observer. On refresh requests, that observer asks a hosting
 * TopicActivity to reload its topic.
 */
package com.calbenor.android.ui.ugc.topic.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.calbenor.android.ui.ugc.topic.TopicActivity;
import com.calbenor.android.ui.ugc.userinfo.tab.LoadStateFragment;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.widget.callback.BooleanCallback;
import com.calbenor.base.widget.scrollable.ScrollableHelper;

public abstract class BaseTopicFragment extends LoadStateFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Set through setCallback before the fragment is used and cleared in onDestroy.
     */
    private BooleanCallback scrollCallback;
    /**
     * Stays null when there are no arguments or the key is absent.
     */
    protected String topicId;
    protected String topicVideoId;
    protected Bundle arguments;

    public void setCallback(BooleanCallback callback) {
        this.scrollCallback = callback;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        arguments = getArguments();
        if (null != arguments) {
            topicId = arguments.getString("ugc_topic_id");
            topicVideoId = arguments.getString("ugc_topic_video_id");
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (null != recyclerView) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Small movements are ignored. dy greater than 10 reports false, dy less than
                    // -10 reports true, and dy = 5 reports nothing, so slight jitter does not
                    // toggle the callback.
                    if (dy != 0 && null != scrollCallback) {
                        if (dy > 10) {
                            scrollCallback.onResult(false);
                        } else if (dy < -10) {
                            scrollCallback.onResult(true);
                        }
                    }
                }
            });
        }
        refreshLayout.setEnableRefresh(false);
        // error info
        ErrorCustomInfo errorInfo = new ErrorCustomInfo(88);
        // A click on the error view requests a page again with true and the source label
        // "topic_error".
        errorInfo.errorClickListener = v -> requestPage(true, "topic_error");
        setErrorCustomInfo(errorInfo);
        // Needs pageController to be set by the time loadData runs.
        pageController.addObserver(refreshObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Hook for subclasses, called when the page data changes
    protected void onDataRefresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the callback so the fragment no longer holds the caller after destruction.
        scrollCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        ExposureManager.getInstance().attach(null);
    }

    /**
     * Reacts only to REFRESH requests, and only when the host is a TopicActivity, so the topic is
     * reloaded together with the list. Requests for further pages do not trigger it.
     */
    private DataObserver refreshObserver = new DataObserver() {
        @Override
        protected void onRequestStart(PageRequest pageRequest) {
            super.onRequestStart(pageRequest);
            if (pageRequest.operate == DataObserver.Operate.REFRESH
                    && BaseTopicFragment.this.getActivity() instanceof TopicActivity) {
                ((TopicActivity) BaseTopicFragment.this.getActivity()).reloadTopic();
            }
        }
    };
}
