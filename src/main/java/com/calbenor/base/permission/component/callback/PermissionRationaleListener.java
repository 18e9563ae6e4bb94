/*
 * Declares one callback, onDismiss, taking no arguments and returning nothing.
 */
package com.calbenor.base.permission.component.callback;

public interface PermissionRationaleListener {

    void onDismiss();
}
