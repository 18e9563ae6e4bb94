/*
 * Base class for the tabs of a topic-set page. In onCreate it reads the topic id, referrer, type
 * and video referrer from the fragment arguments, and the subclasses use these values when they
 * build feed requests. loadData attaches a scroll listener that turns vertical RecyclerView
 * movement into a direction callback, turns off pull-to-refresh, and installs an empty-state view
 * whose text depends on the topic type. The direction listener is supplied from outside through
 * setScrollListener and is dropped in onDestroy.
 */
package com.calbenor.android.ui.ugc.topicset.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.userinfo.tab.LoadStateFragment;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.widget.scrollable.ScrollableHelper;

public abstract class BaseTopicSetFragment extends LoadStateFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * These four fields are filled from the arguments in onCreate; they stay null or 0 when no
     * arguments were set.
     */
    protected String topicSetId;
    protected String topicSetRefer;
    protected int topicSetType;
    protected String vidRefer;

    protected Bundle args;
    /**
     * May be null, in which case scroll steps are ignored; it is cleared in onDestroy.
     */
    private ScrollDirectionListener scrollListener;

    public void setScrollListener(ScrollDirectionListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        if (args != null) {
            topicSetId = args.getString("topic_set_id");
            topicSetRefer = args.getString("topic_set_refer");
            // Bundle.getInt returns 0 for a missing key, and showEmptyView treats 0 like any other
            // type that is neither 5 nor 6.
            topicSetType = args.getInt("topic_set_type");
            vidRefer = args.getString("topic_set_vid_refer");
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only scrolls beyond a small threshold report a direction
                    if (dy != 0 && scrollListener != null) {
                        // dy is this scroll step's vertical offset in pixels. For example, dy = 25
                        // passes false, dy = -25 passes true, and any value from -10 to 10 passes
                        // nothing.
                        if (dy > 10) {
                            scrollListener.onScrollDirection(false);
                        } else if (dy < -10){
                            scrollListener.onScrollDirection(true);
                        }
                    }
                }
            });
        }
        // Runs after super.loadData(), so pull-to-refresh stays disabled for every tab built on
        // this class unless a subclass turns it back on.
        refreshLayout.setEnableRefresh(false);
        showEmptyView();
    }

    private void showEmptyView() {
        // Type 6 selects the magic empty text and type 5 the duet text; any other value, 0
        // included, keeps the music-video text.
        int errorStr = R.string.topic_music_video_empty;
        if (topicSetType == 6)
            errorStr = R.string.topic_set_magic_video_empty;
        else if (topicSetType == 5)
            errorStr = R.string.topic_set_duet_video_empty;
        // The retry lambda re-requests the page with the reason "topic_error".
        ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(errorStr, R.string.g_retry, R.drawable.default_video_empty, 0, v -> requestPage(true, "topic_error"));
        errorCustomInfo.visRetry = false;
        errorCustomInfo.marginTopDP = 20;
        setErrorCustomInfo(errorCustomInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scrollListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null detaches ExposureManager from this page whenever the page is paused.
        ExposureManager.getInstance().attach(null);
    }

    /**
     * Callback fed by the RecyclerView scroll listener that loadData installs.
     */
    public interface ScrollDirectionListener {
        /**
         * 滑动的方向
         *
         * @param up true-上滑； false-下滑
         */
        void onScrollDirection(boolean up);
    }
}
