/*
 * Runs a camera recording screen. It ties the buttons and the round time bar to a camera recorder
 * controller, keeps the Video's Record model in step with each recorded clip, and drives the UI
 * through RecordState values on a shared StateManager. The constructor finds views and binds
 * clicks. attachView must then hook the camera view and register recordListener, and
 * setStateManager must be called before any button or recorder callback uses stateManager. Touch
 * events start and stop clips, and the recorder reports back through recordListener. On
 * completion, clips are combined and the result goes to upload or to the editor. recordStatus is
 * shared by these paths to block input while combining and to trigger automatic completion.
 */
package com.ali.android.record.controller.component;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.controller.listener.BeautyListener;
import com.ali.android.record.controller.listener.PlayerListener;
import com.ali.android.record.controller.listener.ProgressListener;
import com.ali.android.record.controller.listener.ScrollListener;
import com.ali.android.record.controller.listener.SelectionListener;
import com.ali.android.record.controller.module.view.CameraPreview;
import com.ali.android.record.controller.module.view.CountdownController;
import com.ali.android.record.controller.module.view.DuetOverlay;
import com.ali.android.record.controller.module.view.RecreateController;
import com.ali.android.record.controller.capture.ui.helper.ShootDialogs;
import com.ali.android.record.controller.capture.ui.helper.VideoProbe;
import com.ali.android.record.controller.capture.ui.helper.VideoReportHelper;
import com.ali.android.record.controller.ui.RecordState;
import com.ali.android.record.controller.ui.UiStateViewModel;
import com.ali.android.record.listener.RecordTouchListener;
import com.ali.android.record.listener.RecordListener;
import com.ali.android.record.helper.MusicRepository;
import com.ali.android.record.audio.AudioRecordChecker;
import com.ali.android.record.helper2.MagicCameraController;
import com.ali.android.record.report.RecordReporter;
import com.ali.android.record.config.RecordConfig;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.model.BaseInfo;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Origin;
import com.ali.android.record.nier.model.Record;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.widget.MusicCoverLayout;
import com.ali.android.record.ui.widget.RoundRecordTimeBar;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.LongArrayUtils;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.facade.MediaFileInfo;
import com.garbeto.media.nier.record.ClipManager;
import com.garbeto.media.nier.util.MainThreadPoster;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.buce.BuceImageView;
import com.calbenor.base.widget.loading.MageLoadingView;

import java.util.ArrayList;
import java.util.List;

public class RecordPanel {
    /**
     * Playback controller built from the video; it is paused, resumed, seeked to the time bar's
     * position and given a playback speed that follows the recording speed.
     */
    private RecreateController timer;
    private DuetOverlay previewController;
    private CountdownController countDownController;
    private HintController cameraSwitchHelper;
    private VideoUploader exportHelper;
    private Video video;
    /**
     * Recorder shared by every path here; it also reports back to recordListener once attachView
     * has registered it.
     */
    private MagicCameraController recorder;
    /**
     * The same object as video.getRecord() after initRecord, so changes through either reference
     * are seen by both.
     */
    private Record record;
    // 1: combining clips, 2: combine ended, 3: max duration reached, 4: completing while recording
    private int recordStatus;
    /**
     * Stays null until setStateManager is called; most UI-state methods dereference it without a
     * check.
     */
    private StateManager<RecordState, UiStateViewModel> stateManager;
    private ViewGroup rootView;
    private LinearLayout speedButton;
    private RoundRecordTimeBar timeBar;
    private LinearLayout completeButton;
    private BuceImageView countDownButton;
    private View deleteButton;
    private TextView startOverButton;
    private BuceImageView lightButton;
    private ImageView switchCameraButton;
    private MageLoadingView loadingView;
    /**
     * Receives beauty level steps from cameraListener and is called without a null check, so it
     * must be set before those callbacks arrive.
     */
    private ProgressListener progressListener;
    private ConstraintLayout duetLayout;
    private CameraPreview recordView;
    private MusicCoverLayout musicCoverLayout;
    private ReportLog reportLog;

    /**
     * The order matters. initRecord makes sure a Record exists before the controllers read the
     * video, and initViews must run before bindListeners, which sets listeners on the found views.
     * initControllers casts the root context to FragmentActivity, so rootView must belong to one.
     */
    public RecordPanel(ViewGroup rootView, Video video, ReportLog reportLog, MagicCameraController recorder) {
        this.rootView = rootView;
        this.video = video;
        this.reportLog = reportLog;
        this.recorder = recorder;
        initRecord();
        initControllers();
        initViews();
        bindListeners();
    }

