/*
 * Immutable text styling for a bubble, made of ten values and exposed only through getters.
 * Instances come from TextInfoBuilder: its fields start at 0, false or null, and build() copies
 * all ten into the package-private constructor.
 */
package com.ali.android.record.bean.bubble;

import java.beans.ConstructorProperties;

public class TextInfo {
    private int dx;
    private int dy;
    private int radius;

    private int shadowColorRes;
    private int textColorRes;
    private int textBgColorRes;

    private boolean singleLine;
    private int textSize;
    private String textTypeface;
    private boolean bold;

    /**
     * The annotation names each constructor parameter in order so bean tooling can match
     * properties to arguments; the list must stay in step with the parameter order.
     */
    @ConstructorProperties({"dx", "dy", "radius", "shadowColorRes", "textColorRes", "textBgColorRes", "singleLine", "textSize", "textTypeface", "bold"})
    TextInfo(int dx, int dy, int radius, int shadowColorRes, int textColorRes, int textBgColorRes, boolean singleLine, int textSize, String textTypeface, boolean bold) {
        this.dx = dx;
        this.dy = dy;
        this.radius = radius;
        this.shadowColorRes = shadowColorRes;
        this.textColorRes = textColorRes;
        this.textBgColorRes = textBgColorRes;
        this.singleLine = singleLine;
        this.textSize = textSize;
        this.textTypeface = textTypeface;
        this.bold = bold;
    }

    public static TextInfoBuilder builder() {
        return new TextInfoBuilder();
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    public int getRadius() {
        return radius;
    }

    public int getShadowColorRes() {
        return shadowColorRes;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public int getTextBgColorRes() {
        return textBgColorRes;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getTextTypeface() {
        return textTypeface;
    }

    public boolean isBold() {
        return bold;
    }

    /**
     * Each setter returns the builder for chaining. Any value left unset is passed on as 0, false
     * or null, and every build() call yields a new TextInfo from the current values.
     */
    public static class TextInfoBuilder {
        private int dx;
        private int dy;
        private int radius;

        private int shadowColorRes;
        private int textColorRes;
        private int textBgColorRes;

        private boolean singleLine;
        private int textSize;
        private String textTypeface;
        private boolean bold;

        /**
         * Package-private, so code outside the package gets a builder only through
         * TextInfo.builder().
         */
        TextInfoBuilder() {
        }

        public TextInfoBuilder setDx(int dx) {
            this.dx = dx;
            return this;
        }

        public TextInfoBuilder setTextTypeface(String textTypeface) {
            this.textTypeface = textTypeface;
            return this;
        }

        public TextInfoBuilder setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        /**
         * The builder has no setter for singleLine or textBgColorRes, so every TextInfo built here
         * carries false and 0 for them.
         */
        public TextInfo build() {
            return new TextInfo(dx, dy, radius, shadowColorRes, textColorRes, textBgColorRes, singleLine, textSize, textTypeface, bold);
        }

        public TextInfoBuilder setDy(int dy) {
            this.dy = dy;
            return this;
        }

        public TextInfoBuilder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public TextInfoBuilder setShadowColorRes(int shadowColorRes) {
            this.shadowColorRes = shadowColorRes;
            return this;
        }

        public TextInfoBuilder setTextColorRes(int textColorRes) {
            this.textColorRes = textColorRes;
            return this;
        }

        public TextInfoBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Lists all ten builder fields; unset values show as 0, false or null.
         */
        @Override
        public String toString() {
            return "TextInfo.TextInfoBuilder(dx=" + this.dx + ", dy=" + this.dy + ", radius=" + this.radius + ", shadowColorRes=" + this.shadowColorRes + ", textColorRes=" + this.textColorRes + ", textBgColorRes=" + this.textBgColorRes + ", singleLine=" + this.singleLine + ", textSize=" + this.textSize + ", textTypeface=" + this.textTypeface + ", bold=" + this.bold + ")";
        }
    }
}
