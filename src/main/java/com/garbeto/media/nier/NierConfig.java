/*
 * init() sets static state that holds the application context and the single instance. Output
 * paths come from a caller's PathProvider when one is set, and otherwise from a file in the
 * instance's output directory. Until init() runs, getInstance() and getContext() return null.
 */
package com.garbeto.media.nier;

import android.content.Context;

import java.io.File;

/**
 * Settings of the media library, set once at app start: where outputs go and whether the library
 * keeps its own output directory.
 */
public class NierConfig {
    /**
     * Gives the path of a new output file.
     */
    public interface PathProvider {
        String newPath();
    }

    /**
     * Output settings handed to the recorder.
     */
    public static class NierSettings {
        /**
         * A fresh output path, or null when none can be made.
         */
        public String createOutputPath() {
            // A provider, once set, takes precedence over the output directory; with neither a
            // provider nor init(), null is returned.
            if (pathProvider != null) {
                return pathProvider.newPath();
            }
            if (instance != null) {
                // File names differ by the System.nanoTime() value at the time of the call.
                return new File(instance.getOutputDir(), "nier_" + System.nanoTime() + ".mp4").getAbsolutePath();
            }
            return null;
        }
    }

    /**
     * Volatile so that threads other than the one calling init() see the new instance.
     */
    private static volatile NierConfig instance;
    private static PathProvider pathProvider;
    private static boolean enabled = true;
    private static final NierSettings settings = new NierSettings();
    private final Context context;

    private NierConfig(Context context) {
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held.
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        instance = new NierConfig(context);
    }

    private static Context appContext;

    public static void setPathProvider(PathProvider provider) {
        pathProvider = provider;
    }

    /**
     * The debug switch of the library; kept, nothing in it reads the value.
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static NierConfig getInstance() {
        return instance;
    }

    public static NierSettings getSettings() {
        return settings;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * The effect a player or exporter starts with: none.
     */
    public static String getDefaultEffect() {
        return "";
    }

    public String getOutputDir() {
        // getExternalFilesDir returns null when external app storage is unavailable, and the
        // directory then falls back to internal storage.
        File dir = context.getExternalFilesDir("nier");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "nier");
        }
        // Created on every call; an existing directory is left as it is.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A scratch file for decoded audio.
     */
    public String getCachePath() {
        // The name is fixed, so every caller gets the same file.
        return new File(context.getCacheDir(), "nier_cache.pcm").getAbsolutePath();
    }
}
