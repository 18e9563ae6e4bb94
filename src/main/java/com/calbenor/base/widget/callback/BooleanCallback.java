/*
 * Single-method callback that hands one boolean result back to its caller.
 */
package com.calbenor.base.widget.callback;

public interface BooleanCallback {
    void onResult(boolean result);
}