    private void initViews() {
        speedButton = (LinearLayout) rootView.findViewById(R.id.record_speed);
        timeBar = (RoundRecordTimeBar) rootView.findViewById(R.id.ugc_record_start);
        completeButton = (LinearLayout) rootView.findViewById(R.id.record_complete_btn);
        countDownButton = (BuceImageView) rootView.findViewById(R.id.record_count_down);
        deleteButton = rootView.findViewById(R.id.record_delete_btn);
        startOverButton = (TextView) rootView.findViewById(R.id.record_start_over);
        lightButton = (BuceImageView) rootView.findViewById(R.id.record_open_light);
        switchCameraButton = (ImageView) rootView.findViewById(R.id.record_switch_camera);
        loadingView = (MageLoadingView) rootView.findViewById(R.id.record_combine_loading);
        duetLayout = (ConstraintLayout) rootView.findViewById(R.id.duet_res_cl);
        musicCoverLayout = (MusicCoverLayout) rootView.findViewById(R.id.ugc_record_btn_music);
    }

    private void initControllers() {
        timer = new RecreateController(video);
        previewController = new DuetOverlay(video, recorder);
        countDownController = new CountdownController(rootView);
        cameraSwitchHelper = new HintController(rootView);
        exportHelper = new VideoUploader((FragmentActivity) rootView.getContext());
    }

    private void initRecord() {
        // After this, video.getRecord() is never null for the rest of the class's own code, which
        // later calls it without checks in many places.
        record = video.getRecord();
        if (record == null) {
            record = new Record();
            video.setRecord(record);
        }
    }

    //    ################################## life cycle
    public void attachView(CameraPreview recordView) {
        // Must run before any recording path, since recordView is null until here. It registers
        // both this panel's recordListener and the time bar's own listener on the recorder, and
        // resets the recording speed to 1.
        this.recordView = recordView;
        this.recordView.attachCameraView();
        this.recordView.setListener(cameraListener);
        recorder.addListener(recordListener);
        recorder.addListener(timeBar.getVideoRecordListener());
        timeBar.setOnRecordTouchListener(touchListener);
        timeBar.setDrawGap(true);
        video.getRecord().setSpeed(1F);
    }

    public void setupDuet() {
        // Duet mode. The duet video's probed duration becomes the max for both the recorder and
        // the time bar, so a take cannot outlast the source. Clearing the camera listener stops
        // beauty and onOpen callbacks from reaching this panel. This needs video.getDuet() to be
        // non-null and attachView to have run.
        String path = video.getDuet().getVideoPath();
        VideoProbe media = new VideoProbe(path);
        recordView.setDataSource(path);
        recordView.setListener(null);
        previewController.show(rootView, path);
        recorder.setMaxDuration(media.getDuration());
        recorder.setDuetVideoPath(path);
        recorder.prepare();
        timeBar.setMaxTime(media.getDuration());
        timeBar.setDrawGap(false);
    }

    public void setupVideo() {
        // Same setup as duet, but the duration comes from the timer controller instead of a probed
        // file.
        timer.show(rootView);
        recorder.setMaxDuration(timer.getDuration());
        recorder.prepare();
        timeBar.setMaxTime(timer.getDuration());
        timeBar.setDrawGap(false);
    }

    public void seekTo(long msec) {
        // Only replaces the recorder's max duration with msec; no playback position is moved here.
        recorder.setMaxDuration(msec);
    }

    public void onResume() {
        // Realigns playback to the recorded length on the time bar before resuming, so the
        // reference stays in step with what is already recorded.
        timer.seekTo(timeBar.getCurrentTime());
        timer.resume();
        previewController.resume();
    }

    public void onPause() {
        // Stops an active clip with the same steps as pauseRecord, but reports no pause event. The
        // countdown is cancelled so it cannot start recording while the screen is paused.
        if (recorder.isRecording()) {
            stopRecordUi();
            timeBar.pauseRecording();
            recorder.finishRecord();
        }
        countDownController.cancelCountdown();
        timer.pause();
        previewController.pause();
    }

    public void onStop() {
        recorder.stopPreview();
        timer.pause();
    }

    //    ################################## record button event
    private void startRecord() {
        // Blocks starts while combining (status 1), after the max is reached and while the time
        // bar is animating. A countdown of 0 starts at once. Otherwise playback pauses, the delay
        // state is shown and recording begins from the countdown callback.
        if (recordStatus != 1 && !recorder.isMaxReached() && !timeBar.isAnimating()) {
            if (video.getRecord().getCountDown() == 0) {
                updateRecordState(true);
                timeBar.setMaxTime(recorder.getMaxTime());
                timeBar.startRecording();
                // Seeks playback to the recorded length so the reference resumes where the last
                // clip ended.
                timer.seekTo(timeBar.getCurrentTime());
                applySpeed();

                RecordReporter.getInstance().startRecord(recorder, video);
            } else {
                timer.pause();
                previewController.pause();
                timeBar.setMaxTime(recorder.getMaxTime());
                updateRecordState(false);
                startCountDown(this.video.getRecord().getCountDown());
            }

            // Reached on both branches, so the preview overlay is hidden as soon as a start or a
            // countdown begins.
            previewController.hide();
        }
    }

