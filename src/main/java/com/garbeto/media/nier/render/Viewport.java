/*
 * Immutable rectangle that ShaderProgram passes to glViewport, created through ViewportBuilder;
 * any field the builder never sets stays 0.
 */
package com.garbeto.media.nier.render;

/**
 * 绘制窗口类
 */
public class Viewport {
    private int originX;
    private int originY;
    private int width;
    private int height;

    /**
     * Values are copied from the builder, so later builder changes do not alter a Viewport already
     * built.
     */
    private Viewport(ViewportBuilder builder) {
        originX = builder.originX;
        originY = builder.originY;
        width = builder.width;
        height = builder.height;
    }

    public static ViewportBuilder builder() {
        return new ViewportBuilder();
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static final class ViewportBuilder {
        private int originX;
        private int originY;
        private int width;
        private int height;

        private ViewportBuilder() {
        }

        public ViewportBuilder setOriginX(int originX) {
            this.originX = originX;
            return this;
        }

        public ViewportBuilder setOriginY(int originY) {
            this.originY = originY;
            return this;
        }

        public ViewportBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public ViewportBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Each build makes a new instance, so one builder can produce several viewports.
         */
        public Viewport build() {
            return new Viewport(this);
        }
    }
}
