/*
 * Runs the video edit screen: it takes a video, a report log and a source tag from the launching
 * intent, prepares the video, and wires a shared player plus the filter, music, cover, effect,
 * save and bottom controllers around it. onViewCreated does all setup in one fixed order. Two
 * activity-scoped state managers connect the controllers, and every video-state update also marks
 * the draft for restore. The toolbar is attached on the first onShow only. Back presses go first
 * to the open panels, then to a hash check that decides whether quitting needs a dialog.
 */
package com.ali.android.record.ui.fragment.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.controller.edit.CoverEditController;
import com.ali.android.record.controller.edit.CutEffectController;
import com.ali.android.record.controller.edit.EditBottomController;
import com.ali.android.record.controller.edit.MusicController;
import com.ali.android.record.controller.edit.PlayerController;
import com.ali.android.record.controller.edit.SavePanelController;
import com.ali.android.record.controller.edit.setup.EditToolbarController;
import com.ali.android.record.controller.edit.setup.VideoInitializer;
import com.ali.android.record.controller.component.FilterPanel;
import com.ali.android.record.controller.capture.ui.helper.ShootDialogs;
import com.ali.android.record.nier.component.edit.MusicCoverPresenter;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.utils.AudioFocusHelper;
import com.ali.android.record.utils.FragmentLifecycleUtils;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.util.ViewUtils;

public class EditVideoFragment extends LazyFragment {
    private ViewGroup rootView;
    private boolean isBound;

    /**
     * These three come from the intent in newInstance; prepareVideo replaces a missing video or
     * log with a new empty one.
     */
    private Video video;
    private ReportLog reportLog;
    private String fromSource;

    private FilterPanel filterController;
    private PlayerController playerController;
    private CoverEditController coverController;
    private CutEffectController effectController;
    private MusicController musicController;
    private SavePanelController savePanelController;
    private EditBottomController bottomController;

    /**
     * Created in initStates and passed to the controllers in bindControllers: videoState carries
     * the Video, uiState carries the UI state.
     */
    private StateManager<Video, EditVideoStateViewModel> videoState;
    private StateManager<UiState, EditUiStateViewModel> uiState;

    /**
     * Hash of the video taken at the end of prepareVideo; handleBackPressed compares against it to
     * decide whether to ask before quitting.
     */
    private int videoHash;

    public static EditVideoFragment newInstance(Intent intent) {
        EditVideoFragment fragment = new EditVideoFragment();
        fragment.video = intent.getParcelableExtra("key_video");
        fragment.reportLog = intent.getParcelableExtra("key_log");
        fragment.fromSource = intent.getStringExtra("key_from");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_video_edit, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioFocusHelper.requestFocus(rootView.getContext());

        // Order matters: prepareVideo settles the video every later step captures, playerController
        // must exist before initControllers hands it out, and initStates must run before
        // bindControllers and bindListeners use the state managers.
        prepareVideo();
        initVideoInfo();
        initStates();
        initControllers();
        bindControllers();
        bindListeners();
    }

    @Override
    protected void onShow() {
        super.onShow();
        attachControllers();
    }

    /**
     * A null intent is ignored; with no video the hosting activity is finished; otherwise any
     * music in the intent is applied.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (video == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        applyMusic((Music) intent.getParcelableExtra("key_music"));
    }

    /**
     * Music is applied only when it differs by id from the current music, or when there is none:
     * with current id "7", an incoming "7" is dropped and "9" goes to musicController.
     */
    private void applyMusic(Music music) {
        Music current = video.getMusic();
        if (music != null && (current == null || !current.getId().equals(music.getId()))) {
            musicController.onMusicSelected(music, null);
        }
    }

    private void initVideoInfo() {
        // Built before initControllers because every controller there takes this player, and each
        // one needs it to be initialized already.
        playerController = new PlayerController(rootView, video);
        playerController.init();
    }

    private void initControllers() {

        filterController = new FilterPanel(rootView, video, reportLog, null);
        // All controllers share playerController; coverController is created before effectController
        // because it is passed in.
        musicController = new MusicController(rootView, video, reportLog, playerController);
        coverController = new CoverEditController(rootView, video, reportLog, playerController);
        effectController = new CutEffectController(rootView, video, reportLog, playerController, coverController);
        savePanelController = new SavePanelController(rootView, video, reportLog, playerController);
        bottomController = new EditBottomController(rootView, video, reportLog, playerController);
    }

    private void initStates() {
        // Both managers are activity-scoped and observe this fragment's lifecycle, so they must
        // exist before any controller gets them.
        uiState = new StateManager<>(getActivity(), EditUiStateViewModel.class);
        FragmentLifecycleUtils.addLifecycleObserver(this, uiState);
        videoState = new StateManager<>(getActivity(), EditVideoStateViewModel.class);
        FragmentLifecycleUtils.addLifecycleObserver(this, videoState);
    }

