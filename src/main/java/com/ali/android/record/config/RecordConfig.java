/*
 * Holds the record screen's limits as process-wide statics that any screen can read and change.
 * setMaxDuration keeps maxDuration, maxMusicDuration and endOffset in step, and startOffset is
 * left as it is.
 */
package com.ali.android.record.config;

/**
 * Limits of the record screen, in ms. The music and the camera's end offset follow the maximum
 * duration.
 */
public class RecordConfig {

    public static final int DEFAULT_DURATION = 15000;
    public static final int MODE_STANDARD = 0;
    public static final int MODE_VIDEO_TYPE = 1;

    public static int maxDuration = DEFAULT_DURATION;
    public static int maxMusicDuration = DEFAULT_DURATION;
    public static long startOffset = 0;
    public static long endOffset = DEFAULT_DURATION;
    /**
     * Starts in video-type mode, not standard mode.
     */
    public static int MODE = MODE_VIDEO_TYPE;
    private static int rotation;

    public static int getDefaultDuration() {
        return DEFAULT_DURATION;
    }

    public static int getMaxDuration() {
        return maxDuration;
    }

    /**
     * setMaxDuration(60000) sets all three values to 60000 and leaves startOffset alone.
     */
    public static void setMaxDuration(int duration) {
        maxDuration = duration;
        maxMusicDuration = duration;
        endOffset = duration;
    }

    public static void setMode(int mode) {
        MODE = mode;
    }

    public static int getRotation() {
        return rotation;
    }

    public static void setRotation(int degree) {
        rotation = degree;
    }
}
