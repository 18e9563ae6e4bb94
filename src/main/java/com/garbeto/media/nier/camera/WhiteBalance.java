/*
 * Maps white balance names to int codes and stores a chosen mode with a list of supported codes.
 * The builder converts the names when setSupportedModes is called, and build() gives the instance
 * the builder's list reference, so both point to the same list.
 */
package com.garbeto.media.nier.camera;

import java.util.ArrayList;
import java.util.List;

public class WhiteBalance {

    /**
     * Unknown names map to WHITE_BALANCE_NONE (0), unlike FocusMode, which falls back to auto; for
     * example, "shade" yields 0.
     */
    public static int modeFromName(String name) {
        switch (name) {
            case "auto":
                return WHITE_BALANCE_AUTO;
            case "incandescent":
                return WHITE_BALANCE_INCANDESCENT;
            case "fluorescent":
                return WHITE_BALANCE_FLUORESCENT;
            case "daylight":
                return WHITE_BALANCE_DAYLIGHT;
            case "cloudy-daylight":
                return WHITE_BALANCE_CLOUDY_DAYLIGHT;
            default:
                return WHITE_BALANCE_NONE;
        }
    }

    private int mode;
    private List<Integer> supportedModes;

    private WhiteBalance(WhiteBalanceBuilder builder) {
        this.mode = builder.mode;
        this.supportedModes = builder.supportedModes;
    }

    public static WhiteBalanceBuilder builder() {
        return new WhiteBalanceBuilder();
    }

    public static final class WhiteBalanceBuilder {
        /**
         * Defaults to 0, WHITE_BALANCE_NONE, when setMode is never called.
         */
        private int mode;
        private List<Integer> supportedModes;

        private WhiteBalanceBuilder() {
        }

        public WhiteBalanceBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public WhiteBalanceBuilder setSupportedModes(List<String> modes) {
            // A null list and an empty list both leave supportedModes null rather than empty.
            if (modes == null || modes.isEmpty()) {
                supportedModes = null;
            } else {
                // A fresh list on each call, so calling again replaces the earlier codes instead
                // of adding to them.
                supportedModes = new ArrayList<>();
                for (String mode : modes) {
                    supportedModes.add(modeFromName(mode));
                }
            }
            return this;
        }

        public WhiteBalance build() {
            return new WhiteBalance(this);
        }
    }

    /**
     * NONE is also the code that unrecognized names produce.
     */
    public static final int WHITE_BALANCE_NONE = 0;
    public static final int WHITE_BALANCE_AUTO = 1;
    public static final int WHITE_BALANCE_INCANDESCENT = 2;
    public static final int WHITE_BALANCE_FLUORESCENT = 3;
    public static final int WHITE_BALANCE_DAYLIGHT = 4;
    public static final int WHITE_BALANCE_CLOUDY_DAYLIGHT = 5;
}
