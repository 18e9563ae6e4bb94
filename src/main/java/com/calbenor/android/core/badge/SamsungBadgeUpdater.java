/*
 * Writes the badge for two launcher packages in one of two ways chosen by API level: from API 21 a
 * BADGE_COUNT_UPDATE broadcast, sent only if some receiver is registered for it, and below that an
 * update of this package's row in a badge content provider. initialize must run first, because it
 * sets componentName, without which every write fails; it also loads the current count and, below
 * API 21, inserts a zero row if none exists. badgeCount mirrors the last count written
 * successfully.
 */
package com.calbenor.android.core.badge;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.List;

/**
 * 处理三星手机需要的特殊过程
 */
public class SamsungBadgeUpdater implements BadgeUpdater {

    private Context context = null;
    /**
     * Stays null when the app has no launch intent, which makes writeBadgeCount return false.
     */
    private ComponentName componentName = null;
    private int badgeCount = 0;

    SamsungBadgeUpdater(Context context) {
        this.context = context;
    }

    @Override
    public void initialize() {
        // Retrieve current intent & componentName
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            componentName = launchIntent.getComponent();
            Uri mUri = Uri.parse("content://com.sec.badge/apps");
            ContentResolver mResolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = mResolver.query(mUri,
                        new String[]{"_id", "package", "class", "badgecount"},
                        "package=?",
                        new String[]{componentName.getPackageName()},
                        null);
                if (cursor != null) {
                    // Placing the cursor before the first row lets moveToNext read the first
                    // match, if any.
                    cursor.moveToPosition(-1);
                    if (cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndex("badgecount");
                        badgeCount = cursor.getInt(columnIndex);
                    } else {
                        badgeCount = 0;
                        // The insert is limited to the provider path, so later updates below API
                        // 21 have a row to change.
                        if (Build.VERSION.SDK_INT < 21) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("package", componentName.getPackageName());
                            contentValues.put("class", componentName.getClassName());
                            contentValues.put("badgecount", Integer.valueOf(badgeCount));
                            mResolver.insert(mUri, contentValues);
                        }
                    }
                }
            } catch (Throwable e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean setBadgeCount(int count) {
        // Negative counts are refused before any write, and badgeCount changes only when the write
        // succeeds.
        if (count >= 0 && writeBadgeCount(count)) {
            badgeCount = count;
            return true;
        }
        return false;
    }

    @Override
    public boolean reset() {
        if (setBadgeCount(0)) {
            badgeCount = 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean matchesLauncher(HashMap<String, Object> hashMap) {
        // The launcher package is trimmed once and compared, ignoring case, with both accepted
        // package constants.
        String launcher = ((String) hashMap.get("launcher")).trim();
        return launcher.equalsIgnoreCase(BadgeUpdaterFactory.LAUNCHER_PACKAGE_SAMSUMG_HOME) ||
                launcher.equalsIgnoreCase(BadgeUpdaterFactory.LAUNCHER_PACKAGE_SAMSUMG_EYOU_HOME);
    }

    private boolean writeBadgeCount(int count) {
        boolean result = false;
        if (componentName != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                badgeIntent.putExtra("badge_count", count);
                badgeIntent.putExtra("badge_count_package_name", componentName.getPackageName());
                badgeIntent.putExtra("badge_count_class_name", componentName.getClassName());
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryBroadcastReceivers(badgeIntent, 0);
                // Broadcasting only when a receiver exists lets the method report false when no
                // installed receiver listens for the intent.
                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                    context.sendBroadcast(badgeIntent);
                    result = true;
                }
            } else {
                ContentResolver mResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("badgecount", count);
                String p_strCurPackageName = componentName.getPackageName();
                try {
                    mResolver.update(Uri.parse("content://com.sec.badge/apps"), contentValues, "package=?", new String[]{p_strCurPackageName});
                    // Success here means only that the update did not throw; a package with no row
                    // still counts as written.
                    result = true;
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }
}
