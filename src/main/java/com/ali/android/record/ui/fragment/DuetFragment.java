/*
 * Shows a list page for picking a duet video, built on ListFragment. newInstance stores a source
 * tag and a video id in the arguments bundle, onCreate reads them back, and createPage passes them
 * with the listener to a DuetFeedLoader that becomes the page controller. A data observer attached
 * in createPage ends the pull-to-refresh and installs a retry error view when a request returns no
 * items or fails, and retry requests the page again. startTracking and stopTracking attach and
 * detach the recycler view from the shared ExposureManager, and the listener set through
 * setListener receives back-button clicks.
 */
package com.ali.android.record.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ali.android.R;
import com.ali.android.record.feed.DuetFeedLoader;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.ali.android.record.ui.widget.SpaceItemDecoration;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.helper.EventTracker;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;

@SuppressLint("ValidFragment")
public class DuetFragment extends ListFragment {


    /**
     * Source tag and stick video id are read from the arguments in onCreate and stay null when the
     * fragment has no arguments.
     */
    private String from;
    private DuetListener listener;
    private String stickVideoId;

    /**
     * The bundle keys written here must match the ones onCreate reads back; either value may be
     * null.
     */
    public static DuetFragment newInstance(String from, String id) {
        DuetFragment fragment = new DuetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("STICK_VIDEO_ID", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getTabTitleResId() {
        return 0;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.duet_res_list_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            from = data.getString("from");
            stickVideoId = data.getString("STICK_VIDEO_ID");
        }
        setFullScreenError(true);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Exposure is detached only when the host is a VideoRecordActivity whose record state is
        // nonzero; any other host or state leaves the current attachment in place.
        if (getActivity() instanceof VideoRecordActivity
                && ((VideoRecordActivity) getActivity()).getRecordState() != 0) {
            ExposureManager.getInstance().attach(null);
        }

    }

    @Override
    protected void onHide() {
        super.onHide();

    }

    @Override
    protected FeedPage createPage() {
        // The listener is read at this moment, so setListener must run before the page is created;
        // a later setListener only changes the field, not the reference the loader already holds.
        pageController = new DuetFeedLoader(listener, from, stickVideoId);
        pageController.addObserver(duetDataObserver);
        return pageController;
    }

    /**
     * Both the empty case and the failure case use this one listener, so they retry the same way.
     */
    private View.OnClickListener duetRetryListener = view -> requestPage(true, "duet_error");

    private DataObserver duetDataObserver = new DataObserver() {
        @Override
        protected void onDataChanged(PageRequest request) {
            super.onDataChanged(request);
            // The refresh indicator is finished on every data change, including empty results,
            // before the item count is checked.
            refreshLayout.finishRefresh();
            // A request with zero items gets the same error text, retry label and image as a
            // failed request.
            if (request.count == 0) {
                ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(R.string.duet_load_error,
                        R.string.g_retry,
                        R.drawable.default_error_load,
                        0,
                        duetRetryListener);
                setErrorCustomInfo(errorCustomInfo);
            }
        }

        @Override
        protected void onError(PageRequest request) {
            super.onError(request);
            ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(R.string.duet_load_error,
                    R.string.g_retry,
                    R.drawable.default_error_load,
                    0,
                    duetRetryListener);
            setErrorCustomInfo(errorCustomInfo);
        }
    };

    @Override
    protected void loadData() {
        super.loadData();
        recyclerView.setHasFixedSize(true);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        RelativeLayout back_rl = rootView.findViewById(R.id.back_rl);
        // Clicks are ignored when no listener has been set.
        back_rl.setOnClickListener(view -> {
            if (listener != null) {
                listener.onBack();
            }
        });
    }

    /**
     * Logs exposure, points the shared ExposureManager at this list and consumes the "record_duet"
     * key; stopTracking does the same with a null view and a click log.
     */
    public void startTracking() {
        EventTracker.logRecDuetExposure();
        ExposureManager.getInstance().attach(recyclerView);
        ServiceRegistry.getKeyValueStore().consume("record_duet");
    }

    public void stopTracking() {
        EventTracker.logRecDuetClick();
        ExposureManager.getInstance().attach(null);
        ServiceRegistry.getKeyValueStore().consume("record_duet");
    }

    public void setListener(DuetListener listener) {
        this.listener = listener;
    }

    /**
     * The instance is handed to DuetFeedLoader in createPage; within this class only onBack is
     * called, from the back button.
     */
    public interface DuetListener {

        /**
         * called when a video is selected
         */
        void onVideoSelected(Video mediaInfo);

        /**
         * quit duet panel
         */
        void onBack();
    }
}
