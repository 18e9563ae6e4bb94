/*
 * Copies a recorded video into a fixed folder under DCIM, only when a debug setting is on, then
 * queues a media scan and a toast on the main thread.
 */
package com.ali.android.record.ui.fragment.edit;

import android.os.Environment;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ViewUtils;

import java.io.File;

public class VideoSaver {
    public static void saveVideoToGallery(String path) {
        if (DebugSettings.isSaveRecordVideo()) {
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "DCIM" + File.separator + "VMate" + File.separator;
            FileUtils.makeDirs(dir);

            // The name's prefix is swapped and ".tmp" becomes ".mp4", otherwise ".mp4" is
            // appended: "video_output_12.tmp" gives a name ending "_12.mp4".
            String file = FileUtils.getFileName(path).replace("video_output_", "VMate_");
            String output = dir + (file.contains(".tmp") ? file.replace(".tmp", ".mp4") : file + ".mp4");
            // The copy runs on the calling thread; only the scan and the toast are posted to the
            // main thread.
            FileUtils.copyFile(path, output);
            AppContext.postToMain(() -> {
                AndroidUtil.scanMediaFile(output);
                ViewUtils.showToast("Debug: record video save to \n" + output);
            });
        }
    }
}
