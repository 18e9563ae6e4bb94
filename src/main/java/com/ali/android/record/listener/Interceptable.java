/*
 * Declares a single boolean query, isActive, for implementers to answer.
 */
package com.ali.android.record.listener;

public interface Interceptable {
    boolean isActive();
}
