package com.calbenor.base.permission.component.callback;

/**
 * Outcome of a permission request: granted (also when already held), or denied.
 */
public interface PermissionDialogCallback {

    void onGranted();

    void onDenied();
}
