package com.ali.android.record.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.ali.android.R;
import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.ui.activity.PicStyleSelectActivity;
import com.ali.android.record.ui.activity.VideoCropActivity;
import com.ali.android.record.ui.activity.VideoEditActivity;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.permission.PermissionFlow;
import com.calbenor.base.util.ConfigCheck;
import com.calbenor.base.util.DeviceUtils;
import com.calbenor.base.util.ToastUtils;

import lombok.Builder;
import lombok.Getter;

public class RecordNav {

    /**
     * Checks run in order: encoder readiness, account gate, throttle, then config and permissions.
     * Each failing check stops the launch, and only the first two show a toast.
     */
    public static void navigateToRecord(final Activity activity, final ToRecordExtra extra) {
        // Refuses until VideoTypeUtil.initEncoder has run, and also when hardware encoding is off.
        if (!VideoTypeUtil.isInitialized() || !VideoTypeUtil.isHardwareEncodeEnabled()) {
            ToastUtils.showToastRes(R.string.record_error);
            return;
        }
        // When the account gate applies, only the two listed sources may continue. extra.getFrom()
        // is read only in that case.
        if (ServiceRegistry.getClassFilter().accept(VideoRecordActivity.class) && !("user_info_musician_list".equals(extra.getFrom()) || "main_feed_record_btn".equals(extra.getFrom()))) {
            ToastUtils.showToastRes(R.string.record_complete_tips);
            return;
        }
        // Throttled calls return silently, with no toast.
        if (DeviceUtils.isThrottled()) return;
        // Runs before the permission request, so it runs whether or not the permissions are
        // granted.
        ConfigCheck.ensureConfig();
        // The activity must be a FragmentActivity or this cast throws ClassCastException. The
        // recorder is started only from inside this callback.
        PermissionFlow.requestStorageAndAudio((FragmentActivity) activity, () -> {
            // Reported each time the callback runs, just before the intent is built.
            RecordAnalytics.reportEnterAction();
            // These extra keys are what the receiving activity reads. Renaming one here silently
            // drops that value.
            Intent intent = new Intent(activity, VideoRecordActivity.class);
            intent.putExtra("key_video", extra.getVideo());
            intent.putExtra("key_vid", extra.getDuetResId());
            intent.putExtra("key_record_for_duetres", extra.isForDuetRes());
            intent.putExtra("key_record_for_recreate", extra.isRecreate());
            intent.putExtra("key_record_tab_type", extra.getTab());
            intent.putExtra("key_record_shoot_id", extra.getShoot_id());
            intent.putExtra("key_record_shoot_type", extra.getShoot_type());
            // isLongVideo is stored as a boolean under key_record_video_type.
            intent.putExtra("key_record_video_type", extra.isLongVideo());
            activity.startActivity(intent);
        });

    }

    /**
     * Starts the editor with the video, the entry source and its report log, all taken from an
     * EditParam built with its builder.
     */
    public static void navigateToEdit(Context context, EditParam param) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("key_video", param.getVideo());
        intent.putExtra("key_from", param.getFrom());
        intent.putExtra("key_log", param.getLog());
        context.startActivity(intent);
    }

    /**
     * Opens the editor with only a music extra and no video.
     */
    public static void navigateToEditMusic(Context context, Music music) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("key_music", music);
        context.startActivity(intent);
    }

    /**
     * toicTitle is sent under topic_title and time under key_duration.
     */
    public static void navigateToCrop(Activity activity, String path, String toicTitle, String refer, long time) {
        Intent intent = new Intent(activity, VideoCropActivity.class);
        intent.putExtra("localPath", path);
        intent.putExtra("topic_title", toicTitle);
        intent.putExtra("key_duration", time);
        intent.putExtra("refer", refer);
        activity.startActivity(intent);
    }

    public static void navigateToStyleSelect(Activity activity, Video video) {
        Intent intent = new Intent(activity, PicStyleSelectActivity.class);
        intent.putExtra("key_video", video);
        activity.startActivity(intent);
    }

    /**
     * This is the only deep-link helper that catches failures to start. The others let the
     * exception reach the caller.
     */
    public static void navigateToMain(Context context) {
        try {
            // An intent that has only data and no component goes to whichever activity declares
            // that scheme and host. When none does, startActivity throws
            // ActivityNotFoundException, which is caught below.
            Intent intent = new Intent();
            intent.setData(Uri.parse("mage://main?source=app"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateToDraft(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mage://draft?source=app"));
        context.startActivity(intent);
    }

    public static void navigateToMusicianWeb(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mage://musicianweb?source=app"));
        context.startActivity(intent);
    }

    public static void navigateToUserMusic(Context context, String userId) {
        // userId is concatenated without URI encoding, so it must not contain characters reserved
        // in a query.
        Uri uri = Uri.parse("mage://user?source=app&user_id=" + userId + "&page=music_list");
        Intent intent = new Intent();
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void navigateToTopic(Context context, String id, int type) {
        // id is joined into the query without encoding, just like userId above; type is an int and
        // needs no encoding.
        Uri uri = Uri.parse("mage://topic?source=app&id=" + id + "&type=" + type + "&page=music_list");
        Intent intent = new Intent();
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Lombok generates EditParam.builder() and the getters. There are no setters, so the values
     * are fixed once the object is built.
     */
    @Builder
    @Getter
    public static class EditParam {
        private Video video;
        private String from;
        private ReportLog log;
    }
}
