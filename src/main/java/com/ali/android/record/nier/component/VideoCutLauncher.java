/*
 * Opens VideoCutActivity for a video. On success it gathers whether the video was cut, the
 * resulting local path, the paster and effect lists, and the paster image path and size into one
 * CutCallback call. onResult is empty, so callers hear nothing unless onSuccess fires.
 */
package com.ali.android.record.nier.component;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.nier.model.EffectEditInfo;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoCutActivity;
import com.calbenor.base.lifecycle.ActivityResult;

import java.util.ArrayList;

public class VideoCutLauncher {
    public static void launch(FragmentActivity activity, Video video, CutCallback callback) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("key_video", video);
        ActivityResult.start(activity, intent, new ActivityResult.ResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                // A missing is_cutted extra counts as not cut, paster width and height default to
                // 0, and the path and lists come back null when absent.
                boolean isCutted = data.getBooleanExtra("is_cutted",false);
                String localPath = data.getStringExtra("localPath");
                ArrayList<PasterDescriptor> pasterList = data.getParcelableArrayListExtra("key_paster");
                ArrayList<com.ali.android.record.nier.model.EffectEditInfo> effectList = data.getParcelableArrayListExtra("key_effect");
                if (callback != null) {
                    callback.onCutResult(isCutted, localPath, pasterList,effectList,data.getStringExtra("key_paster_path")
                            ,data.getIntExtra("key_paster_width",0)
                            ,data.getIntExtra("key_paster_height",0));
                }
            }

            @Override
            public void onResult(int resultCode, Intent data) {
            }
        });
    }

    public interface CutCallback {
        /**
         * videoPath receives the activity's localPath extra, and pasterPath with its width and
         * height come from the key_paster_* extras.
         */
        void onCutResult(boolean isCutted, String videoPath, ArrayList<PasterDescriptor> pasterList, ArrayList<EffectEditInfo> effectList, String pasterPath, int pasterWidth, int pasterHeight);
    }
}
