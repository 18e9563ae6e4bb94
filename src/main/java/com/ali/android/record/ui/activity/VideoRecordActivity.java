/*
 * Sets up the recording screen. On create it goes full screen, records analytics and timing marks,
 * builds or reuses the Video from the intent, sets the record mode and hands the work to a
 * RecordTabController. The activity passes lifecycle events, new intents and back presses to the
 * controller, null-checking it each time. On destroy it resets the mode, gives up audio focus and
 * clears the draft restore mark.
 */
package com.ali.android.record.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ali.android.R;
import com.ali.android.record.bridge.material.MakeupRepository;
import com.ali.android.record.card.DuetFeedRegistrar;
import com.ali.android.record.config.RecordConfig;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.fragment.tab.RecordTabController;
import com.ali.android.record.utils.AudioFocusHelper;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.nier.report.ReportCollector;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.hardware.VolumeController;
import com.calbenor.base.util.ScreenUtils;

public class VideoRecordActivity extends BaseLifeCycleActivity {

    private RecordTabController tabController;
    private Video video;
    private VolumeController keyHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setFullScreen(VideoRecordActivity.this);
        RecordAnalytics.reportEnterPage();

        AppSettings.setEditCoverHint(false);

        DuetFeedRegistrar.register();

        // The perf start and time mark come before layout and controller setup, so the page-init
        // report at the end covers that work.
        RecordAnalytics.reportPerfStart("record_page_init");
        RecordAnalytics.markReportTime();

        keyHandler = new VolumeController(this);
        setContentView(R.layout.constraint_activity_video_record);
        // Must run before initTabController, because the controller is created with the video
        // prepared here.
        initVideo();
        initTabController();
        ReportCollector.getInstance().reset();
        AudioFocusHelper.requestFocus(this);

        RecordAnalytics.reportPerfPageInit("rec_entrance");
        MakeupRepository.preload();

    }


    private void initVideo() {

        video = getIntent().getParcelableExtra("key_video");
        // Chooses MODE_VIDEO_TYPE or MODE_STANDARD below; the extra defaults to false, which gives
        // standard mode.
        final boolean videoType = getIntent().getBooleanExtra("key_record_video_type", false);
        // A missing extra gives a new empty Video, so the workspace setup and the controller never
        // get null.
        if (video == null) {
            video = new Video();
        }

        VideoTypeUtil.ensureWorkspace(video);

        RecordConfig.setMode(videoType ? RecordConfig.MODE_VIDEO_TYPE : RecordConfig.MODE_STANDARD);

    }

    private void initTabController() {

        tabController = RecordTabController.create(this, video);
        tabController.init();
    }


    /**
     * @return The index of current fragment tab
     */
    public int getRecordState() {
        // Returns 2 while no controller exists; otherwise the controller's current tab index.
        return tabController != null
                ? tabController.getCurrentTab() : 2;
    }

    public void resetRecordState() {
        if (tabController != null) {
            tabController.resetState();
        }
    }

    public void showDuetPage() {
        if (tabController != null) {
            tabController.showDuetPage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (tabController != null) {
            tabController.dispatchIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabController != null) {
            tabController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tabController != null) {
            tabController.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the shared mode back to MODE_VIDEO_TYPE no matter which mode onCreate chose.
        RecordConfig.setMode(RecordConfig.MODE_VIDEO_TYPE);
        AudioFocusHelper.abandonFocus(this);
        DraftManager.clearRestoreMark();

        if (tabController != null) {
            tabController.unregisterDuetListener();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyHandler.handleKeyEvent(keyCode, event)
                || super.onKeyDown(keyCode, event);
    }

    /**
     * When a controller exists, back handling is left entirely to it and the default handling is
     * skipped.
     */
    @Override
    public void onBackPressed() {
        if (tabController != null) {
            tabController.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
