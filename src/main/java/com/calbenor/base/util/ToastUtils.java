/*
 * Shows short toasts with the application context, so no activity is needed; showToastRes resolves
 * the string resource first.
 */
package com.calbenor.base.util;

import android.widget.Toast;

import com.calbenor.base.app.AppContext;

public class ToastUtils {

    public static void showToast(String message) {
        Toast.makeText(AppContext.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(int resId) {
        showToast(AppContext.getAppContext().getString(resId));
    }
}
