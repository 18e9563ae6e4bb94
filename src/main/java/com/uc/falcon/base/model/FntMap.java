/*
 * Holds a parsed bitmap-font description: padding, spacing and page size, plus character and page
 * maps keyed by integer.
 */
package com.uc.falcon.base.model;

import java.util.HashMap;

/**
 * A bitmap font description (.fnt): character rectangles and the pages holding them.
 */
public class FntMap {
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int spaceX;
    public int spaceY;
    public int scaleW;
    public int scaleH;
    public HashMap<Integer, Char> chars = new HashMap<>();
    public HashMap<Integer, Page> pages = new HashMap<>();

    /**
     * Char and Page are inner, non-static classes, so creating one needs an enclosing FntMap, as
     * in map.new Char().
     */
    public class Char {
        public int id;
        public int x;
        public int y;
        public int width;
        public int height;
        public int xoffset;
        public int yoffset;
        public int xadvance;
        public int page;
        public int chnl;
    }

    public class Page {
        public int id;
        public String file;
    }
}
