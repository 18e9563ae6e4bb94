/*
 * In debug mode only, reads the main-thread Handler from android.app.ActivityThread by reflection.
 * It then replaces that Handler's mCallback with a HandlerLaunchCallback wrapping the same
 * Handler, so launch messages go through the timing code. Reflection failures are printed and
 * otherwise ignored.
 */
package com.calbenor.base.analytics.performance;

import android.os.Handler;

import com.calbenor.base.app.AppContext;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LaunchHookInstaller {

    public static void installLaunchHook() {
        // isDebug reflects the stored flag only after AppContext.loadDebugSettings or setDebug has
        // run.
        if (!AppContext.isDebug()) {
            return;
        }

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method m = activityThread.getDeclaredMethod("currentActivityThread");
            m.setAccessible(true);
            Object currentActivityThread = m.invoke(null);
            Field mHField = activityThread.getDeclaredField("mH");
            mHField.setAccessible(true);
            Handler mH = (Handler)mHField.get(currentActivityThread);
            Field mCallbackField = Handler.class.getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);
            // Any callback already set on the Handler is overwritten rather than chained.
            mCallbackField.set(mH, new HandlerLaunchCallback(mH));
        } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | ClassNotFoundException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
