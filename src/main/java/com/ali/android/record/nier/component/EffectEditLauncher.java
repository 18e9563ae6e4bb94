/*
 * Opens EffectEditActivity for a video and its report log, then returns the edited effect data
 * through EffectCallback. launch stores both inputs under "key_video" and "key_log". On success it
 * passes the returned "key_filter_effect" list and "key_effect" value to the callback.
 */
package com.ali.android.record.nier.component;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ali.android.record.nier.model.Effect;
import com.ali.android.record.nier.model.EffectEditInfo;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.ui.activity.EffectEditActivity;
import com.calbenor.base.lifecycle.ActivityResult;

import java.util.ArrayList;
import java.util.List;

public class EffectEditLauncher {

    public static void launch(FragmentActivity activity, Video video, ReportLog log,
                              final EffectCallback callback) {
        Intent intent = new Intent(activity, EffectEditActivity.class);
        intent.putExtra("key_video", video);
        intent.putExtra("key_log", log);
        ActivityResult.start(activity, intent, new ActivityResult.ResultCallback() {

            @Override
            public void onResult(final int code, final Intent intent) {
            }

            @Override
            public void onSuccess(final Intent intent) {
                // If the activity did not put one of these extras, the Intent getters return null
                // and that null is what the callback receives.
                ArrayList<EffectEditInfo> infos = intent.getParcelableArrayListExtra("key_filter_effect");
                Effect effect = intent.getParcelableExtra("key_effect");

                // A null callback is allowed; the result is then read but not delivered.
                if (callback != null) {
                    callback.onEffectsChosen(effect, infos);
                }
            }
        });
    }

    public interface EffectCallback {
        void onEffectsChosen(Effect effect, List<EffectEditInfo> editInfos);
    }
}
