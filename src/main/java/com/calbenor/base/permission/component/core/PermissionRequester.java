package com.calbenor.base.permission.component.core;

import android.support.v4.app.FragmentActivity;

import com.calbenor.base.permission.result.PermissionResult;

import java.util.ArrayList;

/**
 * Chooses how a request is shown: through a fragment attached to the caller, or through a separate
 * activity.
 */
public class PermissionRequester {
        public interface PermissionResultHandler {
            /**
             * Return true to let PermissionActivity finish, or false to show its settings dialog.
             * PermissionFragment ignores the value.
             */
            boolean handleResults(ArrayList<PermissionResult> results);
        }

        /**
         * Request permissions via a transparent Fragment
         * @param target  the activity which calls the APIs
         * @param callback  the callback for permissions
         * @param permissions permissions
         */
        public static void requestWithFragment(FragmentActivity target, PermissionResultHandler callback,
                                        String... permissions) {
            PermissionFragment fragment = PermissionFragment.obtain(target);
            // When the activity is null or destroyed, nothing is requested and the callback never
            // runs.
            if(null != fragment){
                fragment.requestPermissions(callback, permissions);
            }
        }

        /**
         * Request permissions via a transparent Activity
         * @param callback  the callback for permissions
         * @param permissions permissions
         */
        public static void requestWithActivity(PermissionResultHandler callback, String... permissions) {
            PermissionActivity.request(callback, permissions);
        }

    }
