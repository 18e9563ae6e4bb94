/*
 * Opens VideoCoverActivity for a video and hands the chosen cover back through CoverCallback.
 * launch puts the video under "key_video" and starts the activity through ActivityResult. On a
 * successful result it reads the cover, its log, and the paster path and size from the returned
 * intent before calling the callback.
 */
package com.ali.android.record.nier.component;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ali.android.record.nier.model.Cover;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.CoverLog;
import com.ali.android.record.ui.activity.VideoCoverActivity;
import com.calbenor.base.lifecycle.ActivityResult;

public class CoverLauncher {

  public static void launch(FragmentActivity activity, Video video,
      final CoverCallback callback) {
    Intent intent = new Intent(activity, VideoCoverActivity.class);
    intent.putExtra("key_video", video);
    ActivityResult.start(activity, intent, new ActivityResult.ResultCallback() {
      @Override public void onResult(final int code, final Intent intent) {
      }

      @Override public void onSuccess(final Intent intent) {
        Cover cover = intent.getParcelableExtra("key_cover");
        CoverLog coverLog = intent.getParcelableExtra("key_cover_log");
        // A null callback is allowed, in which case the result is read and dropped. Width and
        // height fall back to 0 when the returned intent lacks them.
        if (callback != null) {
          callback.onCoverChosen(cover, coverLog,
              intent.getStringExtra("key_paster_path"),
              intent.getIntExtra("key_paster_width", 0),
              intent.getIntExtra("key_paster_height", 0));
        }
      }
    });
  }

  public interface CoverCallback {
    void onCoverChosen(Cover cover, CoverLog coverLog, String path, int width, int height);
  }
}
