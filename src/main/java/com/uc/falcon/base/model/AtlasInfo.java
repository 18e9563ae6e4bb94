/*
 * Describes a texture atlas: its width and height, the directory of its image, a maximum line
 * height, and a map from sprite name to that sprite's x, y, w, h rectangle.
 */
package com.uc.falcon.base.model;

import java.util.HashMap;

public class AtlasInfo {

    /**
     * 纹理图的宽
     **/
    public int width;
    /**
     * 纹理图的高
     **/
    public int height;
    /**
     * 纹理图片所在目录
     **/
    public String imgPath;
    public HashMap<String, Sprite> sprites = new HashMap<String, Sprite>();

    /**
     * 图片纹理信息
     **/
    public static class Sprite {
        /**
         * 帧名称
         **/
        public String name;
        public int x;
        public int y;
        public int w;
        public int h;
    }

    public int maxLineHeight;
}
