/*
 * Reports whether this app may post notifications, choosing the check by platform version. From
 * KitKat up to, but not including, N it calls the app ops check through reflection. From N on it
 * asks NotificationManagerCompat. Below KitKat, or when one of the caught reflection exceptions is
 * thrown, it answers true.
 */
package com.calbenor.android.core.push.internal.util;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermissionChecker {

    /**
     * The lint suppression covers the newer APIs used, which run only inside the version checks.
     */
    @SuppressLint("NewApi")
    public static boolean areNotificationsEnabled(Context context) {
        try {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)) {
                AppOpsManager appOpsManager = (AppOpsManager) context
                        .getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo applicationInfo = context
                        .getApplicationInfo();

                String pkg = context.getApplicationContext()
                        .getPackageName();
                int uid = applicationInfo.uid;
                // The app ops check is hidden API on these versions, so it is reached by reflection
                Class appOpsClazz = Class.forName(AppOpsManager.class.getName());

                // Looked up with the argument types op code, uid and package name, matching the
                // invoke call below.
                Method checkOpNoThrowMethod = appOpsClazz.getMethod(
                        "checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClazz
                        .getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the argument to get is ignored, and the value unboxes to
                // the op code.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // invoke returns an Object that is unboxed to int. Any mode other than
                // MODE_ALLOWED gives false.
                return ((int) checkOpNoThrowMethod.invoke(appOpsManager,
                        value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reached below KitKat and after any caught exception, so a failed check counts as
        // enabled.
        return true;
    }

}
