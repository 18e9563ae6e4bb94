/*
 * Converts dp and sp values to pixels using the application context's display metrics, reports the
 * physical screen size, and switches an activity or dialog window to immersive full-screen mode.
 * Each size getter re-reads the default display into two static fields that both getters share.
 * setFullScreen applies the immersive flags only after detecting a navigation bar, while
 * setDialogFullScreen applies them directly. The immersive helper also installs a listener that
 * re-applies the flags whenever system UI visibility changes.
 */
package com.calbenor.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.calbenor.base.app.AppContext;

import java.lang.reflect.Method;

/**
 * 屏幕工具类。
 */
public class ScreenUtils {

    /**
     * These fields hold the last size read. They stay 0 if the window manager or display was never
     * available, and they keep their old values when a later read finds either one missing.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static int dpToPx(float dp) {
        // The cast truncates rather than rounds: 10 dp at density 1.5 gives 15, and 3 dp at
        // density 1.75 is 5.25, which gives 5.
        return (int) (dp
                * AppContext.getAppContext().getResources().getDisplayMetrics().density);
    }

    public static float spToPx(float sp) {
        // The result is left as an unrounded float, and scaledDensity also reflects the user's
        // font size setting.
        return sp
                * AppContext.getAppContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth() {
        updateScreenSize();
        return screenWidth;
    }

    public static int getScreenHeight() {
        updateScreenSize();
        return screenHeight;
    }

    private static void updateScreenSize() {
        WindowManager wm = (WindowManager) AppContext.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                Point point = new Point();
                // From API 19, getRealSize gives the full display including system decoration
                // areas. The older getSize can exclude some of those areas.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    display.getRealSize(point);
                } else {
                    display.getSize(point);
                }
                // The values follow the current rotation, so width and height swap when the device
                // turns.
                screenHeight = point.y;
                screenWidth = point.x;
            }
        }
    }

    /**
     * 设置Activity开启沉浸式全屏模式
     */
    public static void setFullScreen(Activity activity) {
        // Keeping the screen on is part of full-screen mode here, on top of hiding the status bar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Without a detected navigation bar, only the window full-screen flag is set, and no
        // immersive flags are applied to the decor view.
        if (hasNavigationBar(activity)) {
            enableImmersiveMode(activity.getWindow().getDecorView());
        }
    }

    /**
     * 设置Dialog开启沉浸式全屏模式
     */
    public static void setDialogFullScreen(Dialog dialog) {
        if (dialog.getWindow() != null) {
            View view = dialog.getWindow().getDecorView();
            if (view != null) {
                enableImmersiveMode(view);
            }
        }
    }

    /**
     * 判断Activity是否有导航栏。
     *
     * @param activity 需要检查的Activity
     * @return 是否有导航栏
     */
    private static boolean hasNavigationBar(Activity activity) {
        final Resources resources = activity.getResources();
        // The framework boolean is looked up by name. An id of 0 means it is not defined, which
        // leaves hasNavBar false.
        int id = resources.getIdentifier("config_showNavigationBar",
                "bool",
                "android");

        boolean hasNavBar = false;
        if (id > 0) {
            hasNavBar = resources.getBoolean(id);
        }

        try {
            // SystemProperties is not a public API, so it is reached through reflection; its get
            // method is static, so the receiver passed to invoke is ignored. A value of "1" clears
            // the flag, "0" sets it, and any other value keeps the resource result. A reflection
            // failure is printed, and the resource result is kept.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass,
                    "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasNavBar;
    }

    /**
     * 设置View开启沉浸式全屏模式
     */
    private static void enableImmersiveMode(View view) {
        // From API 19, sticky immersive mode hides both the status and navigation bars. Below API
        // 19, a literal flag value is used instead.
        view.setSystemUiVisibility(Build.VERSION.SDK_INT < 19 ? 8
                : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The flags are re-applied on every visibility change, for example after the bars reappear
        // following user interaction. These flags add the layout flags, so content is laid out as
        // if the bars were hidden. Setting this listener replaces any listener the view already
        // had.
        view.setOnSystemUiVisibilityChangeListener((flags) -> view.setSystemUiVisibility(
                Build.VERSION.SDK_INT >= 19
                        ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE));
    }
}
