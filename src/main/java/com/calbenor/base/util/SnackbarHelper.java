/*
 * Shows a long Snackbar with one action on an activity's content view.
 */
package com.calbenor.base.util;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarHelper {

    /**
     * Shows the message over the activity's content with one action button; nothing without an
     * activity.
     */
    public static void showSnackbar(Activity activity, int messageRes, int actionRes, View.OnClickListener listener) {
        // A finishing activity is skipped as well, so no Snackbar is attached to a closing window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Snackbar.make(activity.findViewById(android.R.id.content), messageRes, Snackbar.LENGTH_LONG)
                .setAction(actionRes, listener)
                .show();
    }
}
