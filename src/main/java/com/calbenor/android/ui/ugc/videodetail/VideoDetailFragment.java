/*
 * One pager page of the detail screen: it receives a Scenes and a media info as arguments, builds
 * a VideoDetailController once its view exists, and drops it when the view is destroyed. Play
 * start and end are reported to a PlayReportTrigger both when the page becomes visible or
 * invisible inside the pager and when the presenter shows or hides it on activity resume and
 * pause.
 */
package com.calbenor.android.ui.ugc.videodetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.videodetail.pager.PagerFragment;
import com.calbenor.android.ui.ugc.videodetail.statistics.PlayReportTrigger;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.base.model.play.MGMediaInfo;

public class VideoDetailFragment extends PagerFragment {
    private VideoDetailController presenter;
    private Scenes scenes = null;
    private MGMediaInfo mediaInfo;
    private PlayReportTrigger statTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statTracker = new PlayReportTrigger(getActivity());
        // The keys "sc" and "info" must match those written in newInstance; both values may be
        // null.
        this.scenes = (Scenes) getArguments().getSerializable("sc");
        mediaInfo =  (MGMediaInfo) getArguments().getSerializable("info");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_detail_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The controller is created here rather than in onCreate because its setup looks up views
        // inside this fragment's layout.
        presenter = new VideoDetailController(this, scenes, mediaInfo);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Visibility starts the render timer and points the statistics singleton at this page's
        // info before the play start is reported.
        VideoDetailStatistics.PlayRenderStats.startRender();
        VideoDetailStatistics.getInstance(getActivity()).setMediaInfo(mediaInfo);
        statTracker.onPlayStart(mediaInfo, scenes);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        statTracker.onPlayEnd(mediaInfo, scenes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.release();
        // Clearing the reference makes dispatchTouch a no-op between view destruction and any
        // later view creation.
        presenter = null;
    }

    public static VideoDetailFragment newInstance(Scenes scenes, MGMediaInfo mediaInfo) {

        Bundle args = new Bundle();
        args.putSerializable("sc", scenes);
        args.putSerializable("info", mediaInfo);
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        statTracker.onPlayStart(mediaInfo, scenes);
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        statTracker.onPlayEnd(mediaInfo, scenes);
    }



    public void dispatchTouch(MotionEvent ev) {
        // The presenter is null before onViewCreated and after onDestroyView, so touches arriving
        // then are dropped.
        if (presenter != null) {
            presenter.dispatchTouch(ev);
        }
    }

    public void resumePlayer() {
        // Called by the pager's page selection; it relies on the view, and so the controller,
        // having been created.
        presenter.resumePlayer();
    }
}
