/*
 * Converts between List<Long> and long[]. Both methods return null, not an empty result, for null
 * or empty input, and keep element order.
 */
package com.ali.android.record.utils;

import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class LongArrayUtils {

    public static long[] toLongArray(List<Long> longs) {
        long[] result = null;
        if (!CollectionUtils.isEmpty(longs)) {
            result = new long[longs.size()];
            for (int i = 0; i < longs.size(); i++) {
                // Each element is unboxed here, so a null element in the list throws a
                // NullPointerException.
                result[i] = longs.get(i);
            }
        }
        return result;
    }

    public static List<Long> toLongList(long[] srcIds) {
        List<Long> longs = null;
        if (!CollectionUtils.isEmpty(srcIds)) {
            longs = new ArrayList<>();
            for (long srcId : srcIds) {
                longs.add(srcId);
            }
        }
        return longs;
    }
}
