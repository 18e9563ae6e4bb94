/*
 * Coordinates the magic-effect feature of the recorder: the MagicView selection panel, the magic
 * toolbar button, the camera's effect path, music that comes with a type-1 magic, and the filter
 * that a type-2 magic replaces. A selection from the panel or from selectMagic goes through
 * applyMagic, which stores the magic, updates the camera, filter, button and music, and records it
 * on the Video; cancelling goes through clearMagicState, which undoes each of these. UI changes
 * are sent as RecordState values to the StateManager. setStateManager must be called before the
 * panel is used or a magic is applied, because those paths use stateManager without a null check.
 * Recording events from the camera controller keep duration in step, pause music and reset state
 * when every clip is removed.
 */
package com.ali.android.record.controller.component;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.helper.bgm.BgmPlayer;
import com.ali.android.record.bean.MagicInfo;
import com.ali.android.record.listener.RecordListenerAdapter;
import com.ali.android.record.helper2.MagicCameraController;
import com.ali.android.record.controller.listener.StateListener;
import com.ali.android.record.controller.module.view.NoFaceController;
import com.ali.android.record.controller.ui.RecordState;
import com.ali.android.record.controller.ui.UiStateViewModel;
import com.ali.android.record.nier.model.Filter;
import com.ali.android.record.nier.model.Magic;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.MagicLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.widget.FilterHorizontalScrollView;
import com.ali.android.record.ui.widget.MagicView;
import com.ali.android.record.ui.widget.MusicCoverLayout;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.nier.effect.EffectManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.MainThreadUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.RecordSourceView;

import java.io.File;

public class MagicController {

    private ViewGroup container;

    private RecordSourceView magicButton;
    private MusicCoverLayout musicCover;
    private LinearLayout speedButton;
    private FilterHorizontalScrollView filterView;

    private StateManager<RecordState, UiStateViewModel> stateManager;
    private MagicView magicView;
    private StateListener stateListener;

    private MagicCameraController cameraController;
    private Video video;
    private ReportLog reportLog;
    private BgmPlayer bgmPlayer;
    private NoFaceController noFaceController;

    /**
     * Type of the applied magic; 1 turns on the magic's own music through bgmPlayer, and
     * clearMagicState resets it to 0 only when that music was in use.
     */
    private int magicType;

    /**
     * Set when the user skips the magic's music; it stops resumeBgm, restoreMusic and
     * clearMagicState from touching music.
     */
    private boolean musicSkipped;
    /**
     * Set by release and reset when the panel is first created; while true, restoreMusic does not
     * re-apply magic music.
     */
    private boolean hidden;
    private Magic currentMagic;
    /**
     * Recorded duration from the camera's onDurationChanged; zero means nothing is recorded, which
     * decides which views onHiding brings back.
     */
    private long duration;

    /**
     * Copy of the video's filter taken when a type-2 magic replaces it; it is restored about 100
     * ms after a magic of another type is applied or the magic is cleared.
     */
    private Filter savedFilter;

    /**
     * Becomes true 300 ms after a magic is applied and false when it is cleared; face callbacks
     * from EffectManager are ignored while it is false.
     */
    private boolean magicReady;

    private String magicPath;

    public String getMagicPath() {
        return magicPath;
    }