    private void bindControllers() {
        EditPanelBinder panelBinder = new EditPanelBinder();
        panelBinder.bind(rootView, video, playerController);
        panelBinder.bindStates(uiState);

        // Each controller gets the state managers it reads or writes; this must happen after
        // initControllers or the setters would hit null fields.
        new MusicCoverPresenter(rootView).bindState(videoState);

        filterController.setEditStateManager(uiState);
        musicController.setStateManagers(uiState, videoState);
        coverController.setVideoStateManager(videoState);
        effectController.setStateManagers(uiState, videoState);
        savePanelController.setUiStateManager(uiState);
        bottomController.setStateManagers(uiState, videoState);

        // Every videoState update re-marks the current video for draft restore.
        videoState.addObserver(DraftManager::markForRestore);
    }

    private void prepareVideo() {
        // If arguments exist, their key_video entry replaces the intent's video even when it is
        // absent, and a new Video is then made.
        Bundle bundle = getArguments();
        if (bundle != null) {
            video = (Video) bundle.get("key_video");
        }
        if (video == null) {
            video = new Video();
        }
        if (reportLog == null) {
            reportLog = new ReportLog();
        }

        video.setScene(2);
        // Marks the start of editing in the log each time the view is created.
        reportLog.setStartEditTime(System.currentTimeMillis());

        new VideoInitializer().prepareVideo(video, fromSource);

        // Taken after VideoInitializer runs, so changes made during setup don't count as user
        // edits when handleBackPressed compares hashes.
        videoHash = video.hashCode();
        DraftManager.markForRestore(video);
    }

    private void attachControllers() {
        // onShow can run many times, so the toolbar is built and given its panels only once.
        if (!isBound) {
            EditToolbarController toolbarController = new EditToolbarController(rootView, video);
            toolbarController.setEffectPanel(playerController);
            toolbarController.setVolumePanel(musicController);
            toolbarController.setFilterPanel(filterController);
            toolbarController.setCoverPanel(coverController);
            toolbarController.setTitlePanel(bottomController);
            toolbarController.setupAll();
            isBound = true;
        }
    }

    private void bindListeners() {
        ViewUtils.setOnClickById(rootView, R.id.edit_btn_back, v -> {
            if (getActivity() != null) {
                // Sends the button through the activity's back handling instead of closing the
                // screen directly.
                getActivity().onBackPressed();
            }
        });

        // A filter choice is applied to the player and then pushed into videoState, so observers,
        // including the draft mark, see the change; a choice that didn't come from the filter list
        // also opens the cover picker.
        filterController.setFilterListener((lookup, fromFilterList) -> {
            playerController.setLookupFilter(lookup);

            videoState.setState(video);
            if (!fromFilterList) {
                coverController.showCoverPicker();
            }
        });
    }

    /**
     * Returns true when the press is used here. Music, filter and hashtag panels are tried first,
     * in that order, and the first one that closes something ends the press.
     */
    public boolean handleBackPressed() {
        if (musicController != null && musicController.handleBackPressed()) {
            return true;
        }
        if (filterController != null && filterController.hideFilterView()) {
            return true;
        }
        if (bottomController != null && bottomController.dismissHashTagPicker()) {
            return true;
        }
        // An unchanged hash means nothing was edited, so the exit is logged and the activity may
        // close.
        if (video.hashCode() == videoHash) {
            RecordAnalytics.reportExitCutEvent("quit", video, reportLog);
            return false;
        }

        // Edits to an opened draft are kept by marking it for restore, without asking.
        if (VideoTypeUtil.isDraftType(fromSource)) {
            DraftManager.markForRestore(video);
            return false;
        }
        // Other edited videos ask before quitting, and the press is used up.
        ShootDialogs.showEditQuitDialog(getContext(), video, reportLog, fromSource);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts on each resume and stops on each pause, and each pair also reports
        // edit start and end.
        playerController.restart();
        RecordAnalytics.reportEditStart(video);
    }

    @Override
    public void onPause() {
        super.onPause();
        playerController.stopPlayer();
        RecordAnalytics.reportEditEnd(video);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerController.stop();
        bottomController.clearTitleFocus();
        AudioFocusHelper.abandonFocus(getContext());

        // The restore mark is cleared only for draft sources, the same case in which
        // handleBackPressed sets it without asking.
        if (VideoTypeUtil.isDraftType(fromSource)) {
            DraftManager.clearRestoreMark();
        }
    }
}
