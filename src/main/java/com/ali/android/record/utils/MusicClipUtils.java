/*
 * Computes where a music clip starts and how long the trimmed audio runs for a recording. A
 * shootTime of -1 means there is no fixed shooting length, so the configured maximum duration is
 * used instead.
 */
package com.ali.android.record.utils;

import com.ali.android.record.config.RecordConfig;
import com.calbenor.base.basefragment.model.detail.MusicInfo;

/** 音乐音频段裁剪时长 */

public class MusicClipUtils {

    public static int computeMusicStart(int resType, int shootTime, MusicInfo musicInfo) {
        if (VideoTypeUtil.isResTypeFive(resType)) {
            // 该类型从头开始取音频
            return 0;
        }

        int musicDuration = musicInfo.getMusicBean().duration;
        int startTime = musicInfo.musicBean.startTime;

        if (shootTime == -1) {
            // 如果拍摄时间是无限长，且裁剪长度要小于等于最大时长，则生效最大长度
            if (musicDuration - startTime <= RecordConfig.getMaxDuration()) {
                // For example, with duration 30000, startTime 20000 and max 15000, the remaining
                // 10000 fits, so the start moves back to 15000 to get a full-length clip. max(0,
                // …) stops short tracks from getting a negative start.
                startTime = Math.max(0, musicDuration - RecordConfig.getMaxDuration());
            }
        } else {
            // 如果拍摄时间，且裁剪长度要小于等于拍摄时长，则生效拍摄时长,需要裁剪的时长
            if (musicDuration - startTime <= shootTime) {
                startTime = Math.max(0, musicDuration - shootTime);
            }
        }
        return startTime;
    }

    public static int computeTrimmedTime(int resType, int shootTime, int musicClipTime, int musicStart) {
        if (VideoTypeUtil.isResTypeFive(resType)) {
            return musicClipTime;
        }
        // Once the clip covers the fixed shoot time, the shoot time caps the result and musicStart
        // is ignored.
        if (shootTime != -1 && musicClipTime >= shootTime) {
            return shootTime;
        }
        // Otherwise the result is the clip length left after the start offset.
        return musicClipTime - musicStart;
    }
}
