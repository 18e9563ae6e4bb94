/*
 * Tests whether a load task, or any task in a list, has an info path equal to a given path; an
 * empty list gives false.
 */
package com.calbenor.android.player.exo;

import com.calbenor.android.player.exo.datasource.load.VideoLoadTask;

import java.util.List;

public class VideoTaskUtils {

    public static boolean containsPath(List<VideoLoadTask> tasks, String path) {
        for (VideoLoadTask task : tasks) {
            if (matchesPath(task, path)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesPath(VideoLoadTask task, String path) {
        return task.getInfoPath().equals(path);
    }

}
