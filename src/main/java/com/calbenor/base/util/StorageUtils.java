/*
 * Low-storage check against the free space FileUtils reports for the data partition.
 */
package com.calbenor.base.util;

public class StorageUtils {
    /**
     * This is 104,857,600 bytes.
     */
    static final long LOW_STORAGE_BYTES = 100L * 1024 * 1024;

    /**
     * True when the data partition has less than 100 MB free.
     */
    public static boolean hasLowStorage() {
        return FileUtils.getAvailableDataSize() < LOW_STORAGE_BYTES;
    }
}
