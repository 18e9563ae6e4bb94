/*
 * Maps each colour filter to the path of its lookup image and a numeric index from 0 to 13. Both
 * static lookups scan values() linearly by index.
 */
package com.ali.android.record.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.garbeto.media.util.FileUtils;

public enum FilterType {
     /**
     * 原相
     */
    NONE("", 0),

    LIGHT("lookup/light.jpg", 1),

    SOFT("lookup/soft.jpg", 2),

    HONEY("lookup/honey.jpg", 3),

    HOLIDAY("lookup/holiday.jpg", 4),

    /**
     * 活泼
     */

    LIVELY("lookup/lively.jpg", 5),

    /**
     * 城市
     */
    CITY("lookup/city.jpg", 6),


    /**
     * 蓝调
     */

    BLUE("lookup/blue.jpg", 7),

    /**
     * 美味
     */
    DELICACY("lookup/delicacy.jpg", 8),

    /**
     * 复古
     */
    OLDTIME("lookup/oldtime.jpg", 9),

    /**
     * 洛丽塔
     */
    LOLITA("lookup/lolita.jpg", 10),

    /**
     * 经典日系
     */
    JAPAN("lookup/japan.jpg", 11),

    /**
     * 少女滤镜
     */
    GIRL("lookup/girl.jpg", 12),

    /**
     * 灰白
     */
    GREY("lookup/grey.jpg", 13);

    private String mPath;
    private int mIndex;

    FilterType(String filePath, int index) {
        mPath = filePath;
        mIndex = index;
    }

    public String getPath() {
        return mPath;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Returns null for an index that no constant has, e.g. 14 or -1. Index 0 gives NONE.
     */
    public static FilterType getFilter(int index) {
        for (FilterType filterType : FilterType.values()) {
            if (filterType.getIndex() == index) {
                return filterType;
            }
        }
        return null;
    }

    /**
     * 加载对应滤镜的lookup图，NONE或找不到时返回null。
     */
    public static Bitmap getFilterBitmap(Context context, int index) {
        // NONE returns null straight away, without attempting an asset load.
        if (NONE.mIndex == index) {
            return null;
        }
        for (FilterType filterType : FilterType.values()) {
            if (filterType.getIndex() == index) {
                // The image is loaded again on every call; nothing is cached here.
                return FileUtils.loadAssetBitmap(context, filterType.getPath());
            }
        }
        // Reached only for an index outside 1 to 13.
        return null;
    }
}
