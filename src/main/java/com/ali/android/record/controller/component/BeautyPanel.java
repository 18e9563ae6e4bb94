/*
 * Drives the beauty and makeup panel of the recording screen. A click on the beauty button builds
 * a BeautyView on first use, shows it and hides the speed board. The view's callback then pushes
 * the chosen level and makeup path to the camera controller, the Record and the Video, and
 * switches record UI states. applyMagic, setBeautyLevel and applyMakeup push values the other way,
 * from outside code into the view and camera. The click and callback paths use stateManager with
 * no null check, so setStateManager must run before they can fire.
 */
package com.ali.android.record.controller.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.bean.MakeupInfo;
import com.ali.android.record.helper2.MagicCameraController;
import com.ali.android.record.controller.ui.RecordState;
import com.ali.android.record.controller.ui.UiStateViewModel;
import com.ali.android.record.nier.model.Makeup;
import com.ali.android.record.nier.model.Record;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.MakeupLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.widget.BeautyView;
import com.ali.android.record.ui.widget.RoundRecordTimeBar;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.SpUtil;

import java.io.File;

public class BeautyPanel {
    private ViewGroup container;

    private Video video;
    private Record record;
    private ReportLog reportLog;
    /**
     * May be null; every call through it is guarded, while the Record, Video and report log are
     * still updated without it.
     */
    private MagicCameraController listener;

    private BeautyView beautyView;
    private StateManager<RecordState, UiStateViewModel> stateManager;
    private LinearLayout beautyButton;
    private LinearLayout speedButton;
    private RoundRecordTimeBar timeBar;
    /**
     * Beauty level remembered from applyMagic; it is read only when the BeautyView is first
     * created, as its starting level.
     */
    private int level;
    /**
     * Effect path remembered from applyMagic, used the same single time in showBeautyView.
     */
    private String magicPath;

    public BeautyPanel(
            ViewGroup container,
            Video video,
            MagicCameraController listener,
            ReportLog reportLog
    ) {
        this.container = container;
        this.video = video;
        this.listener = listener;
        this.reportLog = reportLog;
        this.record = video.getRecord();
        bindViews();
        bindClicks();

        // A missing Record is replaced with a new one attached to the video, so onLevelSelected
        // can always write into it.
        if (record == null) {
            record = new Record();
            video.setRecord(record);
        }
    }

    private void bindViews() {
        beautyButton = container.findViewById(R.id.record_btn_beauty);
        speedButton = container.findViewById(R.id.record_speed);
        timeBar = container.findViewById(R.id.ugc_record_start);
    }

    /**
     * Callback handed to the BeautyView; its handlers read timeBar, speedButton and stateManager,
     * which must all be bound or set by the time the view reports anything.
     */
    private BeautyView.BeautyCallback beautyListener = new BeautyView.BeautyCallback() {
        @Override
        public void onShowStart() {
            stateManager.setState(RecordState.TAB_HIDE);
            // 隐藏左右两边按钮
            stateManager.setState(RecordState.HIDE_ALL_VIEWS);

            RecordAnalytics.reportFairEvent("open", video);
        }

        @Override
        public void onHideStart() {
            // 恢复左右两边按钮
            stateManager.setState(timeBar.getCurrentTime() > 0
                    ? RecordState.SHOW_ALL_VIEWS_ABOVE
                    : RecordState.SHOW_ALL_VIEWS_BELOW);

            // Once recorded time exists the top tabs stay hidden; they come back only at zero,
            // matching the BELOW choice made just above.
            if (timeBar.getCurrentTime() == 0) {
                // 恢复顶部左右的按钮
                stateManager.setState(RecordState.TAB_SHOW);
            }
            // The speed board is only restored if the speed button was selected and the video is
            // not res type 6. It stays hidden while recorded time exists and is shown again at
            // zero.
            if (speedButton.isSelected() && !VideoTypeUtil.isResType6(video)) {
                if (timeBar.getCurrentTime() > 0) {
                    stateManager.setState(RecordState.SPEED_BOARD_HIDE);
                } else {
                    stateManager.setState(RecordState.SPEED_BOARD_SHOW);
                }
            }

            RecordAnalytics.reportFairEvent("close", video);
        }

        @Override
        public void onLevelSelected(int level) {
            // The level goes to the camera when one is attached, and always into the Record and
            // into preferences under pre_key_last_beauty_level.
            if (listener != null) {
                listener.setBeautyLevel(level);
            }
            record.setBeautyLevel(level);
            SpUtil.putInt("pre_key_last_beauty_level", level);

            RecordAnalytics.reportFairSelect(level, video);
        }

        @Override
        public void onMakeupSelected(final MakeupInfo makeupInfo) {
            if (makeupInfo != null) {
                // Built as overlay dir + md5 + separator + name. For example, md5 "a1" and name
                // "m.png" give the overlay dir followed by "a1", a separator and "m.png"; no
                // separator is inserted between the overlay dir and the md5.
                String path = StoragePaths.getOverlayDir()
                        + makeupInfo.getMakeupBean().getMd5()
                        + File.separator
                        + makeupInfo.getMakeupBean().getName();
                // ADD_MAKEUP is set only when a camera is attached; the Video's makeup and the
                // report log below are updated either way.
                if (listener != null) {
                    stateManager.setState(RecordState.ADD_MAKEUP);
                    listener.setEffectPath(path);
                }
                Makeup makeup = new Makeup();
                makeup.setId(makeupInfo.getMakeupBean().getId());
                makeup.setPath(path);
                video.setMakeup(makeup);
                MakeupLog makeupLog = MakeupLog.builder()
                        .id(makeupInfo.getMakeupBean().getId())
                        .name(makeupInfo.getMakeupBean().getShowName())
                        .pos(String.valueOf(makeupInfo.getPosition()))
                        .build();
                reportLog.setMakeupLog(makeupLog);

                RecordAnalytics.reportMakeupSelect(video, makeupLog);
            }
        }
    };