    private MagicView.MagicViewCallback magicCallback = new MagicView.MagicViewCallback() {
        @Override
        public void onShowing() {
            // While the panel is open the tab bar and all other recording views are hidden.
            stateManager.setState(RecordState.TAB_HIDE);
            stateManager.setState(RecordState.HIDE_ALL_VIEWS);
        }

        @Override
        public void onHiding() {
            // With footage already recorded (duration > 0) the views above are shown and the tab
            // bar stays hidden; with none, the views below and the tab bar come back.
            stateManager.setState(duration > 0 ? RecordState.SHOW_ALL_VIEWS_ABOVE :
                    RecordState.SHOW_ALL_VIEWS_BELOW);
            if (duration == 0) {
                stateManager.setState(RecordState.TAB_SHOW);
            }
            // The speed board follows the same rule, but only when the speed button is selected
            // and the video is not res type 6.
            if (speedButton.isSelected() && !VideoTypeUtil.isResType6(video)) {
                if (duration > 0) {
                    stateManager.setState(RecordState.SPEED_BOARD_HIDE);
                } else {
                    stateManager.setState(RecordState.SPEED_BOARD_SHOW);
                }
            }
            updateSpeedVisibility();
        }

        @Override
        public void onCancel() {
            clearMagicState();
            reportLog.setMagicLog(null);
            RecordAnalytics.reportFaceuEvent("cancel", video, reportLog);
        }

        @Override
        public void onMagicSelected(MagicInfo magicInfo) {
            Magic magic = new Magic();
            // The id is parsed with Integer.parseInt, so a non-numeric id throws
            // NumberFormatException before any state is changed.
            magic.setId(Integer.parseInt(magicInfo.magicBean.id));
            magic.setName(magicInfo.magicBean.name);
            magic.setHint(magicInfo.magicBean.hint);
            magic.setType(magicInfo.magicBean.magicType);
            magic.setImg(magicInfo.magicBean.img);
            magic.setPath(magicInfo.path);
            magic.setMd5(magicInfo.magicBean.md5);
            // The panel position is zero-based and is stored and logged one-based, so the first
            // item is recorded as 1.
            magic.setPos(magicInfo.pos + 1);
            magic.setCategoryId(magicInfo.categoryId);

            // The magic is applied before the log is written, so the log describes the magic that
            // is now active.
            applyMagic(magic);

            reportLog.setMagicLog(MagicLog.builder()
                    .id(magicInfo.magicBean.id)
                    .name(magicInfo.magicBean.name)
                    .pos(String.valueOf(magicInfo.pos + 1))
                    .type(magicInfo.magicBean.magicType)
                    .categoryId(magicInfo.categoryId)
                    .build());
            RecordAnalytics.reportFaceuEvent("select", video, reportLog);
        }
    };

    public MagicController(ViewGroup container, Video video, ReportLog reportLog,
                           MagicCameraController cameraController) {
        this.container = container;
        this.video = video;
        this.reportLog = reportLog;
        this.cameraController = cameraController;

        bgmPlayer = new BgmPlayer();
        noFaceController = new NoFaceController(video, container);

        bindViews();
        bindClicks();
    }

    private void bindViews() {
        magicButton = container.findViewById(R.id.record_magic);
        musicCover = container.findViewById(R.id.ugc_record_btn_music);
        speedButton = container.findViewById(R.id.record_speed);
        filterView = container.findViewById(R.id.record_btn_filter);
    }

    public void setStateManager(StateManager<RecordState, UiStateViewModel> stateManager) {
        this.stateManager = stateManager;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The panel is created and added to the container only once; later calls only show it again.
     */
    public void showMagicView() {
        if (magicView == null) {
            magicView = new MagicView(container.getContext());
            magicView.setMagicViewCallback(magicCallback);
            magicView.setVideo(video);
            container.addView(magicView);
            hidden = false;
        }
        magicView.show();
        RecordAnalytics.reportFaceuEvent("open", video, reportLog);
    }

    public void hideMagicView() {
        if (magicView != null) {
            magicView.hide();
        }
    }

    public boolean isMagicShowing() {
        // A panel that is visible but still running its hide transition does not count as showing.
        return magicView != null && magicView.getVisibility() == View.VISIBLE && !magicView.isHiding();
    }

    public void resumeBgm() {
        // Only music that came with a type-1 magic is resumed, and never after the user skipped
        // it.
        if (bgmPlayer != null && magicType == 1 && !musicSkipped) {
            bgmPlayer.resume();
        }
    }

    public void pauseBgm() {
        pauseBgmIfMagic();
    }

    private void pauseBgmIfMagic() {
        if (bgmPlayer != null && magicType == 1) {
            bgmPlayer.pause();
        }
    }

    public void release() {
        noFaceController.cancelHide();
        // Setting hidden stops any later restoreMusic call from starting magic music again after
        // release.
        hidden = true;
        // Releases the shared EffectManager instance, which other users of the singleton will see.
        EffectManager.getInstance().release();
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }
    }

    public void setMusicSkipped() {
        musicSkipped = true;
    }

    public void applyMagicMusic() {
        if (bgmPlayer != null && magicType == 1) {
            // Applying the magic's own music clears any earlier skip, and the cover is blanked
            // because the music comes from the magic rather than from a picked track.
            musicSkipped = false;
            bgmPlayer.applyBgm(video, magicPath);
            musicCover.setMusic(null, null);
        }
    }

