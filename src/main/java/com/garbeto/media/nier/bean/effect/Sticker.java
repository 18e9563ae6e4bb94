/*
 * Serializable value object describing how a sticker is drawn: its source path, weight, per-axis
 * scale, translation, rotation, frame rate and whether a captured frame is used. It can be built
 * through the fluent StickerBuilder, whose build() hands every field to the package-private
 * constructor, and then changed through setters. The texture classes read it through the getters
 * to decide where the image comes from.
 */
package com.garbeto.media.nier.bean.effect;

import java.beans.ConstructorProperties;
import java.io.Serializable;

public class Sticker implements Serializable {

    private static final long serialVersionUID = 119890488800791868L;

    /**
     * FileTexture reads this as an image file when the task type is 3, or as a directory to search
     * for a .jpg or .png otherwise. For capture-frame stickers it only checks that the path is
     * non-empty before asking FrameExtractor. FrameSequenceTexture passes it to ImagePreloader.
     */
    private String path; //贴纸路径

    private float weights; //贴纸权重

    /**
     * Separate factors for each axis; a builder that never sets them leaves them at 0.
     */
    private float scaleX;

    private float scaleY;

    private float translateX; //位移x

    private float translateY; //位移y

    private float rotate; //旋转角度

    private int rate; //帧率

    /**
     * When true and the task type is not 3, FileTexture takes its image from FrameExtractor's
     * last-frame path instead of from path itself.
     */
    private boolean captureFrame; //是否取关键帧

    public void setCaptureFrame(boolean captureFrame) {
        this.captureFrame = captureFrame;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public void setWeights(float weights) {
        this.weights = weights;
    }

    @ConstructorProperties({"path", "weights", "scaleX", "scaleY", "translateX", "translateY", "rotate", "rate", "captureFrame"})
    Sticker(String path, float weights, float scaleX, float scaleY, float translateX, float translateY, float rotate, int rate, boolean captureFrame) {
        this.path = path;
        this.weights = weights;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
        this.rotate = rotate;
        this.rate = rate;
        this.captureFrame = captureFrame;
    }

    /**
     * Starts a fresh builder whose fields begin at Java defaults: null path, zero floats and rate,
     * false captureFrame.
     */
    public static StickerBuilder builder() {
        return new StickerBuilder();
    }

    public String getPath() {
        return this.path;
    }

    public float getWeights() {
        return this.weights;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getTranslateX() {
        return this.translateX;
    }

    public float getTranslateY() {
        return this.translateY;
    }

    public float getRotate() {
        return this.rotate;
    }

    public int getRate() {
        return this.rate;
    }

    public boolean isCaptureFrame() {
        return this.captureFrame;
    }

    /**
     * Each fluent setter stores one value and returns this for chaining. The builder keeps its
     * values after build(), so one builder can produce several stickers, and later changes do not
     * touch stickers already built.
     */
    public static class StickerBuilder {
        private String path;
        private float weights;
        private float scaleX;
        private float scaleY;
        private float translateX;
        private float translateY;
        private float rotate;
        private int rate;
        private boolean captureFrame;

        StickerBuilder() {
        }

        public StickerBuilder scaleX(float scaleX) {
            this.scaleX = scaleX;
            return this;
        }

        public StickerBuilder rate(int rate) {
            this.rate = rate;
            return this;
        }

        public StickerBuilder path(String path) {
            this.path = path;
            return this;
        }

        public StickerBuilder captureFrame(boolean captureFrame) {
            this.captureFrame = captureFrame;
            return this;
        }

        /**
         * Creates a new Sticker from the values held at this moment, passing them in the
         * constructor's parameter order.
         */
        public Sticker build() {
            return new Sticker(path, weights, scaleX, scaleY, translateX, translateY, rotate, rate, captureFrame);
        }

        public StickerBuilder scaleY(float scaleY) {
            this.scaleY = scaleY;
            return this;
        }

        public StickerBuilder translateX(float translateX) {
            this.translateX = translateX;
            return this;
        }

        public StickerBuilder translateY(float translateY) {
            this.translateY = translateY;
            return this;
        }

        public StickerBuilder rotate(float rotate) {
            this.rotate = rotate;
            return this;
        }

        /**
         * Shows the builder's pending values, not those of any Sticker it has built.
         */
        @Override
        public String toString() {
            return "Sticker.StickerBuilder(path=" + this.path + ", weights=" + this.weights + ", scaleX=" + this.scaleX + ", scaleY=" + this.scaleY + ", translateX=" + this.translateX + ", translateY=" + this.translateY + ", rotate=" + this.rotate + ", rate=" + this.rate + ", captureFrame=" + this.captureFrame + ")";
        }
    }
}
