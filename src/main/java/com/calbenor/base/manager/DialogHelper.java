/*
 * Two dialog shortcuts built on the shared services: a blocking spinner and a nickname prompt for
 * guests.
 */
package com.calbenor.base.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.calbenor.base.R;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.widget.dialog.NickNameDialog;

public class DialogHelper {

    /**
     * Shows a spinner over the screen until the returned dialog is dismissed.
     */
    public static Dialog showLoading(Context context, boolean cancelable, DialogInterface.OnDismissListener listener) {
        Dialog dialog = new Dialog(context, R.style.DialogTransparent);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(cancelable);
        // Only the back key can close it, and only when cancelable is true. The listener runs on
        // every dismiss, whether it comes from a cancel or from the caller.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * A guest is asked for a nickname; returns whether the dialog was shown.
     */
    public static boolean showGuestLoginTip(Activity activity) {
        // The checks run in order, so a null or finishing activity never reaches the registry.
        // getUserManager throws if IUserManager was not registered.
        if (activity == null || activity.isFinishing() || !ServiceRegistry.getUserManager().isGuest()) {
            return false;
        }
        new NickNameDialog(activity).show();
        return true;
    }
}
