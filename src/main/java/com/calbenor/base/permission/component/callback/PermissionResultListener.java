package com.calbenor.base.permission.component.callback;

import java.util.ArrayList;

/**
 * When called from PermissionHelper, each method receives a non-empty list, because empty groups
 * are skipped there.
 */
public interface PermissionResultListener {
        /**
         *  granted permissions callback
         */
        void onGranted(ArrayList<String> permissions);

        /**
         * denied permission callback
         */
        void onDenied(ArrayList<String> permissions);

        /**
         * Permission has been denied and can not request additional permissions
         */
        void onPermanentlyDenied(ArrayList<String> permissions);
}
