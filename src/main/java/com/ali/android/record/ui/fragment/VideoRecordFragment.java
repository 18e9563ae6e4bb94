/*
 * Hosts the camera recording screen: it builds the camera preview, one shared StateManager and the
 * record, filter, effect, beauty, music and hint controllers over one root view and one Video and
 * ReportLog. onActivityCreated sets these up in a fixed order, because later steps use objects
 * created by earlier ones. The first onShow starts the media engine, the hints and the guide, and
 * schedules a VideoTaskDispatcher run that loads resources behind a progress dialog. When loading
 * completes, copies of the video and report log are kept as the result. Back presses close open
 * panels before reaching the record panel, and onDestroy stops the orientation listener and
 * releases the controllers.
 */
package com.ali.android.record.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.RecordLogger;
import com.ali.android.record.config.RecordConfig;
import com.ali.android.record.controller.component.MagicController;
import com.ali.android.record.controller.component.BeautyPanel;
import com.ali.android.record.controller.component.FilterPanel;
import com.ali.android.record.controller.component.HintController;
import com.ali.android.record.controller.component.MusicController;
import com.ali.android.record.controller.component.RecordPanel;
import com.ali.android.record.controller.module.view.CameraPreview;
import com.ali.android.record.controller.panel.task.listener.ProgressListener;
import com.ali.android.record.controller.panel.task.VideoTaskDispatcher;
import com.ali.android.record.controller.ui.MagicMakeupClearer;
import com.ali.android.record.controller.ui.RecordState;
import com.ali.android.record.controller.ui.RecordViewController;
import com.ali.android.record.controller.ui.RecordViewHolder;
import com.ali.android.record.controller.ui.UiStateViewModel;
import com.ali.android.record.helper2.MagicCameraController;
import com.ali.android.record.report.RecordReporter;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.MusicLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.ali.android.record.ui.widget.ProgressLoadingDialog;
import com.ali.android.record.utils.FragmentLifecycleUtils;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordStateHolder;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.hardware.OrientationListener;
import com.calbenor.base.util.ScreenUtils;

public class VideoRecordFragment extends LazyFragment {
    /**
     * 拍摄基本信息
     */
    private Video video;
    /**
     * 上报统计信息
     */
    private ReportLog reportLog;
    /**
     * Inflated in onCreateView and passed to every controller constructor, so it must be set
     * before onActivityCreated builds them.
     */
    private ViewGroup rootView;
    // 拍摄面板UI视图控制器
    private RecordViewHolder uiController;
    // 美颜参数面板控制器
    private BeautyPanel panelController;
    // 录制控制器，UI事件的
    private RecordPanel recordController;
    // 滤镜面板控制器
    private FilterPanel filterController;
    // 选择音乐控制器
    private MusicController musicSelector;
    // 特效数据的控制
    private MagicController effectController;
    // 提示管理器
    private HintController hintController;
    // 摄像头预览对象
    private CameraPreview preview;
    // 相机控制器
    private MagicCameraController cameraController;
    /**
     * Turns rotation quadrants into degrees for the camera controller; stopped in onDestroy.
     */
    private OrientationListener directionChecker;
    /**
     * One instance is shared by the UI bindings and the panels, and it is registered as a
     * lifecycle observer of this fragment.
     */
    private StateManager<RecordState, UiStateViewModel> stateManager;

    /**
     * Copies taken in onComplete; both stay null until a resource load finishes.
     */
    private Video resultVideo;
    private ReportLog resultReportLog;

    /**
     * Makes sure the first-show setup in onShow, including loadResources, runs once per instance.
     */
    private boolean firstShowDone;

    public Video getVideo() {
        return video;
    }

    public ReportLog getReportLog() {
        return reportLog;
    }

    public RecordViewHolder getUiController() {
        return uiController;
    }

    public BeautyPanel getPanelController() {
        return panelController;
    }

    public RecordPanel getRecordController() {
        return recordController;
    }

    public FilterPanel getFilterController() {
        return filterController;
    }

    public MusicController getMusicSelector() {
        return musicSelector;
    }

    public MagicController getEffectController() {
        return effectController;
    }

    public Video getResultVideo() {
        return resultVideo;
    }

    public ReportLog getResultReportLog() {
        return resultReportLog;
    }

    /**
     * video may be null here; initVideo then creates an empty one.
     */
    public static VideoRecordFragment newInstance(Video video) {
        VideoRecordFragment fragment = new VideoRecordFragment();
        fragment.video = video;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_video_record, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback uses cameraController, which initPreview assigns further down.
        directionChecker = new OrientationListener(getContext(), quadrant -> {
            int outDegree = OrientationListener.quadrantToDegrees(quadrant);
            cameraController.setRotation(outDegree);
        });
        // When startIfAutoRotate returns false, only a warning is logged and setup continues.
        if (!directionChecker.startIfAutoRotate()) {
            RecordLogger.warn("failed to start direction check.");
        }
        // Order matters: initVideo makes sure video and reportLog exist, initStateManager builds
        // stateManager and uiController, initPreview creates cameraController, and only then can
        // the controllers, click listeners and cross-panel listeners be built.
        initVideo();
        initStateManager();
        initPreview();
        initControllers();
        bindClickListeners();
        initListeners();
        resetRecordStats();

        // A zero maximum duration skips the call.
        if (RecordConfig.maxDuration != 0) {
            cameraController.setMaxDuration(RecordConfig.maxDuration);
        }
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Video outVideo = intent.getParcelableExtra("key_video");
        applyMusicChange(outVideo);
    }