    private void restoreMusic() {
        if (!musicSkipped && !hidden) {
            applyMagicMusic();
        }
    }

    public void clearMagic() {
        // Sends the stored magic path to the camera again when one is set, rather than setting it
        // to null; the magic's music is then resumed and the no-face views are made fully
        // transparent.
        if (!TextUtils.isEmpty(getMagicPath())) {
            cameraController.setEffectPath(getMagicPath());
        }
        resumeBgm();
        noFaceController.setViewsAlpha(0);
    }

    private void updateMagicSource(Magic magic) {
        if (magicButton != null) {
            // Stopping the button and clearing its listener ends any running hint loop, so a
            // pending animation callback cannot swap the image back.
            magicButton.stop();
            magicButton.setAnimationListener(null);
            if (magic != null) {
                // The button shows a 120-pixel square version of the magic's image, or the default
                // icon when the magic is null.
                String url = ImageUrlBuilder.buildSquareUrl(magic.getImg(), 120);
                magicButton.setSourceViewBackground(url);
            } else {
                magicButton.setSourceViewResource(R.drawable.ugc_icon_magic);
            }
        }
    }

    public void selectMagic(Magic magic) {
        if (magic != null) {
            // The path is built from the overlay directory, the MD5 and the name; for example, md5
            // "ab12" and name "fx" give the overlay directory followed by "ab12", the file
            // separator and "fx".
            magic.setPath(StoragePaths.getOverlayDir() + magic.getMd5()  + File.separator + magic.getName());
            applyMagic(magic);

            reportLog.setMagicLog(MagicLog.builder()
                    .id(String.valueOf(magic.getId()))
                    .name(magic.getName())
                    .pos(String.valueOf(magic.getPos()))
                    .type(magic.getType())
                    .categoryId(magic.getCategoryId())
                    .build());
        } else {
            // A null magic means the current magic is being removed, so the same clean-up as a
            // cancel from the panel runs and the log entry is cleared.
            clearMagicState();
            reportLog.setMagicLog(null);
        }
    }

    private void applyMagic(Magic magic) {
        if (magic != null) {
            currentMagic = magic;
            // Preview size is computed before the effect is set, presumably for the no-face views.
            noFaceController.computePreviewSize();

            magicPath = magic.getPath();
            magicType = magic.getType();

            // The filter is saved and cleared before ADD_MAGIC is sent and before the camera
            // receives the effect path.
            saveFilterForMagic(magic);

            stateManager.setState(RecordState.ADD_MAGIC);
            cameraController.setEffectPath(magicPath);

            // Face callbacks are ignored for the first 300 ms, then they start to drive the
            // no-face hint.
            MainThreadUtils.postDelayed(() -> magicReady = true, 300);
            noFaceController.reset();

            updateMagicSource(magic);
            // syncMusic runs after magicType is updated, so it acts on the new magic's type.
            syncMusic();

            video.setMagic(magic);
        }
    }

    private void clearMagicState() {
        // magicReady is cleared first so that face callbacks stop updating the no-face hint while
        // the rest is undone.
        magicReady = false;
        noFaceController.scheduleHide();
        magicPath = null;
        // Reporting a face as found removes any no-face hint left over from the removed magic.
        noFaceController.onFaceDetected(true);
        cameraController.setEffectPath(null);

        updateMagicSource(null);
        // Music is dropped only when it came from a type-1 magic and was not skipped; otherwise
        // magicType keeps its old value.
        if (magicType == 1 && !musicSkipped) {
            magicType = 0;
            if (bgmPlayer != null) {
                bgmPlayer.pause();
            }
            video.setMusic(null);
        }

        if (savedFilter != null) {
            // The saved filter comes back after 100 ms, and savedFilter is cleared inside the
            // delayed task, so the restore happens only once.
            AppContext.postToMainDelayed(() -> {
                video.setFilter(savedFilter);
                cameraController.setFilterPath(video.getFilter().getPath());
                savedFilter = null;
            }, 100L);
        }
        if (stateListener != null) {
            stateListener.onStateChanged(true);
        }
        video.setMagic(null);
        currentMagic = null;
    }


