/*
 * Hosts the video detail pager and hands its lifecycle, saved state and touch input to a
 * VideoDetailPresenter, while recording page timing and exit events through VideoDetailStatistics.
 * The presenter is built and initialized in onCreate, driven from each later callback, and
 * released in onDestroy, so every callback after onCreate depends on it existing.
 */
package com.calbenor.android.ui.ugc.videodetail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.base.basefragment.model.Entity;

/**
 * description：视频详情页，用来播放ugc视频以及展示评论列表等信息
 */

public class VideoDetailActivity extends BaseFragmentActivity {
    private VideoDetailStatistics viewModel;
    private VideoDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the page-init timer before super.onCreate so that framework setup and layout
        // inflation fall inside the measured span.
        VideoDetailStatistics.PlayPageStats.startPageInit();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_main_v2);
        presenter = new VideoDetailPresenter(this);
        viewModel = new VideoDetailStatistics(this);
        // Initialization needs the layout set above, because the presenter looks up the pager view
        // and the window.
        presenter.initialize(savedInstanceState);
        VideoDetailStatistics.PlayPageStats.reportEntrance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resumeFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pauseFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter writes its scene and media info into outState before super saves the view
        // hierarchy; initialize reads them back on recreation.
        presenter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only gaining focus reports, so the first-frame stat is sent when the window becomes
            // visible to the user, not when it loses focus.
            VideoDetailStatistics.PlayPageStats.reportFrame();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back press is only recorded here; the break falls through to super, which still
                // performs the normal back handling.
                VideoDetailStatistics.getInstance(this).reportSystemExit();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public Entity getEntity() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The presenter sees every touch first so the current fragment's fling detector can watch
        // the gesture; the event is not consumed and still goes through normal dispatch.
        presenter.dispatchTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    public VideoDetailStatistics getViewModel() {
        return viewModel;
    }
}
