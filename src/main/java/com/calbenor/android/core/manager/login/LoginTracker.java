/*
 * Builds analytics events for the login flow and sends them through AnalyticsReporter. The
 * platform, guest, email and account click methods all funnel into trackLogin with a type key and
 * a bind flag; guest, email and account always report as a plain login. Privacy and terms taps are
 * sent as ClickEvents through reportTask, while every other method sends a TaskEvent through
 * reportEvent with type "login", an empty request id and a status naming the stage.
 */
package com.calbenor.android.core.manager.login;

import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.TaskEvent;

public class LoginTracker {
    public static void trackFacebookLogin(boolean isBind) {
        trackLogin("facebook", isBind);
    }

    public static void trackGoogleLogin(boolean isBind) {
        trackLogin("google", isBind);
    }

    public static void trackLineLogin(boolean isBind) {
        trackLogin("line", isBind);
    }

    public static void trackTwitterLogin(boolean isBind) {
        trackLogin("twitter", isBind);
    }

    public static void trackInstagramLogin(boolean isBind) {
        trackLogin("instagram", isBind);
    }

    public static void trackGuestLogin() {
        trackLogin("guest", false);
    }

    public static void trackEmailLogin() {
        trackLogin("email", false);
    }

    public static void trackAccountLogin() {
        trackLogin("login", false);
    }


    /**
     * The reason carries the type key and the status records the bind flag; for example,
     * trackGoogleLogin(true) sends reason "google" with status "link", and trackGuestLogin sends
     * reason "guest" with status "login".
     */
    private static void trackLogin(String type, boolean isBind) {
        TaskEvent event = new TaskEvent();
        event.setRequestId("");
        event.setType("login");
        event.setReason(type);
        event.setStatus(isBind ? "link" : "login");
        AnalyticsReporter.reportEvent(event);
    }

    /**
     * Uses a ClickEvent with module "dialog" and sends it through reportTask instead of
     * reportEvent.
     */
    public static void trackPrivacyDialog() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("privacy");
        event.setModuleAndRecord("dialog");
        AnalyticsReporter.reportTask(event);
    }

    public static void trackUseDialog() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("use");
        event.setModuleAndRecord("dialog");
        AnalyticsReporter.reportTask(event);
    }

    /**
     * The status is "connect" when connect is true and "suc" otherwise; page and refer page come
     * from source and preSource.
     */
    public static void trackLoginSuccess(String id, boolean connect, String source, String preSource) {
        TaskEvent event = new TaskEvent();
        event.setRequestId("");
        event.setType("login");
        event.setReason(id);
        event.setStatus(connect ? "connect" : "suc");
        event.setPage(source);
        event.setReferPage(preSource);
        AnalyticsReporter.reportEvent(event);
    }

    /**
     * The status is "unable" when connect is true and "fail" otherwise; the error text travels as
     * the "error_message" argument.
     */
    public static void trackLoginFailure(String id, boolean connect, String errMsg, String source, String preSource) {
        TaskEvent event = new TaskEvent();
        event.setRequestId("");
        event.setType("login");
        event.setReason(id);
        event.setStatus(connect ? "unable" : "fail");
        event.addArg("error_message", errMsg);
        event.setPage(source);
        event.setReferPage(preSource);
        AnalyticsReporter.reportEvent(event);
    }

    /**
     * Sets no reason, only the "open" status; the dialog sends this on every show.
     */
    public static void trackLoginOpen() {
        TaskEvent event = new TaskEvent();
        event.setRequestId("");
        event.setType("login");
        event.setStatus("open");
        AnalyticsReporter.reportEvent(event);
    }

    /**
     * Sent by the dialog only after DialogHelper reports that the guest tip was shown.
     */
    public static void trackGuestNickname() {
        TaskEvent event = new TaskEvent();
        event.setRequestId("");
        event.setType("login");
        event.setReason("guest");
        event.setStatus("nickname");
        AnalyticsReporter.reportEvent(event);
    }


}