    private void saveFilterForMagic(Magic magic) {
        // A type-2 magic replaces the filter: every field of the current filter is copied into a
        // new Filter, then the filter is removed from the video and the camera.
        if (magic.getType() == 2) {
            if (video.getFilter() != null) {
                savedFilter = new Filter();
                savedFilter.setId(video.getFilter().getId());
                savedFilter.setMd5(video.getFilter().getMd5());
                savedFilter.setName(video.getFilter().getName());
                savedFilter.setPreview(video.getFilter().getPreview());
                savedFilter.setUrl(video.getFilter().getUrl());
                savedFilter.setVersion(video.getFilter().getVersion());
                savedFilter.setIndex(video.getFilter().getIndex());
                savedFilter.setPath(video.getFilter().getPath());

                video.setFilter(null);
                cameraController.setFilterPath(null);

                if (stateListener != null) {
                    // The listener is told false when the filter is removed and true when it may
                    // come back.
                    stateListener.onStateChanged(false);
                }
            }
        } else {
            // For any other type, a filter saved by an earlier type-2 magic is restored after 100
            // ms; the null check runs inside the task, so it sees the value at that moment.
            AppContext.postToMainDelayed(() -> {
                if (savedFilter != null) {
                    video.setFilter(savedFilter);
                    cameraController.setFilterPath(video.getFilter().getPath());
                    savedFilter = null;
                }
            }, 100L);
            if (stateListener != null) {
                stateListener.onStateChanged(true);
            }
        }
    }


    private void syncMusic() {
        // Nothing here runs for res type 4 videos.
        if (bgmPlayer != null && !VideoTypeUtil.isResType4(video)) {
            if (magicType == 1) {
                musicSkipped = false;
                bgmPlayer.applyBgm(video, magicPath);
                musicCover.setMusic(null, null);
            } else {
                // Switching to a magic without music clears the video's music unless the user
                // skipped the magic's music, and the magic player is always paused.
                if (!musicSkipped) {
                    video.setMusic(null);
                }
                bgmPlayer.pause();
            }
        }
    }

    private void updateSpeedVisibility() {
        // Only the filter button changes: it is hidden while a type-2 magic is active and shown in
        // every other case.
        if (currentMagic != null && currentMagic.getType() == 2) {
            filterView.setVisibility(View.GONE);
        } else {
            filterView.setVisibility(View.VISIBLE);
        }
    }

    private void bindClicks() {
        magicButton.setOnClickListener(view -> {
            // If the first recorded clip was shot with a type-1 magic the magic cannot be changed,
            // so a toast is shown and the panel stays closed.
            if (video.getRecord() != null && !CollectionUtils.isEmpty(video.getRecord().getVideoClips()) && video.getRecord().getVideoClips().get(0).getMagicType() == 1) {
                ToastUtils.showToastRes(R.string.record_magic_not_replace);
            } else {
                // Without an active magic the button is reset to the default icon, which ends any
                // hint loop running on it.
                if (magicButton != null && video.getMagic() == null) {
                    magicButton.stop();
                    magicButton.setSourceViewResource(R.drawable.ugc_icon_magic);
                    magicButton.setAnimationListener(null);
                }
                showMagicView();
                stateManager.setState(RecordState.SPEED_BOARD_HIDE);
                // Consuming the "record_magic" entry records that the user has opened the panel.
                ServiceRegistry.getKeyValueStore().consume("record_magic");
            }
        });

        EffectManager.getInstance().setCallback((hasFace) -> {
            // Face results before the magic is ready, or after it is cleared, are dropped.
            if (magicReady) {
                noFaceController.showMagicHintIfNeeded();
                noFaceController.onFaceDetected(hasFace);
            }
        });
        cameraController.addListener(new RecordListenerAdapter() {
            @Override
            public void onRecordStarted() {
                // Magic music is paused when recording starts.
                pauseBgmIfMagic();
            }

            @Override
            public void onRecordStopped(boolean success) {
                if (!VideoTypeUtil.isResType6(video)) {
                    updateSpeedVisibility();
                }
            }

            @Override
            public void onClipsEmpty() {
                if (!VideoTypeUtil.isResType6(video)) {
                    updateSpeedVisibility();
                    restoreMusic();
                }
                // With no clips left, duration is reset to zero so the next onHiding treats the
                // video as having nothing recorded.
                duration = 0;
            }

            @Override
            public void onDurationChanged(long duration) {
                MagicController.this.duration = duration;
            }
        });
    }
}
