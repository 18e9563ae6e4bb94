/*
 * Maps focus mode names such as "auto" or "continuous-video" to int codes and back, and holds a
 * set of supported modes plus a default mode. The builder keeps the list of names, the constructor
 * converts each name to a code, and pickMode chooses continuous-video first, then edof, then auto,
 * else the first supported mode. FocusCallback lets focusing code report when a focus starts and
 * whether it succeeded.
 */
package com.garbeto.media.nier.camera;

import java.util.ArrayList;
import java.util.List;

public class FocusMode {

    public interface FocusCallback {
        void onFocusStart();
        void onFocusResult(boolean success);
    }
    
    /**
     * Unrecognized names fall back to FOCUS_MODE_AUTO, so an unknown entry counts as auto support;
     * for example, the list ["auto", "manual"] gives the codes [0, 0].
     */
    public static int modeFromName(String name) {
        switch (name) {
            case "auto":
                return FOCUS_MODE_AUTO;
            case "infinity":
                return FOCUS_MODE_INFINITY;
            case "macro":
                return FOCUS_MODE_MACRO;
            case "fixed":
                return FOCUS_MODE_FIXED;
            case "edof":
                return FOCUS_MODE_EDOF;
            case "continuous-video":
                return FOCUS_MODE_CONTINUOUS_VIDEO;
            case "continuous-picture":
                return FOCUS_MODE_CONTINUOUS_PICTURE;
            default:
                return FOCUS_MODE_AUTO;
        }
    }

    /**
     * Inverse of modeFromName for the seven known codes; any other int maps to "auto".
     */
    public static String modeToName(int mode) {
        switch (mode) {
            case FOCUS_MODE_AUTO:
                return "auto";
            case FOCUS_MODE_INFINITY:
                return "infinity";
            case FOCUS_MODE_MACRO:
                return "macro";
            case FOCUS_MODE_FIXED:
                return "fixed";
            case FOCUS_MODE_EDOF:
                return "edof";
            case FOCUS_MODE_CONTINUOUS_VIDEO:
                return "continuous-video";
            case FOCUS_MODE_CONTINUOUS_PICTURE:
                return "continuous-picture";
            default:
                return "auto";
        }
    }

    /**
     * Stored apart from supportedModes and from pickMode's choice; the builder leaves it at 0
     * (FOCUS_MODE_AUTO) unless it is set.
     */
    private int defaultMode;

    public int getDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(int defaultMode) {
        this.defaultMode = defaultMode;
    }

    private List<Integer> supportedModes;

    /**
     * Iterates builder.modeNames directly, so the list must not be null; an empty list gives an
     * empty supported list, and pickMode then returns AUTO.
     */
    private FocusMode(FocusModeBuilder builder) {
        this.defaultMode = builder.defaultMode;
        supportedModes = new ArrayList<>();
        for (String name : builder.modeNames) {
            supportedModes.add(modeFromName(name));
        }
    }

    public boolean isSupported(int mode) {
        return supportedModes != null && supportedModes.contains(mode);
    }

    /**
     * Example: ["fixed", "auto", "continuous-picture"] gives [3, 0, 6]; neither 5 nor 4 is present
     * but 0 is, so AUTO. With ["macro", "infinity"] none of the three preferred codes is present,
     * and the first, MACRO (2), is returned.
     */
    public int pickMode() {
        if (supportedModes == null || supportedModes.size() == 0) {
            return FOCUS_MODE_AUTO;
        } else if (supportedModes.contains(FOCUS_MODE_CONTINUOUS_VIDEO)) {
            return FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (supportedModes.contains(FOCUS_MODE_EDOF)) {
            return FOCUS_MODE_EDOF;
        } else if (supportedModes.contains(FOCUS_MODE_AUTO)) {
            return FOCUS_MODE_AUTO;
        } else {
            return supportedModes.get(0);
        }
    }

    public static FocusModeBuilder builder(List<String> modeNames) {
        return new FocusModeBuilder(modeNames);
    }

    public static final int FOCUS_MODE_AUTO = 0;

    public static final int FOCUS_MODE_INFINITY = 1;

    public static final int FOCUS_MODE_MACRO = 2;

    public static final int FOCUS_MODE_FIXED = 3;

    public static final int FOCUS_MODE_EDOF = 4;

    public static final int FOCUS_MODE_CONTINUOUS_VIDEO = 5;

    public static final int FOCUS_MODE_CONTINUOUS_PICTURE = 6;

    public static final class FocusModeBuilder {
        private final List<String> modeNames;
        private int defaultMode;

        /**
         * Keeps the caller's list reference, which is read only when build() runs, so changes made
         * to it before build() are seen.
         */
        private FocusModeBuilder(List<String> modeNames) {
            this.modeNames = modeNames;
        }

        public FocusModeBuilder setDefaultMode(int defaultMode) {
            this.defaultMode = defaultMode;
            return this;
        }

        public FocusMode build() {
            return new FocusMode(this);
        }
    }
}