    public void pauseRecord() {
        // Also called for short-press stops and for recorder errors other than the one handled
        // specially in onRecordError; it reports a "pause" event each time.
        stopRecordUi();
        timeBar.pauseRecording();
        recorder.finishRecord();
        VideoReportHelper.reportResEvent(video, reportLog, "pause");
    }

    private void startLongPressRecord() {
        // The long-press path ignores the countdown and the time bar animation, but unlike
        // startRecord it refuses to start while the recorder is already recording.
        if (recordStatus != 1 && !recorder.isRecording() && !recorder.isMaxReached()) {
            updateRecordState(true);
            timeBar.setMaxTime(recorder.getMaxTime());
            timeBar.startRecording();
            timer.seekTo(timeBar.getCurrentTime());
            applySpeed();
            recorder.applyVideoSettings(video);
        }
    }

    private void pauseOnRelease() {
        // Acts only while recording, so a release after the max is reached (which has already
        // finished the clip) does nothing more.
        if (recorder.isRecording()) {
            stopRecordUi();
            timeBar.pauseRecording();
            recorder.finishRecord();
            VideoReportHelper.reportResEvent(video, reportLog, "pause");
        }
    }

    //    ################################## complete
    private void onCompleteClick() {
        // Ignored while combining. When idle it completes now. While recording it sets status 4
        // and stops the clip; onRecordStopped then sees 4 and calls completeRecord once the clip
        // data is saved.
        if (recordStatus != 1) {
            if (!recorder.isRecording()) {
                completeRecord();
            } else {
                recordStatus = 4;
                stopRecordUi();
                timeBar.pauseRecording();
                recorder.finishRecord();
                timer.pause();
            }
            // For res type 3, a duet that is still playing is paused so it does not run on while
            // the result is combined or the editor opens.
            if (VideoTypeUtil.isResType3(video) && recorder.isDuetPlaying()) {
                recorder.pauseDuet();
            }
            VideoReportHelper.reportResEvent(video, reportLog, "next");
        }
    }

    private void startCombine() {
        // Status 1 blocks recording and completion, and the complete button stays disabled until
        // onMuxError or onVideoReady sets status 2 and re-enables it.
        recordStatus = 1;
        loadingView.setVisibility(View.VISIBLE);
        completeButton.setClickable(false);
        recorder.combine();
    }

    private void completeRecord() {
        // 3000 ms is the threshold. For example, 3000 or 4200 ms recorded combines directly, while
        // 2500 ms shows the short-video guide dialog, and combining then starts only if that
        // dialog runs its callback.
        if (timeBar.getCurrentTime() >= 3000L) {
            startCombine();
        } else {
            ShootDialogs.showShortGuideDialog(rootView.getContext(), video, reportLog, () -> {
                startCombine();
            });
        }
    }

    private void onDeleteClick() {
        // Both the delete and start-over buttons route here. The time bar previews the rollback
        // while the dialog shows, and when the dialog hides it animates back. Only after that
        // animation are clips deleted, with the flag true for res types 3 and 4.
        ShootDialogs.showDeleteDialog(rootView.getContext(), video, reportLog,
                new ScrollListener() {
                    @Override
                    public void onShow() {
                        timeBar.animateRollback(false, null);
                    }

                    @Override
                    public void onHide() {
                        timeBar.animateRollback(true,
                                () -> setRecorderEnabled(VideoTypeUtil.isResType3Or4(RecordPanel.this.video)));
                    }
                });

        // Res type 1 also previews the gap that a deletion would remove.
        if (VideoTypeUtil.isResType1(video)) {
            timeBar.beginGapPreview();
        }
    }

    /**
     * Passes the flag straight to recorder.deleteClips and does nothing when the recorder or time
     * bar is null. Callers pass true from clearRecord and the quit dialog, and pass whether the
     * type is 3 or 4 from the delete dialog and a failed stop.
     */
    private void setRecorderEnabled(boolean enabled) {
        if (recorder != null && timeBar != null) {
            recorder.deleteClips(enabled);
        }
    }

    //    ################################## count down
    private void startCountDown(int count) {
        // The countdown callbacks are used as their names stand. onPlay stops the recording UI,
        // and onPause starts the recording, with the same steps as a long press.
        countDownController.startCountdown(count, new PlayerListener() {
            @Override
            public void onPlay() {
                stopRecordUi();
                timeBar.pauseRecording();
            }

            @Override
            public void onPause() {
                updateRecordState(true);
                timeBar.setMaxTime(recorder.getMaxTime());
                timeBar.startRecording();
                timer.seekTo(timeBar.getCurrentTime());
                applySpeed();
                recorder.applyVideoSettings(video);
            }
        });
    }

