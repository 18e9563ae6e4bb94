/*
 * Adapts the multi-face sticker filter to a single image. The path, landmark index and offsets are
 * packed into one MaterialItem. That item is passed on as a library holding one entry of one item,
 * and the same object is kept so its scale can be changed later.
 */
package com.uc.falcon.graphics.filter;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.parser.effect.MaterialItem;

import java.util.ArrayList;

/**
 * One sticker drawn on every face, at a landmark and offset.
 */
public class Face2DFilter extends MultiFaceFilter {
    private final MaterialItem item;

    public Face2DFilter(FalconContext context, String path, int pointIndex, int offsetX, int offsetY) {
        // The item has to exist before the private constructor, because super() takes the library
        // built from it.
        this(context, createItem(path, pointIndex, offsetX, offsetY));
    }

    private Face2DFilter(FalconContext context, MaterialItem item) {
        super(context, createLibrary(item));
        this.item = item;
    }

    private static MaterialItem createItem(String path, int pointIndex, int offsetX, int offsetY) {
        MaterialItem item = new MaterialItem();
        item.path = path;
        item.pointIndex = pointIndex;
        item.offsetX = offsetX;
        item.offsetY = offsetY;
        return item;
    }

    private static ArrayList<MaterialItem[]> createLibrary(MaterialItem item) {
        ArrayList<MaterialItem[]> library = new ArrayList<>();
        // One library entry holding a single item.
        library.add(new MaterialItem[]{item});
        return library;
    }

    public Face2DFilter setScale(float scale) {
        // This writes to the same object that was placed in the library, rather than to a separate
        // copy.
        item.scale = scale;
        return this;
    }
}
