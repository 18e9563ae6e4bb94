/*
 * Sends the user to the app's permission settings and then re-checks the given permissions with
 * PermissionHelper.hasPermissions. On MIUI this is its own permission editor, and elsewhere the
 * standard application details screen. The outcome reaches SettingsResultCallback as one flag,
 * true only if every listed permission is now granted.
 */
package com.calbenor.base.permission.component;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.calbenor.base.app.AppSettings;
import com.calbenor.base.lifecycle.ActivityResult;
import com.calbenor.base.util.AndroidUtil;

public class PermissionSettingsLauncher {
    public interface SettingsResultCallback {

        void onResult(boolean succ);
    }

    /**
     * Open settings to allow the user to grant permissions
     */
    public static void requestViaSettings(FragmentActivity activity, SettingsResultCallback callback,
                                          String... permissions) {
        Intent intent;
        if (AndroidUtil.isMiui()) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", activity.getPackageName());
        } else {
            Uri packageURI = Uri.parse("package:" + AppSettings.getPackageName());
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        }
        // Both result paths run the same re-check, so the settings screen's result code and
        // returned intent never change the reported value.
        ActivityResult.start(activity, intent, new ActivityResult.ResultCallback() {
            @Override
            public void onSuccess(Intent intent) {
                boolean granted = PermissionHelper.hasPermissions(activity, permissions);
                // A null callback is allowed; the permission check still runs first.
                if (null != callback) {
                    callback.onResult(granted);
                }
            }

            @Override
            public void onResult(int resultCode, Intent intent) {
                boolean granted = PermissionHelper.hasPermissions(activity, permissions);
                if (null != callback) {
                    callback.onResult(granted);
                }
            }
        });
    }
}