    //    ################################## ui state
    private void updateRecordState(boolean state) {
        // true shows the recording state and false shows the delay state used during a countdown.
        // Either way the tabs and the speed board are hidden.
        if (state) {
            stateManager.setState(RecordState.RECORD_STATE);
        } else {
            stateManager.setState(RecordState.RECORD_STATE_DELAY);
        }
        stateManager.setState(RecordState.TAB_HIDE);
        stateManager.setState(RecordState.SPEED_BOARD_HIDE);
    }

    private void stopRecordUi() {
        // A time bar at 0 means nothing is recorded. Res type 1 then also brings the tabs back,
        // and every type gets REACH_ZERO.
        stateManager.setState(RecordState.RECORD_STOP);
        if (VideoTypeUtil.isResType1(video)) {
            if (timeBar.getCurrentTime() == 0) {
                stateManager.setState(RecordState.TAB_SHOW);
                stateManager.setState(RecordState.REACH_ZERO);
            }
        } else if (timeBar.getCurrentTime() == 0) {
            stateManager.setState(RecordState.REACH_ZERO);
        }
        // Only when the speed button is on and the type is not 6: the board reappears only before
        // anything is recorded, and is hidden once time is above 0.
        if (speedButton.isSelected() && !VideoTypeUtil.isResType6(video)) {
            if (timeBar.getCurrentTime() > 0L) {
                stateManager.setState(RecordState.SPEED_BOARD_HIDE);
            } else {
                stateManager.setState(RecordState.SPEED_BOARD_SHOW);
            }
        }
    }

    private void resetUi() {
        // Used after every clip is gone, so tabs and the zero state come back. The speed board
        // returns only if the user left the speed button on.
        stateManager.setState(RecordState.REACH_ZERO);
        stateManager.setState(RecordState.TAB_SHOW);
        if (speedButton.isSelected() && !VideoTypeUtil.isResType6(video)) {
            stateManager.setState(RecordState.SPEED_BOARD_SHOW);
        }
    }

    //    ################################## camera
    private void switchCamera() {
        // Only flips the model's camera between 1 and 0 and updates the UI. Both callers then call
        // recorder.switchCamera themselves. The light button is shown and reset to unselected only
        // when the camera becomes 0, and is hidden otherwise.
        playSwitchAnimation(switchCameraButton);
        if (record.getCamera() == 1) {
            record.setCamera(0);
            lightButton.setVisibility(View.VISIBLE);
            lightButton.setSelected(false);
        } else {
            record.setCamera(1);
            lightButton.setVisibility(View.GONE);
        }
    }

    private void playSwitchAnimation(View v) {
        Animator animator = AnimatorInflater.loadAnimator(v.getContext(), R.animator.scaleback);
        animator.setTarget(v);
        animator.start();
        // The icon is swapped 150 ms into the animation and reads the camera index at that moment,
        // so it shows the value switchCamera just set (0 shows the back icon).
        switchCameraButton.postDelayed(() -> {
            switchCameraButton.setImageResource(
                    record.getCamera() == 0 ? R.drawable.ugc_icon_switch_camera_back : R.drawable.ugc_icon_switch_camera_front);
        }, 150);
    }

    //    ################################## hide duet layout
    public void hideDuetLayout() {
        // Swaps the duet resource area for the music cover control.
        duetLayout.setVisibility(View.GONE);
        musicCoverLayout.setVisibility(View.VISIBLE);
    }

    //    ################################## speed
    private void applySpeed() {
        // Playback runs at the inverse of the recording speed. For example, recording at 2 plays
        // the reference at 0.5, and recording at 0.5 plays it at 2.
        float speed = video.getRecord().getSpeed();
        recorder.setSpeed(speed);
        timer.setPlaybackSpeed(1.0F / speed);
    }

    public void showSpeedBoard() {
        // Only reopens the board if the user has the speed button toggled on.
        if (speedButton.isSelected()) {
            stateManager.setState(RecordState.SPEED_BOARD_SHOW);
        }
    }

    public void hideSpeedBoard() {
        stateManager.setState(RecordState.SPEED_BOARD_HIDE);
    }

    //    ################################## breakpoint
    public void pauseTimer() {
        timer.pause();
    }

    public void restoreRecord() {
        // Rebuilds the screen from a saved draft. The gap array stored by onRecordStopped goes
        // back onto the time bar, the saved clips go to the recorder, and the UI lands in the
        // stopped state with the tabs hidden.
        timeBar.setGapList(LongArrayUtils.toLongList(video.getRecord().getGapList()));
        recorder.setClips(video.getRecord().getVideoClips());
        recorder.prepare();
        stateManager.setState(RecordState.RECORD_STOP);
        stateManager.setState(RecordState.TAB_HIDE);
    }