    private void bindClicks() {
        // The beauty view is opened first and the speed board hidden afterwards; stateManager must
        // already be set.
        beautyButton.setOnClickListener((v)-> {
            showBeautyView();
            // 隐藏变速板
            stateManager.setState(RecordState.SPEED_BOARD_HIDE);
        });
    }

    public void setStateManager(StateManager<RecordState, UiStateViewModel> stateManager) {
        this.stateManager = stateManager;
    }

    /**
     * The level is kept for the next BeautyView creation only when a controller exists. The effect
     * path is applied only when it is non-empty and the video has no magic yet, so an existing
     * magic is left in place.
     */
    public void applyMagic(int level, String path) {
        if (listener != null) {
            this.level = level;
            listener.setBeautyLevel(level);
        }
        if (listener != null && !CollectionUtils.isEmpty(path)
                && video.getMagic() == null) {
            this.magicPath = path;
            listener.setEffectPath(path);
        }
    }

    /**
     * Updates only the shown view and the camera; unlike onLevelSelected it leaves the Record,
     * preferences and the remembered level unchanged.
     */
    public void setBeautyLevel(int beauty) {
        if (beautyView != null) {
            beautyView.setSelectedLevel(beauty);
        }
        if (listener != null) {
            listener.setBeautyLevel(beauty);
        }
    }

    /**
     * Syncs the view first, then applies the makeup path only if it is non-empty and the file
     * exists. A null makeup, an empty path or a missing file clears the effect with null, and
     * ADD_MAKEUP is set only on the applying branch.
     */
    public void applyMakeup(Makeup makeup) {
        if (beautyView != null) {
            beautyView.setMakeup(makeup);
        }

        if (listener != null) {
            if (makeup != null) {
                if (!CollectionUtils.isEmpty(makeup.getPath())
                        && FileUtils.isFileExists(makeup.getPath())) {
                    stateManager.setState(RecordState.ADD_MAKEUP);
                    listener.setEffectPath(makeup.getPath());
                } else {
                    listener.setEffectPath(null);
                }
            } else {
                listener.setEffectPath(null);
            }
        }

    }

    /**
     * The view is built once, with the level and magic path known at that moment, and added to the
     * container; later calls only show it again.
     */
    private void showBeautyView() {
        if (beautyView == null) {
            beautyView = new BeautyView(container.getContext(), video, level, magicPath);
            beautyView.setBeautyCallback(beautyListener);
            container.addView(beautyView);
        }
        beautyView.show();
    }

    public void hideBeautyView() {
        if (beautyView != null) {
            beautyView.hide();
        }
    }

    /**
     * A view that is still visible but already animating out counts as not showing.
     */
    public boolean isBeautyShowing() {
        return beautyView != null
                && beautyView.getVisibility() == View.VISIBLE
                && !beautyView.isHiding();
    }

}
