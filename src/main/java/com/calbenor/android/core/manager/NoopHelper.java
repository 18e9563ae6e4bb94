/*
 * Provides an init entry point whose body does nothing.
 */
package com.calbenor.android.core.manager;

public class NoopHelper {
    public static void init() {
    }
}
