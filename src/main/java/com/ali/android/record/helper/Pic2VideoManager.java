/*
 * Turns a list of local images into one video. It picks an encoding preset and builds an
 * ImageVideoConfig from the image paths, a new output path and a duration of 1500. It then runs
 * ImageVideoEncoder and passes progress and completion, with the output path, to the listener.
 * With a null listener nothing is encoded.
 */
package com.ali.android.record.helper;

import android.util.Log;

import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoQualityPresets;
import com.garbeto.media.nier.imagevideo.ImageVideoConfig;
import com.garbeto.media.nier.imagevideo.ImageVideoEncoder;

import java.util.ArrayList;

public class Pic2VideoManager {

    public static void exportVideo(ArrayList<LocalMedia> medias, final Pic2VideoListener listener) {
        if(listener == null) {
            return;
        }
        final String output = StoragePaths.newVideoOutputPath();
        final ImageVideoConfig project = buildProject(output, medias);
        final ImageVideoEncoder task = new ImageVideoEncoder();
        // The value returned by execute is only written to the log. The listener hears only
        // progress and success, since onStart does nothing.
        Log.e("Pic2VideoManager", "executed:" + task.execute(project, new ImageVideoEncoder.Callback() {
            @Override
            public void onStart() {}

            @Override
            public void onComplete() {
                // The path passed is the one chosen before encoding began.
                listener.onSuccess(output);

            }

            @Override
            public void onProgress(final int progress) {
                listener.onProgress(progress);
            }
        }));
    }

    private static ImageVideoConfig buildProject(String fileName, ArrayList<LocalMedia> medias) {
        // The output starts square, with the preset width on both sides.
        final VideoQualityPresets.EncodeParams params = VideoQualityPresets.selectPreset();
        // Square output unless a non-square image is included
        final int[] output = new int[]{params.getWidth(), params.getWidth()};

        ArrayList<String> paths = new ArrayList<>();
        for (LocalMedia media : medias) {
            // Width and height are compared directly: 1500×1000 and 1000×1500 both count as
            // non-square. Once any image is non-square, the preset
            // width and height are used.
            if (media.getWidth() == media.getHeight() ? false : true) {
                // Once one non-square image switches the size, later square images do not switch
                // it back, so the order of images does not change the result.
                output[0] = params.getWidth();
                output[1] = params.getHeight();
            }
            paths.add(media.getPath());
        }

        // The paths keep the order of medias, and the bit rate comes from the same preset as the
        // size.
        return ImageVideoConfig.builder()
                .setWidth(output[0])
                .setHeight(output[1])
                .setBitRate(params.getBitRate())
                .setDuration(1500)
                .setImagePaths(paths)
                .setOutputPath(fileName)
                .build();
    }

    public interface Pic2VideoListener {

        void onProgress(int progress);

        void onSuccess(String path);

    }

}
