/*
 * Gathers package names off the calling thread and sends them through AnalyticsReporter as one
 * comma-joined argument.
 */
package com.calbenor.base.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the packages the user installed (system apps left out) as one "app_list" event.
 */
public class InstalledAppCollector {

    public static void collect() {
        // The whole scan and the report run on the work pool, so collect returns at once.
        WorkThreadPool.execute(() -> {
            List<String> names = new ArrayList<>();
            for (PackageInfo info : AppContext.getAppContext().getPackageManager().getInstalledPackages(0)) {
                // Packages with no applicationInfo are skipped, as are those with the FLAG_SYSTEM
                // bit set. With three user apps a, b and c, the argument reads "a,b,c".
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    names.add(info.packageName);
                }
            }
            TaskEvent event = new TaskEvent();
            event.setType("app_list");
            event.addArg("apps", TextUtils.join(",", names));
            AnalyticsReporter.reportEvent(event);
        });
    }
}
