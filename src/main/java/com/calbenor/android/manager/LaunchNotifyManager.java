/*
 * Shows a one-button notice dialog when a red-point status asks for it. showLaunchNotify checks
 * the show flag, then posts work to HandlerScheduler that parses the status's extra JSON into a
 * LaunchNotifyBean. The bean is then posted to the main thread, where the synchronized overload
 * checks the activity and the content before building the dialog. The static dialog field holds
 * the one dialog on screen. When that dialog is dismissed, "launch_notify" is consumed in the
 * key-value store and the field is cleared.
 */
package com.calbenor.android.manager;

import android.app.Activity;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.model.bean.LaunchNotifyBean;
import com.calbenor.base.model.redpoint.RedPointStatus;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.thread.HandlerScheduler;
import com.calbenor.base.widget.dialog.CommonDialog;

public class LaunchNotifyManager {

    /**
     * Holds the dialog currently shown. A new show cancels the old one, and dismissal sets this
     * back to null.
     */
    private static CommonDialog dialog;

    private static long lastShowTime = 0;

    static void onNotifyClosed() {
        recordNotifyClosed();
    }

    public static void showLaunchNotify(final Activity activity, RedPointStatus status) {
        // A null status or one with show false does nothing.
        if (status != null && status.isShow()) {
            showDialog(activity, status);
        }
    }

    private static void showDialog(final Activity activity, RedPointStatus status) {
        HandlerScheduler.getInstance().post(() -> {
            final String json = status.getExtra();
            // Null or empty extra skips parsing and shows nothing.
            if (!CollectionUtils.isEmpty(json)) {
                try {
                    logNotify(json);
                    // Bad JSON throws here and is swallowed by the catch below, so a malformed
                    // payload just means no dialog.
                    LaunchNotifyBean responseBean = JSON.parseObject(json, LaunchNotifyBean.class);
                    if (responseBean != null) {
                        // Building and showing the dialog is posted to the main thread rather than
                        // done inside the HandlerScheduler task.
                        AppContext.postToMain(() -> {
                            showDialog(activity, responseBean);
                        });
                    }
                } catch (Throwable t) {
                    // 可能是json解析异常，直接忽略
                }
            }
        });
    }

    /**
     * Synchronized on the class, so two posted shows cannot interleave their cancel, assign and
     * show steps on the shared static field.
     */
    private static synchronized void showDialog(final Activity activity, LaunchNotifyBean responseBean) {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check only
        // isFinishing. Blank content also aborts here.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) || isContentBlank(responseBean)) {
            return;
        }

        // Cancels a dialog still on screen before a new one replaces it, so only one is visible at
        // a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        lastShowTime = System.currentTimeMillis();

        dialog = CommonDialog.create(activity)
                .setContent(responseBean.content)
                .setSingleButton(true)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onSingleButtonClick() {
                    }

                    @Override
                    public void onDismiss(boolean isDismissed) {
                        LaunchNotifyManager.onNotifyClosed();
                        dialog = null;
                    }
                });
        dialog.show();
    }

    private static void recordNotifyClosed() {
        ServiceRegistry.getKeyValueStore().consume("launch_notify");
    }

    /**
     * In debug builds, empty content is replaced with a placeholder, so the dialog still appears
     * and the gap is visible. In other builds, empty content returns true and nothing shows. This
     * mutates the bean passed in.
     */
    private static boolean isContentBlank(LaunchNotifyBean responseBean) {
        if (CollectionUtils.isEmpty(responseBean.content) && AppContext.isDebug()) {
            responseBean.content = ("LaunchNotifyResponse.content = null");
        }
        return CollectionUtils.isEmpty(responseBean.content);
    }

    private static void logNotify(String message) {
        Logger.debug("LaunchNotify", message);
    }
}
