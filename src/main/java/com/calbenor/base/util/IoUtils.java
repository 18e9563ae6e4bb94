/*
 * Closes a resource while swallowing any exception and ignoring null; close is only another name
 * for closeQuietly.
 */
package com.calbenor.base.util;

import java.io.Closeable;

public class IoUtils {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
