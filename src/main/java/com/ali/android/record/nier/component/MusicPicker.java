/*
 * Opens VideoMusicActivity with the requested duration and the video as extras, and on success
 * reads back a Music and its MusicLog for the MusicCallback. onResult does nothing, so the
 * callback fires only from onSuccess.
 */
package com.ali.android.record.nier.component;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.MusicLog;
import com.ali.android.record.ui.activity.VideoMusicActivity;
import com.calbenor.base.lifecycle.ActivityResult;

public class MusicPicker {

    public static void launch(FragmentActivity activity, long duration, Video video,
                              MusicCallback callback){
        Intent intent = new Intent(activity, VideoMusicActivity.class);
        intent.putExtra("key_duration", duration);
        intent.putExtra("key_video", video);
        ActivityResult.start(activity, intent, new ActivityResult.ResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                // Either extra is null if the activity did not set it; both are passed on
                // unchanged.
                Music music = data.getParcelableExtra("key_music");
                MusicLog musicLog = data.getParcelableExtra("key_music_log");
                if (callback != null){
                    callback.onMusicPicked(music,musicLog);
                }
            }

            @Override
            public void onResult(int resultCode, Intent data) {

            }
        });

    }

    public interface MusicCallback {
        void onMusicPicked(Music music, MusicLog musicLog);

    }
}
