/*
 * Restores the camera, beauty and speed settings for a new recording from saved preferences and
 * the video's resource type, and updates the matching buttons. Completion is reported through
 * listener before start returns. video.getRecord() must be non-null when start runs.
 */
package com.ali.android.record.controller.recorder.task.step;

import android.hardware.Camera;
import android.os.Build;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.nier.model.Record;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.SpUtil;

public class RecordSettingsStep extends RecordStep {
    @Override
    public void start() {
        // 读取摄像头
        Record record = video.getRecord();
        // The camera falls back to the front camera when no choice was saved, and the icon follows
        // whichever value was read.
        record.setCamera(SpUtil.getInt("pre_key_last_camera", Camera.CameraInfo.CAMERA_FACING_FRONT));
        pageView.switchCameraButton.setImageResource(record.getCamera() == Camera.CameraInfo.CAMERA_FACING_BACK ?
                R.drawable.ugc_icon_switch_camera_back : R.drawable.ugc_icon_switch_camera_front);
        // 倒计时
        pageView.countDownButton.setSelected(record.getCountDown() == 3);
        // 美颜等级
        record.setBeautyLevel(SpUtil.getInt("pre_key_last_beauty_level", 3));
        // 调整美颜值
        String filePath = video.getMakeup() != null ? video.getMakeup().getPath() : null;
        // The beauty level defaults to 3 and is applied together with the makeup file path, or
        // with null when the video has no makeup.
        filterController.applyMagic(record.getBeautyLevel(), filePath);
        // 倍速
        if (VideoTypeUtil.isResType3Or4(video)) { // 合拍和跟拍默认显示倍速
            // Both the duet and the recreate speed preferences are set to true for either type,
            // not only for the current one.
            SpUtil.putBoolean("pre_key_duet_last_speed", true);
            SpUtil.putBoolean("pre_key_recreate_last_speed", true);
            pageView.speedButton.setSelected(true);
            playbackController.showSpeedBoard();
        } else if (VideoTypeUtil.isResType6(video)) {
            pageView.speedButton.setSelected(false);
            playbackController.hideSpeedBoard();
        } else { // 普通视频根据上次设置
            boolean lastSelected = SpUtil.getBoolean("pre_key_last_speed", false);
            if (lastSelected) {
                pageView.speedButton.setSelected(true);
                playbackController.showSpeedBoard();
            } else {
                pageView.speedButton.setSelected(false);
                playbackController.hideSpeedBoard();
            }
        }
        // This runs after the speed choice above, so below API 23 a type 4 video hides the button
        // even though the board has already been shown.
        if (VideoTypeUtil.isResType4(video) && Build.VERSION.SDK_INT < 23) {
            pageView.speedButton.setVisibility(View.GONE); // API 23 以下隐藏倍速按钮
        }
        if (video.getRecord() != null && !CollectionUtils.isEmpty(video.getRecord().getVideoClips())) {
            // Existing clips mean a recording is being resumed, so the timeline restores them
            // before completion is reported.
            playbackController.restoreRecord();
        }
        listener.onItemComplete(this);
    }
}
