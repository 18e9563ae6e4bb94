/*
 * Gathers the device's account types through AccountManager and sends them as one analytics event
 * of type "account_info" with the joined list under acInfo.
 */
package com.calbenor.base.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;

import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.app.AppContext;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reports which kinds of accounts the device holds.
 */
public class AcReportUtils {

    /**
     * The distinct types of the accounts visible to the app, comma separated; "" when none or
     * when they cannot be read.
     */
    public static String getAccountInfo() {
        // LinkedHashSet drops repeats but keeps first-seen order, so types A, B, A join to "A,B".
        Set<String> types = new LinkedHashSet<>();
        try {
            for (Account account : AccountManager.get(AppContext.getAppContext()).getAccounts()) {
                // If reading fails partway, the types collected up to that point are still joined
                // and returned.
                types.add(account.type);
            }
        } catch (Exception ignored) {
        }
        return TextUtils.join(",", types);
    }

    public static void reportAccounts() {
        TaskEvent event = new TaskEvent();
        event.setType("account_info");
        event.addArg("acInfo", getAccountInfo());
        AnalyticsReporter.reportEvent(event);
    }
}
