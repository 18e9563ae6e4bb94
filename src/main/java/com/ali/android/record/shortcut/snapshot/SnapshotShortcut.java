/*
 * Offers the user a home-screen shortcut that opens the snapshot home. showShortcut shows a dialog
 * whose callback installs the shortcut, by the legacy launcher broadcast before API 26 and by
 * ShortcutManager pinning from API 26 on. createSnapshotShortcutOnce gates the first automatic
 * offer on a shared-preferences flag and logs a show event through the analytics reporter.
 */
package com.ali.android.record.shortcut.snapshot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.ali.android.record.controller.capture.ui.helper.ShootDialogs;
import com.ali.android.record.shortcut.ShortcutIntents;
import com.calbenor.base.R;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.util.SpUtil;

import java.util.List;

public class SnapshotShortcut {
    private static final String PRE_KEY_SHOW = "pre_key_snapshot_shortcut_show";

    public static void createSnapshotShortcutOnce(Context context) {
        // The flag is written right after the dialog is shown, not after a shortcut is added, so
        // dismissing the dialog still stops later automatic offers.
        boolean show = SpUtil.getBoolean(PRE_KEY_SHOW, false);
        if (!show) {
            showShortcut(context, true);
            logShortcutShow("rec_edit_snapshot");
            SpUtil.putBoolean(PRE_KEY_SHOW, true);
        }
    }

    public static void showShortcut(Context context, boolean force) {
        ShootDialogs.showSnapshotShortcutDialog(context, force, () -> {
                    if (Build.VERSION.SDK_INT < 26) {
                        installLegacyShortcut(context);
                    } else {
                        requestPinnedShortcut(context);
                    }
                }
        );
    }

    /**
     * Pre-API-26 path: a broadcast asks the launcher to add a shortcut with the localized title,
     * the mipmap icon and the intent for the snapshot home.
     */
    private static void installLegacyShortcut(Context context) {
        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        String shortcutTitle = context.getString(R.string.record_snapshot_title);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutTitle);

        // With duplicate set to false, launchers that honor this extra skip adding a second copy.
        installIntent.putExtra("duplicate", false);

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context,
                R.mipmap.ic_snapshot_shortcut);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        Intent shortcutIntent = ShortcutIntents.createIntent("snapshot_home");
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        context.sendBroadcast(installIntent);
    }

    /**
     * API 26 and later path; a null ShortcutManager means nothing is requested.
     */
    private static void requestPinnedShortcut(Context context) {
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        if (shortcutManager != null) {
            List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
            // The pin is requested only when the app has no pinned shortcuts at all, so any
            // existing pinned shortcut of this app, even a different one, stops it.
            if (pinnedShortcuts.size() <= 0) {
                String shortcutTitle = context.getString(R.string.record_snapshot_title);
                Intent shortcutIntent = ShortcutIntents.createIntent("snapshot_home");
                // The localized title doubles as the shortcut id, so the id changes with the
                // current language.
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, shortcutTitle)
                        .setShortLabel(shortcutTitle)
                        .setIcon(Icon.createWithResource(context, R.mipmap.ic_snapshot_shortcut))
                        .setIntent(shortcutIntent)
                        .setLongLabel(shortcutTitle) // 设置向用户显示的长描述。 这是可选的。
                        .build();
                // requestPinShortcut only asks the launcher; with a null callback the app is never
                // told whether the user accepted.
                shortcutManager.requestPinShortcut(shortcut, null); // 创建一次后 不再重复创建
            }
        }
    }

    /**
     * Reports a show event for the given page, with module and all three refer fields fixed to
     * snapshot.
     */
    public static void logShortcutShow(String page) {
        TaskEvent event = new TaskEvent();
        event.setPage(page);
        event.setModule("snapshot");
        event.addArg("status", "show");
        event.setReferPage("snapshot");
        event.setReferAction("snapshot");
        event.setReferModule("snapshot");
        AnalyticsReporter.reportEvent(event);
    }

    public interface Callback {
        void run();
    }
}
