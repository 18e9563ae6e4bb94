/*
 * Adds an observer to a fragment's lifecycle. Any Error thrown while registering is caught and
 * logged, so the caller simply continues without the observer.
 */
package com.ali.android.record.utils;

import android.arch.lifecycle.LifecycleObserver;
import android.support.v4.app.Fragment;

import com.ali.android.record.RecordLogger;

public class FragmentLifecycleUtils {

    public static void addLifecycleObserver(Fragment fragment, LifecycleObserver observer) {
        try {
            fragment.getLifecycle().addObserver(observer);
        } catch (Error error) {
            RecordLogger.log("FragmentLifecycle: class load error");
            return;
        }
        return;
    }
}
