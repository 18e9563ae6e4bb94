/*
 * Entry point returned by a pipeline; PushSession's execute enqueues its message once.
 */
package com.calbenor.android.core.push;

public interface PushAction {
    void execute();
}