    // 在外部选择音乐事件替换内部原来音乐后事件处理
    private void applyMusicChange(Video outVideo) {
        Music outMusic = outVideo.getMusic();
        Music inMusic = video.getMusic();
        // The picked music is applied only when the incoming video has music and the current video
        // has none or has music with a different id; the same id is ignored.
        if (outMusic != null) {
            if (inMusic == null || !inMusic.getId().equals(outMusic.getId())) {
                musicSelector.onMusicPicked(outMusic, buildMusicLog(outMusic));
            }
        }
    }

    private MusicLog buildMusicLog(Music outMusic) {
        // Tab id "-1" and musicType 4 are fixed values for music picked through handleIntent.
        return MusicLog.builder()
                .musicTitle(outMusic.getTitle())
                .musicPoster(outMusic.getPoster())
                .musicTabId("-1")
                .musicId(outMusic.getId())
                .creationType(outMusic.getCreationType())
                .musicSinger(outMusic.getSinger())
                .musicType(4)
                .build();
    }

    private void resetRecordStats() {
        RecordReporter.getInstance().reset();
    }

    private void initVideo() {
        if (video == null) {
            video = new Video();
        }
        if (reportLog == null) {
            reportLog = new ReportLog();
        }
        // The scene is set on a supplied video too, overwriting whatever value it had.
        video.setScene(1);
    }

    private void initPreview() {
        preview = new CameraPreview(rootView, video);
        cameraController = new MagicCameraController(preview.getCameraView());
        // Start and end offsets come from RecordConfig, and the preview is stopped at the end of
        // setup.
        cameraController.seekTo(RecordConfig.startOffset);
        cameraController.trimTo(RecordConfig.endOffset);
        cameraController.stopPreview();
    }

    private void initControllers() {
        // All panels share the same root view, video, report log and camera controller, so changes
        // one panel makes to the video object are seen by the others.
        recordController = new RecordPanel(rootView, video, reportLog, cameraController);
        recordController.attachView(preview);
        recordController.setStateManager(stateManager);
        filterController = new FilterPanel(rootView, video, reportLog, cameraController);
        filterController.setStateManager(stateManager);
        effectController = new MagicController(rootView, video, reportLog, cameraController);
        effectController.setStateManager(stateManager);
        panelController = new BeautyPanel(rootView, video, cameraController, reportLog);
        panelController.setStateManager(stateManager);
        // The music and hint controllers get no state manager.
        musicSelector = new MusicController(rootView, video, reportLog, cameraController);
        hintController = new HintController(rootView);
        // The clearer is not kept in a field; it is bound to video and stateManager together with
        // the effect and beauty panels.
        MagicMakeupClearer clearer = new MagicMakeupClearer(effectController, panelController);
        clearer.bindClearMakeup(video, stateManager);
    }

    private void initStateManager() {
        stateManager = new StateManager<>(getActivity(), UiStateViewModel.class);
        FragmentLifecycleUtils.addLifecycleObserver(this, stateManager);

        // The views are bound from rootView, which is why this must run after onCreateView.
        uiController = new RecordViewHolder();
        uiController.bindViews(rootView);
        RecordViewController uiStateController = new RecordViewController();
        uiStateController.init(getActivity(), uiController);
        uiStateController.bindTabState(stateManager);
        uiStateController.bindRecordState(video, stateManager);
        uiStateController.bindViewsState(video, stateManager);
        uiStateController.bindSpeedBoardState(video, stateManager);
    }

