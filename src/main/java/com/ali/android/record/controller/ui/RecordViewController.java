/*
 * Drives the visibility of recording-screen controls from RecordState events. init must run first,
 * because it stores the RecordViewHolder whose views every handler toggles and looks up the tab
 * and its indicator. Each bind method then registers one observer on the StateManager for a group
 * of states and dispatches to a private show or hide method. The Video passed to a bind method is
 * captured by its observer and read at event time, so VideoTypeUtil checks and the record's camera
 * value pick the layout. The speed board manager is created lazily and reused.
 */
package com.ali.android.record.controller.ui;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.widget.SpeedBoardManager;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.tab.RecordTab;

/**
 * 录制页的显隐控制
 */
public class RecordViewController {

    /**
     * Set only by init and read by every private handler, so init must precede the delivery of any
     * state.
     */
    private RecordViewHolder viewHolder;

    /**
     * Looked up from the activity rather than from the holder's root view, and toggled only by
     * bindTabState, always together with tabIndicator.
     */
    private RecordTab recordTab;
    private View tabIndicator;

    //speed panel
    private SpeedBoardManager speedBoardManager;

    /**
     * The light button starts visible unless the stored "pre_key_last_camera" value is 1. With
     * nothing stored, the default of 1 hides it. Later states apply the same "camera value 1 means
     * hidden" rule to the video record.
     */
    public void init(FragmentActivity activity, RecordViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        recordTab = (RecordTab) activity.findViewById(R.id.record_tab);
        tabIndicator = activity.findViewById(R.id.record_tab_indicator);

        //init open light button
        viewHolder.openLightButton.setVisibility(SpUtil.getInt("pre_key_last_camera", 1) == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Only TAB_HIDE hides the tab and indicator; any other state that reaches this observer shows
     * both.
     */
    public void bindTabState(StateManager<RecordState, UiStateViewModel> stateManager) {
        stateManager.addKeyedObserver(recordState -> {
            if (recordState == RecordState.TAB_HIDE) {
                ViewUtils.setVisibility(recordTab, View.GONE);
                ViewUtils.setVisibility(tabIndicator, View.GONE);
            } else {
                ViewUtils.setVisibility(recordTab, View.VISIBLE);
                ViewUtils.setVisibility(tabIndicator, View.VISIBLE);
            }
        }, new RecordState[]{RecordState.TAB_SHOW, RecordState.TAB_HIDE});
    }

    /**
     * 根据状态，初始化录制相关view
     * 1. 录制中
     * 2. 暂停
     * 3. 清空
     * 4. 进入录制延迟
     *
     * @param video
     * @param stateManager
     */
    public void bindRecordState(Video video, StateManager<RecordState, UiStateViewModel> stateManager) {
        // Each of the four record states maps to exactly one handler; any other state reaching the
        // observer falls through the chain and changes nothing.
        stateManager.addKeyedObserver(recordState -> {
            if (recordState == RecordState.RECORD_STATE) {
                showRecordingViews(video);
            } else if (recordState == RecordState.RECORD_STOP) {
                showRecordStopViews(video);
            } else if (recordState == RecordState.REACH_ZERO) {
                showReachZeroViews(video);
            } else if (recordState == RecordState.RECORD_STATE_DELAY) {
                showRecordDelayViews(video);
            }
        }, new RecordState[]{RecordState.RECORD_STATE, RecordState.RECORD_STOP, RecordState.REACH_ZERO, RecordState.RECORD_STATE_DELAY});
    }

    /**
     * 根据状态，控制关联view的显隐，
     * 其中：
     * 1. hide : 隐藏全部
     * 2. above : 音乐隐藏
     * 3. below : 音乐显示
     *
     * @param video
     * @param stateManager
     */
    public void bindViewsState(Video video, StateManager<RecordState, UiStateViewModel> stateManager) {
        // HIDE_ALL_VIEWS hides everything. ABOVE and BELOW both start from showCommonViews and
        // then differ only in the speed, start-over, complete, delete, music cover and duet views.
        stateManager.addKeyedObserver(recordState -> {
            if (recordState == RecordState.HIDE_ALL_VIEWS) {
                hideAllViews(video);
            } else if (recordState == RecordState.SHOW_ALL_VIEWS_ABOVE) {
                showViewsAbove(video);
            } else if (recordState == RecordState.SHOW_ALL_VIEWS_BELOW) {
                showViewsBelow(video);
            }
        }, new RecordState[]{RecordState.HIDE_ALL_VIEWS, RecordState.SHOW_ALL_VIEWS_ABOVE, RecordState.SHOW_ALL_VIEWS_BELOW});
    }

    /**
     * 根据状态，控制speed board隐藏和显示的动效
     *
     * @param video
     * @param stateManager
     */
    public void bindSpeedBoardState(Video video, StateManager<RecordState, UiStateViewModel> stateManager) {
        // SPEED_BOARD_SHOW builds or reuses the board; SPEED_BOARD_HIDE only clears the panel flag
        // and never destroys the manager.
        stateManager.addKeyedObserver(recordState -> {
            if (recordState == RecordState.SPEED_BOARD_SHOW) {
                showSpeedBoard(video);
            } else if (recordState == RecordState.SPEED_BOARD_HIDE) {
                hideSpeedBoard();
            }
        }, new RecordState[]{RecordState.SPEED_BOARD_SHOW, RecordState.SPEED_BOARD_HIDE});
    }

    /**
     * The manager is created on the first call with the holder's root view and the Video of that
     * call. Later calls reuse it even if a different Video is passed.
     */
    private void showSpeedBoard(Video video) {
        if (speedBoardManager == null) {
            speedBoardManager = new SpeedBoardManager(viewHolder.rootView, video);
        }

        // For res type 4 below Android M (API 23), only the panel flag is set, which skips show()
        // and the speed sync. Otherwise show() runs and the board is synced to the record's speed.
        if (VideoTypeUtil.isResType4(video) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            speedBoardManager.setPanelVisible(true);
        } else {
            speedBoardManager.show();
            // A null record skips the sync and leaves the board's current speed. When the record's
            // speed differs from the board's, it is pushed to the board, so the record's value
            // wins.
            if (video.getRecord() != null && video.getRecord().getSpeed() != speedBoardManager.getSpeed()) {
                speedBoardManager.setSpeed(video.getRecord().getSpeed());
            }
        }
    }

    /**
     * This is a no-op before the first showSpeedBoard, since the manager does not exist yet.
     */
    private void hideSpeedBoard() {
        if (speedBoardManager != null) {
            speedBoardManager.setPanelVisible(false);
        }
    }

    /**
     * While recording, every setup control is hidden and only the time bar, with padding reset to
     * 0, and the complete button stay visible. The res type 3 check decides whether the start-over
     * and duet pair or the music cover and delete pair is hidden.
     */
    private void showRecordingViews(Video video) {
        viewHolder.closeButton.setVisibility(View.GONE);
        viewHolder.openLightButton.setVisibility(View.GONE);
        viewHolder.switchCameraButton.setVisibility(View.GONE);
        viewHolder.beautyButton.setVisibility(View.GONE);
        viewHolder.musicTextView.setVisibility(View.GONE);
        viewHolder.countDownButton.setVisibility(View.GONE);
        viewHolder.magicLayout.setVisibility(View.GONE);
        viewHolder.filterScrollView.setVisibility(View.GONE);
        viewHolder.speedButton.setVisibility(View.GONE);
        viewHolder.recordTimeBar.setVisibility(View.VISIBLE);
        viewHolder.recordTimeBar.setPadding(0);

        if (VideoTypeUtil.isResType3(video)) {
            viewHolder.startOverButton.setVisibility(View.GONE);
            viewHolder.duetResLayout.setVisibility(View.GONE);
        } else {
            viewHolder.musicCoverLayout.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
        // Res type 6 also hides the lightning button; showReachZeroViews shows it again for that
        // type.
        if (VideoTypeUtil.isResType6(video)) {
            viewHolder.lightningButton.setVisibility(View.GONE);
        }
        viewHolder.completeButton.setVisibility(View.VISIBLE);
    }

    /**
     * The paused state gives the time bar 14dp of padding; the recording and delay states set it
     * back to 0.
     */
    private void showRecordStopViews(Video video) {
        // 设置时间条padding
        viewHolder.recordTimeBar.setPadding(ScreenUtils.dpToPx(14.0f));
        // Res type 6 restores only close, switch camera, delete and complete. Other controls keep
        // whatever visibility the recording state gave them.
        if (VideoTypeUtil.isResType6(video)) {
            viewHolder.closeButton.setVisibility(View.VISIBLE);
            viewHolder.switchCameraButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.completeButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.closeButton.setVisibility(View.VISIBLE);
            // The light button is hidden when the record's camera value is 1, as in init.
            // getRecord() is dereferenced without a null check on this path.
            viewHolder.openLightButton.setVisibility(video.getRecord().getCamera() == 1 ? View.GONE : View.VISIBLE);
            viewHolder.switchCameraButton.setVisibility(View.VISIBLE);
            viewHolder.beautyButton.setVisibility(View.VISIBLE);
            viewHolder.musicTextView.setVisibility(View.GONE);
            viewHolder.countDownButton.setVisibility(View.VISIBLE);
            viewHolder.magicLayout.setVisibility(View.VISIBLE);
            viewHolder.filterScrollView.setVisibility(View.VISIBLE);
            viewHolder.completeButton.setVisibility(View.VISIBLE);
            viewHolder.recordTimeBar.setVisibility(View.VISIBLE);

            if (viewHolder.recordTimeBar.getCurrentTime() > 0) {  // 当前进度不为0时，那么speed隐藏
                viewHolder.speedButton.setVisibility(View.GONE);
            } else {
                // With zero progress the speed button shows, except for res type 4 below API 23.
                // showSpeedBoard, showReachZeroViews and showViewsBelow use the same version rule.
                viewHolder.speedButton.setVisibility(View.VISIBLE);
                if (VideoTypeUtil.isResType4(video) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  //6.0以下隐藏
                    viewHolder.speedButton.setVisibility(View.GONE);
                }
            }
            if (VideoTypeUtil.isResType3(video)) {
                viewHolder.startOverButton.setVisibility(View.VISIBLE);
                viewHolder.duetResLayout.setVisibility(View.GONE);
            } else {
                viewHolder.musicCoverLayout.setVisibility(View.GONE);
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * After everything is cleared, the setup controls return and complete is hidden. Res type 6
     * additionally hides delete and shows lightning, while other types get beauty, filter and
     * speed back.
     */
    private void showReachZeroViews(Video video) {
        viewHolder.closeButton.setVisibility(View.VISIBLE);
        viewHolder.openLightButton.setVisibility(video.getRecord().getCamera() == 1 ? View.GONE : View.VISIBLE);
        viewHolder.switchCameraButton.setVisibility(View.VISIBLE);
        viewHolder.completeButton.setVisibility(View.GONE);
        if (VideoTypeUtil.isResType6(video)) {
            viewHolder.deleteButton.setVisibility(View.GONE);
            ViewUtils.setVisibility(viewHolder.lightningButton, View.VISIBLE);
        } else {
            viewHolder.beautyButton.setVisibility(View.VISIBLE);
            viewHolder.filterScrollView.setVisibility(View.VISIBLE);
            viewHolder.completeButton.setVisibility(View.GONE);
            viewHolder.speedButton.setVisibility(View.VISIBLE);
            if (VideoTypeUtil.isResType4(video) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  //6.0以下隐藏
                viewHolder.speedButton.setVisibility(View.GONE);
            }
            // For res type 3, the duet layout is shown only when the origin is a duet resource;
            // otherwise its current visibility is left unchanged. getOrigin() is dereferenced on
            // this path.
            if (VideoTypeUtil.isResType3(video)) {
                viewHolder.startOverButton.setVisibility(View.GONE);
                if (video.getOrigin().isDuetRes()) {
                    viewHolder.duetResLayout.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.musicCoverLayout.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * During the record delay every control, including the time bar, is hidden. Unlike
     * hideAllViews, this also zeroes the time bar padding and hides the music cover whatever the
     * type.
     */
    private void showRecordDelayViews(Video video) {
        viewHolder.recordTimeBar.setVisibility(View.GONE);
        viewHolder.closeButton.setVisibility(View.GONE);
        viewHolder.openLightButton.setVisibility(View.GONE);
        viewHolder.switchCameraButton.setVisibility(View.GONE);
        viewHolder.beautyButton.setVisibility(View.GONE);
        viewHolder.filterScrollView.setVisibility(View.GONE);
        viewHolder.magicLayout.setVisibility(View.GONE);
        viewHolder.musicCoverLayout.setVisibility(View.GONE);
        viewHolder.countDownButton.setVisibility(View.GONE);
        viewHolder.speedButton.setVisibility(View.GONE);
        viewHolder.completeButton.setVisibility(View.GONE);
        viewHolder.recordTimeBar.setPadding(0);
        if (VideoTypeUtil.isResType3(video)) {
            viewHolder.startOverButton.setVisibility(View.GONE);
            viewHolder.duetResLayout.setVisibility(View.GONE);
        } else {
            viewHolder.musicCoverLayout.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the same controls as the delay state but leaves the time bar padding alone. For res
     * type 3 it leaves the music cover untouched.
     */
    private void hideAllViews(Video video) {
        viewHolder.recordTimeBar.setVisibility(View.GONE);
        viewHolder.closeButton.setVisibility(View.GONE);
        viewHolder.openLightButton.setVisibility(View.GONE);
        viewHolder.switchCameraButton.setVisibility(View.GONE);
        viewHolder.beautyButton.setVisibility(View.GONE);
        viewHolder.filterScrollView.setVisibility(View.GONE);
        viewHolder.magicLayout.setVisibility(View.GONE);
        viewHolder.countDownButton.setVisibility(View.GONE);
        viewHolder.speedButton.setVisibility(View.GONE);
        viewHolder.completeButton.setVisibility(View.GONE);
        if (VideoTypeUtil.isResType3(video)) {
            viewHolder.startOverButton.setVisibility(View.GONE);
            viewHolder.duetResLayout.setVisibility(View.GONE);
        } else {
            viewHolder.musicCoverLayout.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Speed is always hidden here. Res type 3 shows start-over and complete and hides the duet
     * layout only for a duet origin; other types show complete and delete and hide the duet and
     * music cover.
     */
    private void showViewsAbove(Video video) {
        showCommonViews(video);
        viewHolder.speedButton.setVisibility(View.GONE);

        if (VideoTypeUtil.isResType3(video)) {
            viewHolder.startOverButton.setVisibility(View.VISIBLE);
            viewHolder.completeButton.setVisibility(View.VISIBLE);
            if (video.getOrigin().isDuetRes()) {
                viewHolder.duetResLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.duetResLayout.setVisibility(View.GONE);
            viewHolder.musicCoverLayout.setVisibility(View.GONE);
            viewHolder.completeButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors showViewsAbove. Speed shows except for res type 4 below API 23, and complete is
     * hidden. Res type 3 hides start-over and shows the duet layout for a duet origin; other types
     * show the music cover and hide delete.
     */
    private void showViewsBelow(Video video) {
        showCommonViews(video);
        viewHolder.speedButton.setVisibility(View.VISIBLE);
        if (VideoTypeUtil.isResType4(video) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  //android 6.0以下隐藏
            viewHolder.speedButton.setVisibility(View.GONE);
        }
        if (VideoTypeUtil.isResType3(video)) {
            viewHolder.startOverButton.setVisibility(View.GONE);
            viewHolder.completeButton.setVisibility(View.GONE);
            if (video.getOrigin().isDuetRes()) {
                viewHolder.duetResLayout.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.duetResLayout.setVisibility(View.GONE);
            viewHolder.musicCoverLayout.setVisibility(View.VISIBLE);
            viewHolder.completeButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the ABOVE and BELOW states. Speed, complete and the type-specific views are left
     * for the callers to set afterwards. The light button follows the same rule as elsewhere:
     * hidden when the camera value is 1.
     */
    private void showCommonViews(Video video) {
        viewHolder.recordTimeBar.setVisibility(View.VISIBLE);
        viewHolder.closeButton.setVisibility(View.VISIBLE);
        viewHolder.openLightButton.setVisibility(video.getRecord().getCamera() == 1 ? View.GONE : View.VISIBLE);
        viewHolder.switchCameraButton.setVisibility(View.VISIBLE);
        viewHolder.beautyButton.setVisibility(View.VISIBLE);
        viewHolder.filterScrollView.setVisibility(View.VISIBLE);
        viewHolder.countDownButton.setVisibility(View.VISIBLE);
        viewHolder.magicLayout.setVisibility(View.VISIBLE);
    }
}
