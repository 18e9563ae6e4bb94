/*
 * Decides whether to show an app-update dialog, and opens the app's Google Play page when the user
 * accepts. checkUpdate either fetches update info from the settings endpoint or reuses the type,
 * title and content already persisted through SpUtil. It fetches only when
 * TimeUtils.isOlderThanDay accepts the stored request time. After a fetch that stores a non-zero
 * type, the same display check runs through a callback. shouldShowUpdate reads the stored values
 * and shows an optional dialog for type 1 on automatic checks, or a forced dialog for type 2 on
 * manual checks. Clearing the stored values sets the type back to 0, so no dialog appears until a
 * later fetch stores new data.
 */
package com.calbenor.android.manager.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calbenor.base.app.AppSettings;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.widget.dialog.UpdateDialog;

public class UpdateHelper {

    /**
     * Invoked by requestUpdate only after a non-zero upgrade type and its texts have been stored,
     * so the callback can read the fresh values back from SpUtil.
     */
    interface UpdateCallback {
        void onUpgradeRequired();
    }

    static void clearUpdateState(){
        clearUpdatePrefs();
    }

    static void redirectToStore(Activity activity){
        openPlayStore(activity);
    }


    /**
     * The left button closes the activity only when the dialog is forced; a non-forced dialog is
     * simply dismissed.
     */
    private static void showUpdateDialog(final Activity activity, final boolean forced, String content, String title) {
        UpdateDialog.create(activity).setClickListener(new UpdateDialog.ClickListener() {
            @Override
            public void onLeftClick() {
                if (forced) {
                    activity.finish();
                }
            }

            @Override
            public void onRightClick() {
                // Zeroing the request time and clearing the stored info before opening the store
                // means the old values cannot show the dialog again, and the next checkUpdate
                // starts a new fetch decision.
                SpUtil.putLong("key_request_update_time", 0);
                clearUpdateState();
                redirectToStore(activity);
            }
        }).setTitle(title)
                .setForced(forced)
                .setContent(content)
                .show();
    }

    private static void requestUpdate(final UpdateCallback callback) {
        String url = "/gateway/settings/v1/signin";
        HttpClient.requestCommonAsync(UrlConfig.buildUrl(url), null, new ResponseCallback<UpdateResponse>() {
            @Override
            public void onSuccess(UpdateResponse response) {
                // Only status 0 is acted on; other statuses and network errors leave the stored
                // values and request time untouched. The request time is recorded before
                // branching, so both the no-upgrade and upgrade replies count as a completed
                // fetch.
                if (response.status == 0) {
                    UpdateInfo result = response.data;
                    final int isUpgrade = result.isUpgrade;
                    SpUtil.putLong("key_request_update_time", System.currentTimeMillis());

                    if (result.isUpgrade == 0) {
                        clearUpdateState();
                    } else {
                        SpUtil.putString("key_update_content", result.content);
                        SpUtil.putString("key_update_title", result.title);
                        SpUtil.putInt("key_update_type", isUpgrade);
                        callback.onUpgradeRequired();
                    }


                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("vmate_update", "onResponse: Fail" + e.getMessage());
            }
        });
    }

    private static void openPlayStore(Activity activity) {
        String packageName = AppSettings.getPackageName();
        try {
            // If no activity can handle the link, the ActivityNotFoundException is caught and only
            // printed, so the click has no visible effect.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an optional dialog was shown right away from stored values. When a
     * fetch is started it returns false, and any dialog appears later from the callback, whose
     * boolean result is dropped. The final copies exist so the lambda can capture them.
     */
    public static boolean checkUpdate(Activity activity, boolean manualRequest) {
        boolean shouldShowUpdate = true;
        final Activity activityCopy = activity;
        final boolean forceCopy = manualRequest;
        boolean needRequest = TimeUtils.isOlderThanDay(SpUtil.getLong("key_request_update_time"));
        if (needRequest) {
            shouldShowUpdate = false;
            requestUpdate(() -> shouldShowUpdate(activityCopy, forceCopy));
        } else {
            shouldShowUpdate = shouldShowUpdate(activityCopy, manualRequest);
        }
        return shouldShowUpdate;
    }

    private static boolean shouldShowUpdate(Activity activity, boolean manualRequest) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        int isUpgrade = SpUtil.getInt("key_update_type", 0);
        String content = SpUtil.getString("key_update_content", "");
        String title = SpUtil.getString("key_update_title", "");

        // Example: stored type 1 with content, an automatic check and isNormalUpdate true shows a
        // non-forced dialog and returns true. Type 2 shows a forced dialog only on a manual check,
        // and that path still returns false.
        if (isUpgrade == 0 || TextUtils.isEmpty(content)) {
            return false;
        } else if (isNormalUpdate(isUpgrade, content) && !manualRequest) {
            showUpdateDialog(activity, false, content, title);
            return true;
        } else if (isUpgrade == 2 && manualRequest) { //强制弹升级目前只有manual才有
            showUpdateDialog(activity, true, content, title);
        }
        return false;
    }

    private static void clearUpdatePrefs() {
        SpUtil.putInt("key_update_type", 0);
        SpUtil.putString("key_update_content", "");
        SpUtil.putString("key_update_title", "");
    }

    private static boolean isNormalUpdate(int isUpgrade, String content) {
        // Type 1 also needs key_normal_update_time to pass the same staleness test used for the
        // request time; the content check repeats the caller's.
        return isUpgrade == 1 && TimeUtils.isOlderThanDay(SpUtil.getLong("key_normal_update_time")) && !TextUtils.isEmpty(content);
    }
}
