/*
 * Handles the install-referrer broadcast. It reports the raw referrer, then copies any utm_source
 * value into the sub-channel, then parses the referrer into query parameters that may open the
 * main screen with an action. Receipt and the utm scan report channel_test events through
 * reportChannelTest. Each helper catches its own exceptions, so a failure in the utm scan does not
 * stop the dispatch.
 */
package com.calbenor.android.manager.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.core.manager.dispatch.action.ActionBuilder;
import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.ChannelManager;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.log.Logger;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GPChannelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

            String referParams = intent.getStringExtra("referrer");
            if (CollectionUtils.isEmpty(referParams)) {
                // A missing or empty referrer becomes "unknown", so the reports and later steps
                // always get a non-empty value.
                referParams = "unknown";
            }

            // The raw, undecoded referrer is reported first, with reason broadcast and an empty
            // status, before any parsing that could fail.
            reportChannelTest(referParams, "broadcast", "", "");

            trackUtmSource(referParams);

            dispatchReferrer(context, referParams);
        }
    }

    /**
     * URL-decodes the referrer and parses it as a query string. The map is given to ActionBuilder
     * twice: the first call only tests for a result, and the second also includes the added from
     * and trace keys. A malformed escape makes URLDecoder throw, which is logged and ends the
     * method without navigating.
     */
    private void dispatchReferrer(Context context, String referrer) {
        try {
            Map<String, String> kvMap
                    = StringUtils.parseQuery(URLDecoder.decode(referrer, "UTF-8"));

            if (ActionBuilder.buildFromParams(kvMap) != null) {
                if (AppSettings.isGuideFeedPlay()) {
                    // The cancel is reported only when autoplay was on, but the flag is cleared
                    // either way.
                    WalletAnalytics.reportCancelAutoplay();
                }
                AppSettings.setGuideFeedPlay(false);
                kvMap.put("from", "external");
                kvMap.put("trace", AppSettings.getSessionId());
                NavigationUtils.openMainWithAction(context, ActionBuilder.buildFromParams(kvMap));
            }
        } catch (Exception e) {
            Logger.error(GPChannelReceiver.class.getSimpleName(), e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Splits the decoded referrer on & and each piece on =, keeping the value of the last
     * utm_source key, compared after trimming and lowercasing. For "utm_source=abc&utm_medium=x"
     * the sub-channel becomes abc, and the process event carries abc in its error_msg field.
     */
    private void trackUtmSource(String referrer) {
        try {
            String refer = URLDecoder.decode(referrer, "UTF-8");
            String[] elems = refer.split("&");

            String utmSource = "";
            if (elems.length > 0) {
                for (String elem: elems) {
                    String[] kv = elem.split("=");
                    // A piece with no value or a second = is skipped, so "utm_source=" or
                    // "utm_source=a=b" leaves utmSource empty.
                    if (kv.length == 2) {
                        if ("utm_source".equals(kv[0].trim().toLowerCase())) {
                            utmSource = kv[1];
                        }
                    }
                }
                if (!TextUtils.isEmpty(utmSource)) {
                    ChannelManager.setSubChannel(utmSource);
                    reportChannelTest(referrer, "process", "", utmSource);
                }
            } else {
                // Reached only when split returns no pieces, as for "&&". An empty string still
                // yields one piece.
                reportChannelTest(referrer, "process", "fail", "refer empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportChannelTest(referrer, "process", "fail", e.toString());
        }
    }

    private void reportChannelTest(String mediaSource, String process, String status, String errMsg) {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("media_source", mediaSource);
        parameter.put("error_msg", errMsg);

        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setType("channel_test");
        taskEvent.setPage("channel_test");
        taskEvent.setReason(process);
        taskEvent.setStatus(status);
        taskEvent.setReferPage("channel_test");
        taskEvent.setReferModule("channel_test");
        taskEvent.setReferAction("channel_test");
        taskEvent.setRequestId("");

        taskEvent.addArgs(parameter);
        // time_cell is TimeUtils.elapsedRealtime() minus AppSettings.getLastLaunchTime(), in
        // whatever unit the two share.
        long timeCost = TimeUtils.elapsedRealtime() - AppSettings.getLastLaunchTime();
        taskEvent.addArg("time_cell", String.valueOf(timeCost));

        AnalyticsReporter.reportEvent(taskEvent);
    }
}