    /**
     * 延迟启动资源加载任务，加载期间显示进度对话框
     */
    public void loadResources() {
        // Each panel is handed to the dispatcher in a different role; start runs before the
        // progress listener is set, and the items themselves run only when the posted
        // ActionRunnable calls runNextItem.
        final VideoTaskDispatcher dispatcher = new VideoTaskDispatcher();
        dispatcher.setContext(recordController);
        dispatcher.setConfig(filterController);
        dispatcher.setSourceProvider(effectController);
        dispatcher.setResources(musicSelector);
        dispatcher.setSession(panelController);
        dispatcher.start(uiController, video);
        dispatcher.setProgressListener(new ProgressListener() {
            // The dialog is null until onStart, so onProgress, onComplete and onFail check it
            // before use.
            ProgressLoadingDialog dialog;

            @Override
            public void onStart() {
                dialog = new ProgressLoadingDialog(rootView.getContext());
                // Cancel stops the dispatcher, closes the dialog, resets the activity's record state
                // when one exists, and reports the cancel.
                dialog.setCancelListener(v -> {
                    dispatcher.cancel();
                    dialog.dismiss();
                    if (getActivity() != null) {
                        ((VideoRecordActivity) getActivity()).resetRecordState();
                    }
                    RecordAnalytics.reportHomeLoadCancel(video);
                });
                ScreenUtils.setDialogFullScreen(dialog);
                // The dialog is built and made full screen even when the activity is gone, but it
                // is shown only for an activity that exists and is not finishing.
                if (getActivity() == null) {
                    return;
                }
                if (!getActivity().isFinishing() && dialog != null) {
                    dialog.show();
                }
            }

            @Override
            public void onProgress(int loadingType, int filePercent) {
                if (dialog != null) {
                    dialog.setLoadingType(loadingType);
                    dialog.setProgress(filePercent);
                }
            }

            @Override
            public void onComplete() {
                // Copies are taken before the activity checks, so the result is kept even when the
                // activity is gone.
                resultVideo = RecordStateHolder.copyVideo(video);
                resultReportLog = RecordStateHolder.copyLog(reportLog);
                if (getActivity() == null) {
                    return;
                }
                if (!getActivity().isFinishing() && dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail() {
                // The panel's recording is always paused on failure. The activity-level reset and
                // the dismissal happen only with a live, non-finishing activity.
                recordController.pauseRecord();
                if (getActivity() == null) {
                    return;
                }
                if (!getActivity().isFinishing() && dialog != null) {
                    ((VideoRecordActivity) getActivity()).resetRecordState();
                    dialog.dismiss();
                }
            }
        });
        // Runs dispatcher.runNextItem on the main thread after a delay of 300.
        AppContext.postToMainDelayed(ActionRunnable.of(dispatcher), 300);
    }

    /**
     * Closes one layer per press: the beauty view first, then the magic view, then the filter view
     * when hideFilterView returns true, and only then the record panel's back handling.
     */
    public void handleBackPress() {
        if (panelController != null && panelController.isBeautyShowing()) {
            panelController.hideBeautyView();
            return;
        }
        if (effectController != null && effectController.isMagicShowing()) {
            effectController.hideMagicView();
            return;
        }
        if (filterController != null) {
            if (filterController.hideFilterView()) {
                return;
            }
        }
        if (recordController != null) {
            recordController.onBackPressed();
        }
    }

    /**
     * Pairs the record panel's resume and pause with the effect panel's background music.
     */
    public void resumeRecording() {
        recordController.onResume();
        effectController.resumeBgm();
    }

    public void pauseRecording() {
        recordController.onPause();
        effectController.pauseBgm();
    }

    @Override
    protected void onShow() {
        super.onShow();
        // On the first show only, reports page init, starts the media engine, hints, guide and
        // resource loading, then sets the flag so none of it repeats.
        if (!firstShowDone) {
            RecordAnalytics.reportPerfPageInit("rec_frame");
            cameraController.initMediaEngine();

            hintController.startListening();
            hintController.showRecordTips();
            hintController.scheduleMagicHint();

            showGuide(video);
            loadResources();
            firstShowDone = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each controller is dereferenced without a null check, so this relies on
        // onActivityCreated having run.
        directionChecker.stop();
        recordController.onStop();
        effectController.release();
        hintController.stopListening();
        musicSelector.resetLyrics();
        // Also clears the reporter's progress flag and the download manager's records.
        RecordReporter.getInstance().clearProgressFlag();
        DownloadManager.getInstance().clearRecords();
    }

    private void initListeners() {
        // Record progress slides the filter panel, and the effect panel's state switches the
        // filter panel on or off.
        recordController.setProgressListener(progress -> filterController.slideFilter(progress));
        effectController.setStateListener(enabled -> filterController.setEnabled(enabled));
        musicSelector.setListener(new MusicController.MusicListener() {
            @Override
            public void onMusicChanged(Music music) {
                // A new pick marks the magic music as skipped; clearing the music re-applies the
                // magic music and calls clearRecord on the record panel.
                effectController.setMusicSkipped();
            }

            @Override
            public void onMusicCleared() {
                effectController.applyMagicMusic();
                recordController.clearRecord();
            }
        });
    }

    private void showGuide(Video video) {
        if (video == null) {
            return;
        }
        int guideType = video.getGuideType();
        // Only guide type 1 has an action, which opens the magic view; every other value does
        // nothing.
        switch (guideType) {
            case 1:
                if (effectController != null) {
                    effectController.showMagicView();
                }
                break;
            default:
                break;
        }
    }

    private void bindClickListeners() {
        uiController.closeButton.setOnClickListener(v -> {
            handleBackPress();
        });
        // Opening the duet library reports the open, and with an activity shows the duet page and
        // pauses recording and background music; the record-page report is sent with or without an
        // activity.
        uiController.duetResLayout.setOnClickListener(v -> {
            RecordAnalytics.reportDuetLibOpen();
            if (getActivity() != null) {
                ((VideoRecordActivity) getActivity()).showDuetPage();
                pauseRecording();
            }
            RecordAnalytics.reportRecordPage(video);
        });
    }
}
