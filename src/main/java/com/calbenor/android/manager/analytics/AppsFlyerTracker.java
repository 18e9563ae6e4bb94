/*
 * Receives AppsFlyer callbacks through interface h and reports Google advertising-ID data. Of the
 * four callbacks, only the a(Map) overload does anything: it turns the conversion map into an "af"
 * analytics event. reportGoogleAdId runs on LogSender. It fetches the advertising ID, stores an
 * encrypted copy and the utdid in AppSettings, passes "utdid|gaid" to com.appsflyer.j.c().a, and
 * reports a "gpad" event.
 */
package com.calbenor.android.manager.analytics;

import com.appsflyer.h;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.analytics.manager.LogSender;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.network.AesCipher;

import java.io.IOException;
import java.util.Map;

public class AppsFlyerTracker implements h {

    @Override
    public void a(String msg) {

    }

    @Override
    public void a(Map<String, String> conversionDataMap) {
        trackAppsFlyerEvent(conversionDataMap);
    }

    @Override
    public void b(String msg) {

    }

    @Override
    public void b(Map<String, String> conversionDataMap) {

    }

    private void trackAppsFlyerEvent(Map<String, String> conversionDataMap) {
        TaskEvent event = new TaskEvent();
        event.setAction("af");
        event.addArg("category", "af");
        // Copies every conversion entry onto the event after the fixed category arg.
        event.addArgs(conversionDataMap);
        // Elapsed time since the last launch. For example, elapsedRealtime 50000 minus last launch
        // 20000 sends "30000".
        event.addArg("time_cell", String.valueOf(TimeUtils.elapsedRealtime() - AppSettings.getLastLaunchTime()));
        AnalyticsReporter.reportEvent(event);
    }

    public static void reportGoogleAdId() {
        // getAdvertisingIdInfo blocks and cannot be called on the main thread, so the work is
        // posted to LogSender.
        LogSender.getInstance().post(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getAppContext());
                String gaid = adInfo.getId();

                String utdid = AppSettings.getUtdid();
                // The advertising ID is stored only in its AesCipher-encrypted form.
                AppSettings.setPushRegistrationId(AesCipher.encrypt(gaid));
                AppSettings.setBuildTag(utdid);
                // Joins the two IDs with "|". For example, utdid "u1" and gaid "g1" give "u1|g1".
                String gcmSecretKey = utdid + "|" + gaid;
                com.appsflyer.j.c().a(gcmSecretKey);

                TaskEvent taskEvent = new TaskEvent();
                taskEvent.setAction("gpad");
                taskEvent.addArg("gaid", gaid);
                AnalyticsReporter.reportEvent(taskEvent);

            } catch (IOException ioe) {
                // Each failure only prints a stack trace. When getAdvertisingIdInfo throws, no
                // settings are written and no "gpad" event is reported.
                ioe.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException nae) {
                nae.printStackTrace();
            } catch (GooglePlayServicesRepairableException rae) {
                rae.printStackTrace();
            }
        });
    }
}