    public void onBackPressed() {
        // When cancelCountdown returns true, this back press only cancels the countdown and
        // nothing else happens.
        if (!countDownController.cancelCountdown()) {
            if (recorder.isRecording()) {
                stopRecordUi();
                timeBar.pauseRecording();
                recorder.finishRecord();
            }
            Activity activity = (Activity) rootView.getContext();
            // With anything recorded, the quit dialog decides. onStart deletes all clips and
            // stays, while onStop clears the temporary workspace and closes. With nothing
            // recorded, it reports quit and closes at once.
            if (timeBar.getCurrentTime() > 0L) {
                ShootDialogs.showQuitDialog(rootView.getContext(), video, reportLog, new SelectionListener() {
                    @Override
                    public void onStart() {
                        setRecorderEnabled(true);
                    }

                    @Override
                    public void onStop() {
                        DraftManager.clearTempWorkspace();
                        activity.finish();
                    }
                });
            } else {
                VideoReportHelper.reportLegacyResEvent(video, reportLog, "quit");
                DraftManager.clearTempWorkspace();
                activity.finish();
            }
        }
    }

    public void resumeRecord() {
        // Reapplies what the recorder needs after returning to this screen: the camera listener,
        // speed, beauty level and filter.
        timeBar.invalidate();

        recordView.setListener(cameraListener);
        if (video.getRecord() != null) {
            recorder.setSpeed(video.getRecord().getSpeed());
            recorder.setBeautyLevel(video.getRecord().getBeautyLevel());
        }
        if (video.getFilter() != null) {
            // For res type 3 the filter path is applied 300 ms later on the main thread; other
            // types apply it immediately.
            if (video.getResType() == 3) {
                AppContext.postToMainDelayed(() -> recorder.setFilterPath(video.getFilter().getPath()), 300L);
            } else {
                recorder.setFilterPath(video.getFilter().getPath());
            }
        }
    }

    //    ################################## recreate resource
    public void onPrepared() {
        // Returns to plain recording. The recorder is reset to the default max duration, the timer
        // is released, the preview is hidden, the camera layout is reset and gaps are drawn again.
        recorder.reset();
        recorder.setMaxDuration((long) RecordConfig.DEFAULT_DURATION);
        timer.release();
        previewController.hide();
        recordView.resetLayoutParams();
        recordView.setListener(cameraListener);
        timeBar.setDrawGap(true);
    }

    public void applyOriginSize() {
        recorder.reset();
        timer.release();
        // The camera view is detached before its size is recomputed and reattached afterwards, and
        // the time bar is then redrawn.
        recordView.detachCameraView();
        previewController.hide();
        recordView.updateLayoutSize();
        recordView.attachCameraView();
        timeBar.invalidate();
    }

    public void restorePreview() {
        // Resets the recorder and shows the timer controller again over the normal camera layout,
        // with gaps not drawn.
        recorder.reset();
        previewController.hide();
        recordView.resetLayoutParams();
        timer.show(rootView);
        timeBar.setDrawGap(false);
    }

    /**
     * Drops everything recorded, as a re-shoot does.
     */
    public void clearRecord() {
        setRecorderEnabled(true);
    }

    public void clearFilter() {
        // Besides clearing the filter and the time bar, this also detaches cameraListener from the
        // camera view until resumeRecord or onPrepared sets it again.
        timeBar.reset();
        recorder.setFilterPath(null);
        recordView.setListener(null);
    }

    //    ################################## set state manager
    public void setStateManager(StateManager<RecordState, UiStateViewModel> stateManager) {
        // Most methods and callbacks here use this without a null check, so it has to be set
        // before the buttons or the recorder are used.
        this.stateManager = stateManager;
    }

    //    ################################## set progress listener
    public void setProgressListener(ProgressListener progressListener) {
        // cameraListener.onLevelChanged calls this listener without a null check.
        this.progressListener = progressListener;
    }

