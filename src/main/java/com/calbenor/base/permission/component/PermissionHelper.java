package com.calbenor.base.permission.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.calbenor.base.app.AppSettings;
import com.calbenor.base.permission.component.callback.PermissionResultListener;
import com.calbenor.base.permission.component.core.PermissionRequester;
import com.calbenor.base.permission.result.PermissionResult;
import com.calbenor.base.util.AndroidUtil;

import java.util.ArrayList;

/**
 * Static entry points for checking permissions, requesting them, sorting the results and opening
 * the app's permission settings.
 */
public class PermissionHelper {
    /**
     * Check if all specified permissions have been granted
     *
     * @param context     {@link Context}
     * @param permissions permissions
     * @return true if all permissions have been granted, false otherwise
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean has = true;
        // An empty permission list returns true. The loop stops at the first permission not
        // granted.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                has = false;
                break;
            }
        }
        return has;
    }

    /**
     * This API will delegate the grantings to a transparent Fragment
     *
     * @param target   the activity that calls the APIs
     * @param callback the callback
     * @param p        permissions
     */
    public static void requestPermissions(FragmentActivity target, PermissionResultListener callback, String... p) {
        // The fragment path ignores this return value. Only PermissionActivity acts on it.
        PermissionRequester.requestWithFragment(target, results -> {
            return dispatchResults(target, results, callback);
        }, p);
    }

    /**
     * This API will delegate the grantings to a transparent Activity
     *
     * @param target   the activity that calls the APIs
     * @param callback the callback
     * @param p        permissions
     */
    public static void requestPermissions(Activity target, PermissionResultListener callback, String... p) {
        // Here the return value matters: false makes PermissionActivity show its deny dialog
        // instead of finishing.
        PermissionRequester.requestWithActivity(results -> {
            return dispatchResults(target, results, callback);
        }, p);
    }

    /**
     * Open settings
     */
    public static void openPermissionSettings(Context context) {
        // When isMiui() is true, the editor intent takes the package name as an extra. Otherwise
        // the standard app details screen is opened by package URI.
        if (AndroidUtil.isMiui()) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } else {
            Uri packageURI = Uri.parse("package:" + AppSettings.getPackageName());
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI));
        }
    }

    /**
     * Check whether the permission may still be requested with the system dialog
     * @return true if the permission was denied but can still be requested again. Otherwise return false.
     */
    private static boolean shouldShowRationale(Activity context, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
    }

    /**
     * Dispatch results
     *
     * @param results  permission results
     * @param callback permision callback
     * @return whether no permission has been permanently denied
     */
    private static boolean dispatchResults(Activity target, ArrayList<PermissionResult> results,
                                           PermissionResultListener callback) {
        // Stays true when callback is null, so a missing listener never triggers the deny dialog.
        boolean succ = true;
        if (null != callback) {
            ArrayList<String> granted = new ArrayList<>();
            ArrayList<String> denied = new ArrayList<>();
            ArrayList<String> permanentlyDenied = new ArrayList<>();
            for (PermissionResult r : results) {
                if (r.grantResult != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, a false rationale means the system dialog will not be shown
                    // again, so the permission counts as permanently denied.
                    if (shouldShowRationale(target,r.permission)) {
                        denied.add(r.permission);
                    } else {
                        permanentlyDenied.add(r.permission);
                    }
                } else {
                    granted.add(r.permission);
                }
            }
            // Callbacks fire in the order granted, permanently denied, denied, and only for groups
            // that are not empty.
            if (granted.size() > 0) {
                callback.onGranted(granted);
            }
            if (permanentlyDenied.size() > 0) {
                callback.onPermanentlyDenied(permanentlyDenied);
            }
            if (denied.size() > 0) {
                callback.onDenied(denied);
            }
            succ = permanentlyDenied.size() == 0;
        }
        return succ;
    }
}
