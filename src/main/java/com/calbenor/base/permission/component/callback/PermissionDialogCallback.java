package com.calbenor.base.permission.component.callback;

/**
 * Two choices offered by a permission dialog: cancel, or open settings.
 */
public interface PermissionDialogCallback {

    void onCancel();

    void onOpenSettings();
}