    //    ################################## listeners
    private void bindListeners() {
        completeButton.setOnClickListener(v -> {
            onCompleteClick();
        });
        deleteButton.setOnClickListener(v -> {
            onDeleteClick();
        });
        startOverButton.setOnClickListener(v -> {
            onDeleteClick();
        });
        lightButton.setOnClickListener(v -> {
            // Flips the model's light flag, the button's selected state and the recorder's light
            // together, then reports the button's new state as open or close.
            record.setLight(!record.isLight());
            lightButton.setSelected(!lightButton.isSelected());
            recorder.toggleLight();
            RecordAnalytics.reportLightEvent(lightButton.isSelected() ? "open" : "close",
                    video);
        });
        countDownButton.setOnClickListener(v -> {
            // Toggles between a 3-second countdown and none. Any value other than 3 counts as off,
            // so the next click sets it to 3.
            boolean enable = record.getCountDown() != 3;
            record.setCountDown(enable ? 3 : 0);
            countDownButton.setSelected(enable);
            RecordAnalytics.reportTimeEvent(enable ? "open" : "close", video);
        });
        speedButton.setOnClickListener(v -> {
            if (!speedButton.isSelected()) {
                speedButton.setSelected(true);
                stateManager.setState(RecordState.SPEED_BOARD_SHOW);
                RecordAnalytics.reportSpeedEvent("open", video);
            } else {
                speedButton.setSelected(false);
                stateManager.setState(RecordState.SPEED_BOARD_HIDE);
                RecordAnalytics.reportSpeedEvent("close", video);
            }
            // The speed toggle is remembered under a separate key for res type 3, res type 4 and
            // all other types.
            if (VideoTypeUtil.isResType3(video)) {
                SpUtil.putBoolean("pre_key_duet_last_speed", speedButton.isSelected());
            } else if (VideoTypeUtil.isResType4(video)) {
                SpUtil.putBoolean("pre_key_recreate_last_speed", speedButton.isSelected());
            } else {
                SpUtil.putBoolean("pre_key_last_speed", speedButton.isSelected());
            }
        });
        switchCameraButton.setOnClickListener(v -> {
            switchCamera();
            if (!VideoTypeUtil.isResType6(video)) {
                cameraSwitchHelper.hide();
            }
            recorder.switchCamera();
            // Stores the new camera index so it can be restored later. The switch hint is hidden
            // for every type except 6.
            SpUtil.putInt("pre_key_last_camera", record.getCamera());
            VideoReportHelper.reportRecordEvent(video, "button");
        });
    }

    //    ################################## touch listener
    private RecordTouchListener touchListener = new RecordTouchListener() {
        @Override
        public void onShortPress() {
            if (recorder.isRecording()) {
                RecordPanel.this.pauseRecord();

                timer.pause();
            } else {
                video.getRecord().setTap("short");
                startRecord();
            }
        }

        @Override
        public void onLongPress() {
            RecordPanel.this.video.getRecord().setTap("long");
            RecordPanel.this.startLongPressRecord();
        }

        @Override
        public void onLongPressRelease() {
            pauseOnRelease();
        }
    };

