/*
 * Lists topics for a scene, six per page, from the listByScene endpoint through a TopicSearchPage.
 * newInstance() stores the scene and the tips flag in the arguments, and onCreate() reads them
 * back. createPage() then passes the flag to the page and installs a URL builder that sends the
 * scene. A DataObserver registered in createPage() shows a load-error view with a retry button
 * when a request returns no items or fails; retry requests a page with reason
 * "topic_recommend_error".
 */
package com.calbenor.android.ui.mainframe.follow;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.feed2.TopicSearchPage;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.net.UrlConfig;

@SuppressLint("ValidFragment")
public class TopicListFragment extends ListFragment {

    boolean needsTips;
    String scene;

    /**
     * Arguments go through a Bundle and are read back in onCreate. The field is needsTips, but
     * the key is "needTips".
     */
    public static TopicListFragment newInstance(boolean needsTips, String scene) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putString("scene", scene);
        args.putBoolean("needTips", needsTips);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            scene = args.getString("scene");
            // If there are no arguments, scene stays null and needsTips stays false.
            needsTips = args.getBoolean("needTips");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected FeedPage createPage() {
        // needsTips is fixed here when the page is created, whereas scene is read each time a
        // request URL is built.
        pageController = new TopicSearchPage(needsTips);
        pageController.addObserver(dataObserver);

        String url = UrlConfig.buildUrl("/gateway/topic/v1/listByScene");
        pageController.getLoader().setUrl(url);
        pageController.getLoader().setUrlBuilder((e, p, o) -> {
            p.putParam("scene", scene);
            p.putParam("pageSize", "6");
            return e;
        });

        return pageController;
    }

    @Override
    public int getTabTitleResId() {
        return 0;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Only inside VideoRecordActivity, and only when its record state is not 0, attaches null
        // to the ExposureManager on show.
        if (getActivity() instanceof VideoRecordActivity) {
            VideoRecordActivity activity = (VideoRecordActivity) getActivity();
            if (activity.getRecordState() != 0) {
                ExposureManager.getInstance().attach(null);
            }
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    /**
     * One listener instance serves both error views built by dataObserver.
     */
    private View.OnClickListener retryListener = this::onRetry;
    private DataObserver dataObserver = new DataObserver() {
        @Override
        protected void onDataChanged(DataObserver.PageRequest request) {
            super.onDataChanged(request);
            // An empty result shows the same error view as a failed request, so the user sees a
            // load error rather than an empty list.
            if (request.count == 0) {
                ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(R.string.duet_load_error,
                        R.string.g_retry, R.drawable.default_error_load, 0, retryListener);
                setErrorCustomInfo(errorCustomInfo);
            }
        }

        @Override
        protected void onError(DataObserver.PageRequest request) {
            super.onError(request);
            ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(R.string.duet_load_error,
                    R.string.g_retry, R.drawable.default_error_load, 0, retryListener);
            setErrorCustomInfo(errorCustomInfo);
        }
    };

    private void onRetry(View v) {
        requestPage(true, "topic_recommend_error");
    }
}
