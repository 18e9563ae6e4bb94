/*
 * Describes one adjustable camera control: whether it is enabled, its current value and its
 * bounds, with -1 for any number never set. CameraSettingsBuilder copies its four fields into the
 * instance once, at build().
 */
package com.garbeto.media.nier.camera;

public class CameraSettings {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The builder uses the same -1 default, so an unset value is still -1 after build().
     */
    private int value = -1;

    public int getValue() {
        return value;
    }

    /**
     * Only value can change after build. Max and min are fixed by the builder.
     */
    public void setValue(int value) {
        // The new value is stored without comparing it to min or max.
        this.value = value;
    }

    private int max = -1;

    public int getMax() {
        return max;
    }

    private int min = -1;

    public int getMin() {
        return min;
    }

    private CameraSettings(CameraSettingsBuilder builder) {
        this.enabled = builder.enabled;
        this.value = builder.value;
        this.max = builder.max;
        this.min = builder.min;
    }

    public static CameraSettingsBuilder builder() {
        return new CameraSettingsBuilder();
    }

    public static final class CameraSettingsBuilder {
        private boolean enabled;
        /**
         * Same -1 defaults as the outer class; enabled defaults to false.
         */
        private int value = -1;
        private int max = -1;
        private int min = -1;

        private CameraSettingsBuilder() {
        }

        public CameraSettingsBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public CameraSettingsBuilder setValue(int value) {
            this.value = value;
            return this;
        }

        public CameraSettingsBuilder setMax(int max) {
            this.max = max;
            return this;
        }

        public CameraSettingsBuilder setMin(int min) {
            this.min = min;
            return this;
        }

        public CameraSettings build() {
            return new CameraSettings(this);
        }
    }
}