    //    ################################## record listener
    private RecordListener recordListener = new RecordListener() {
        @Override
        public void onMuxProgress(float progress) {
            if (loadingView != null) {
                // Progress comes as a fraction and is truncated to a whole percent, for example
                // 0.427 gives 42 and 0.999 gives 99.
                loadingView.setCurProgress((int) (progress * 100));
            }
        }

        @Override
        public void onRecordError(int errorCode) {

            // The UI work is posted to the main thread. For code 30004 the toast depends on
            // whether audio is available and recording is not paused here; every other code shows
            // a generic error and pauses.
            MainThreadPoster.post(() -> {
                stateManager.setState(RecordState.RECORD_STOP);
                if (errorCode == 30004) {
                    ToastUtils.showToastRes(AudioRecordChecker.isAudioAvailable()
                            ? R.string.record_camera_not_support
                            : R.string.record_no_audio_permission);
                } else {
                    ToastUtils.showToastRes(R.string.record_occur_error);
                    RecordPanel.this.pauseRecord();
                }
            });
        }

        @Override
        public void onMuxError(int errorCode) {
            // Acts only while combining. It returns to status 2, re-enables the complete button
            // and hides the loading view so the user can try again.
            if (recordStatus == 1) {
                recordStatus = 2;
                completeButton.setClickable(true);
                loadingView.setVisibility(View.GONE);
                ToastUtils.showToastRes(R.string.lf_ugc_record_combine_failed);
            }
        }

        @Override
        public void onPlayFinished() {
            previewController.showPlayIcon();
        }

        @Override
        public void onDurationChanged(long leftTime) {

        }

        @Override
        public void onRecordFinished(String path, String thumbPath, long duration) {
            MediaFileInfo mediaFileInfo = new MediaFileInfo(path);
            // A new cover is made from the video only when a cover path exists, its file is larger
            // than 1 byte and the video is wider than tall. For example, 1280x720 with such a
            // cover regenerates it, while 720x1280 goes straight on.
            if (video.getCover() == null || TextUtils.isEmpty(video.getCover().getImagePath())
                    || !FileUtils.isLargerThan(video.getCover().getImagePath(), 1L)
                    || mediaFileInfo.getWidth() <= mediaFileInfo.getHeight()) {
                onVideoReady(mediaFileInfo, path);
                return;
            }
            // Success and failure both post onVideoReady to the main thread, so a failed cover
            // only adds a toast and never stops the flow.
            CoverUtil.generateCoverFromVideo(path, video.getCover().getImagePath(), new CoverUtil.CoverListener() {
                @Override
                public void onSuccess(String url, int width, int height) {
                    AppContext.postToMain(() -> {
                        onVideoReady(mediaFileInfo, path);
                    });
                }

                @Override
                public void onFailure() {
                    ToastUtils.showToastRes(R.string.record_cover_fail);
                    AppContext.postToMain(() -> {
                        onVideoReady(mediaFileInfo, path);
                    });
                }
            });
        }

        @Override
        public void onClipsDeleted() {
            // Undoes the last time bar segment and realigns playback at normal speed to the
            // shorter recorded length.
            timeBar.undo();
            timer.seekTo(timeBar.getCurrentTime());
            timer.resume();
            timer.setPlaybackSpeed(1.0F);

            // Res types 3 and 4 drop the whole clip list and its log. Other types drop only the
            // last clip and its log entries, for example three clips become two.
            if (VideoTypeUtil.isResType3Or4(video)) {
                video.getRecord().setVideoClips(null);
                reportLog.setClipsLog(null);
            } else {
                if (video.getRecord() != null && !CollectionUtils.isEmpty(video.getRecord().getVideoClips())) {
                    int size = video.getRecord().getVideoClips().size();
                    video.getRecord().getVideoClips().remove(size - 1);
                }
                VideoReportHelper.removeLastClipsEntries(reportLog);
            }
        }

        @Override
        public void onReachMaxDuration() {
            // Status 3 makes onRecordStopped complete automatically once this finished clip is
            // saved.
            recordStatus = 3;
            timer.pause();
            recorder.finishRecord();
            stateManager.setState(RecordState.RECORD_STOP);
            stateManager.setState(speedButton.isSelected() ? RecordState.SPEED_BOARD_SHOW : RecordState.SPEED_BOARD_HIDE);
        }

        @Override
        public void onMuxStart() {

        }

        @Override
        public void onClipsEmpty() {
            // Nothing remains recorded. The UI returns to zero, the cover, path and clip list are
            // cleared, and the restore mark is removed so no draft is offered.
            timeBar.reset();
            resetUi();
            video.setCover(null);
            video.setPath(null);
            if (record.getVideoClips() != null) {
                record.getVideoClips().clear();
            }

            DraftManager.clearRestoreMark();
        }

        @Override
        public void onRecordStopped(boolean result) {
            // A failed stop deletes clips. It passes true only for res types 3 and 4.
            if (!result) {
                setRecorderEnabled(VideoTypeUtil.isResType3Or4(video));
            } else {
                List<ClipManager.Clip> recorderClips = recorder.getClips();
                if (!CollectionUtils.isEmpty(recorderClips)) {
                    List<com.ali.android.record.nier.model.Clip> clips = video.getRecord().getVideoClips();
                    // Storage paths and durations are copied by index into the model clips only
                    // when both lists are non-empty and the same size. For example, 3 model clips
                    // and 3 recorder clips match pairwise, while 2 against 3 leaves the model
                    // unchanged.
                    if (!CollectionUtils.isEmpty(clips) && clips.size() == recorderClips.size()) {
                        for (int i = 0; i < clips.size(); i++) {
                            com.ali.android.record.nier.model.Clip clip = clips.get(i);
                            ClipManager.Clip clipInfo = recorderClips.get(i);
                            clip.setPath(clipInfo.getStorePath());
                            clip.setDuration(clipInfo.getDuration());
                        }
                        video.getRecord().setVideoClips(clips);
                    }
                } else {
                    video.getRecord().setVideoClips(null);
                }
                // The recorded time, audio path and gap positions are saved so restoreRecord can
                // rebuild the session from the draft.
                video.getRecord().setCurrentTime(recorder.getRecordedDuration());

                String path = recorder.getAacFilePath();
                video.getRecord().setAacFilePath(path);

                long[] longArray = LongArrayUtils.toLongArray(timeBar.getGapList());
                video.getRecord().setGapList(longArray);

                // Types that are not importable are saved as type 1 before the draft is marked for
                // restore.
                if (!VideoTypeUtil.isImportableType(video.getResType())) {
                    video.setResType(1);
                }
                DraftManager.markForRestore(video);
            }
            // Runs whether the stop succeeded or failed. Status 3 (max reached) or 4 (completed
            // while recording) posts automatically through completeRecord, so the 3-second guide
            // still applies.
            if (recordStatus == 3 || recordStatus == 4) {
                reportLog.setAutoPost(true);
                completeRecord();
            }
        }

        @Override
        public void onRecordStarted() {
            List<com.ali.android.record.nier.model.Clip> clips = video.getRecord().getVideoClips();
            // A null or empty list is replaced by a new one; otherwise the new clip is appended to
            // the existing list in place.
            if (CollectionUtils.isEmpty(clips)) {
                clips = new ArrayList<>();
            }

            // One model clip per segment records the makeup, beauty, filter and magic settings in
            // use when it started. Its path and duration are filled in by onRecordStopped.
            com.ali.android.record.nier.model.Clip clip = new com.ali.android.record.nier.model.Clip();
            if (video.getMakeup() != null) {
                clip.setMakeupId(video.getMakeup().getId());
            }
            if (video.getRecord() != null) {
                clip.setBeauty(String.valueOf(video.getRecord().getBeautyLevel()));
            }
            if (video.getFilter() != null) {
                clip.setFilterId(String.valueOf(video.getFilter().getId()));
            }
            if (video.getMagic() != null) {
                clip.setMagicId(String.valueOf(video.getMagic().getId()));
                clip.setMagicType(video.getMagic().getType());
            }
            clips.add(clip);
            video.getRecord().setVideoClips(clips);

            VideoReportHelper.appendClipsLogs(video, reportLog);
            // The first clip at time 0 reports begin and also sends the video log; later clips
            // report resume.
            VideoReportHelper.reportResEvent(video, reportLog, timeBar.getCurrentTime() > 0 ? "resume" : "begin");
            if (timeBar.getCurrentTime() == 0) {
                VideoReportHelper.reportVideoLog(video, reportLog);
            }
        }
    };

    private void onVideoReady(MediaFileInfo info, String path) {
        // BaseInfo is set on every call. The rest runs only while combining, so a finished file
        // outside a combine just updates BaseInfo.
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setInitVideo(path);
        baseInfo.setInitCover(StoragePaths.newImagePath());
        baseInfo.setWidth(info.getWidth());
        baseInfo.setHeight(info.getHeight());
        baseInfo.setDuartion(info.getDuration());
        video.setBaseInfo(baseInfo);

        if (recordStatus == 1) {
            recordStatus = 2;
            completeButton.setClickable(true);
            loadingView.setVisibility(View.GONE);
            video.setPath(path);
            // Non-draft videos become type 1. Then type 6 uploads directly, and every other type
            // records the music usage and opens the editor.
            if (!VideoTypeUtil.isDraftVideo(video)) {
                video.setResType(1);
            }
            if (VideoTypeUtil.isResType6(video)) {
                exportHelper.startUpload(video, reportLog);
                RecordAnalytics.reportSnapshotPost(video, reportLog);
            } else {
                MusicInfo musicInfo = buildMusicInfo();
                if (musicInfo != null) {
                    MusicRepository.recordMusicUsage(musicInfo);
                }
                RecordNav.navigateToEdit(rootView.getContext(),
                        RecordNav.EditParam.builder().video(video).log(reportLog).build());
            }

            // When the recorder is at its max, the time bar is drawn full and an auto event is
            // reported.
            if (recorder.isMaxReached()) {
                timeBar.fillToMax();
                timeBar.pauseRecording();
                VideoReportHelper.reportResEvent(video, reportLog, "auto");
            }
        }
    }

    /**
     * Camera view callbacks. Level changes go to progressListener, and onOpen switches the camera
     * only when not recording, reporting the trigger as double.
     */
    private BeautyListener cameraListener = new BeautyListener() {
        @Override
        public void onLevelChanged(int step) {
            RecordPanel.this.progressListener.onProgress(step);
        }

        @Override
        public void onOpen() {
            if (!recorder.isRecording()) {
                switchCamera();
                recorder.switchCamera();
                SpUtil.putInt("pre_key_last_camera", video.getRecord().getCamera());
                cameraSwitchHelper.hide();
                VideoReportHelper.reportRecordEvent(video, "double");
            }
        }
    };

    private MusicInfo buildMusicInfo() {
        MusicInfo musicInfo = null;
        Music music = video.getMusic();
        // Only music of type 3 or 4 is recorded. Type 3 is marked local and 4 online; every other
        // case returns null, and the caller then skips recording usage.
        if (music != null && (music.getType() == 3 || music.getType() == 4)) {
            musicInfo = new MusicInfo();
            MusicBean musicBean = new MusicBean();
            musicBean.id = music.getId();
            musicBean.title = music.getTitle();
            musicBean.url = music.getUrl();
            musicBean.poster = music.getPoster();
            musicBean.singer = music.getSinger();
            musicBean.creationType = music.getCreationType();
            musicBean.hasSubtitle = music.getHasSubtitle();
            musicBean.duration = music.getDur();
            musicBean.md5 = music.getMd5();
            if (reportLog != null && reportLog.getMusicLog() != null) {
                try {
                    // A null or non-numeric tab id throws NumberFormatException, which is caught
                    // here, so tabId keeps its default value.
                    musicBean.tabId = Integer.valueOf(reportLog.getMusicLog().getMusicTabId());
                } catch (NumberFormatException ignored) {

                }
                musicBean.newTabName = reportLog.getMusicLog().getMusicCate();
            }

            musicInfo.musicBean = musicBean;
            musicInfo.path = music.getPath();
            musicInfo.srcPosition = music.getType() == 3 ? "local" : "online";
        }

        return musicInfo;
    }
}
