/*
 * Builds analytics events for the wallet and invite screens and hands each one to the shared
 * AnalyticsReporter. Page views are built by buildBaseEvent and sent with reportPageView when
 * shown or report when clicked. Window and pop displays are ShowEvent objects sent with
 * reportDownload, clicks are ClickEvent objects sent with reportTask, and task outcomes are
 * TaskEvent objects sent with reportEvent. Every method is static and builds a fresh event, so no
 * state is shared and the methods can be called in any order.
 */
package com.calbenor.android.wallet.invite;

import android.text.TextUtils;

import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.analytics.event.TaskEvent;

public class WalletAnalytics {

    public static void reportWalletEntryShown() {
        // Shown and clicked page views build identical events. Only the reporter used (reportPageView
        // versus report) tells them apart.
        AnalyticsReporter.reportPageView(buildBaseEvent("wallet", "", ""));
    }

    public static void reportWalletEntryClicked() {
        AnalyticsReporter.report(buildBaseEvent("wallet", "", ""));
    }

    /**
     * The token becomes the "from" argument only when it is non-empty, so a null or "" token
     * reports a page-only event.
     */
    public static void reportInviteActivityShown(String token) {
        AnalyticsReporter.reportPageView(buildBaseEvent("activity_invite", token, ""));
    }

    public static void reportInviteActivityClicked(String token) {
        AnalyticsReporter.report(buildBaseEvent("activity_invite", token, ""));
    }

    public static void reportHotActivityShown() {
        AnalyticsReporter.reportPageView(buildBaseEvent("activity_hot", "", ""));
    }

    public static void reportHotActivityClicked() {
        AnalyticsReporter.report(buildBaseEvent("activity_hot", "", ""));
    }

    /**
     * The module becomes the page name, and each optional value is added as an argument only when
     * TextUtils.isEmpty rejects it, which treats null and "" alike. For example,
     * ("activity_invite", "abc", "") yields page activity_invite with from=abc and no is_empty
     * argument.
     */
    private static PageViewEvent buildBaseEvent(String module, String token, String isEmpty) {
        PageViewEvent event = new PageViewEvent();
        event.setPage(module);
        if (!TextUtils.isEmpty(token)) {
            event.addArg("from", token);
        }
        if (!TextUtils.isEmpty(isEmpty)) {
            event.addArg("is_empty", isEmpty);
        }
        return event;
    }

    /**
     * 展示
     */
    public static void reportInviteAccept(int type) {
        // The int is sent as its decimal string, so type 2 is reported as window_type "2".
        ShowEvent event = new ShowEvent();
        event.setAction("window");
        event.setModule("accept");
        event.addArg("window_type", String.valueOf(type));
        AnalyticsReporter.reportDownload(event);
    }

    public static void reportInviteAcceptSuccess() {
        ShowEvent event = new ShowEvent();
        event.setAction("window");
        event.setModule("accept_suc");
        AnalyticsReporter.reportDownload(event);
    }

    /**
     * Same window/ShowEvent shape as reportInviteAccept; the int reason is stringified into
     * break_reason.
     */
    public static void reportInviteAcceptBreak(int reason) {
        ShowEvent event = new ShowEvent();
        event.setAction("window");
        event.setModule("accept_break");
        event.addArg("break_reason", String.valueOf(reason));
        AnalyticsReporter.reportDownload(event);
    }
    /**
     * 点击
     */

    public static void reportWalletMenuClick() {
        ClickEvent event = new ClickEvent();
        // Click events here set action and module through the AndRecord setters, while ShowEvent
        // uses plain setAction/setModule; keep that pairing when adding a new event of either
        // kind.
        event.setActionAndRecord("wallet");
        event.setModuleAndRecord("menu");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportWalletFloatClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("wallet");
        event.setModuleAndRecord("float");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportInviteBottomClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("invite");
        event.setModuleAndRecord("bottom");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportInviteSeedClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("invite");
        event.setModuleAndRecord("seed");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportDuetAcceptClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("duet");
        event.setModuleAndRecord("accept");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportInviteAcceptClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("invite");
        event.setModuleAndRecord("accept");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportInviteAcceptSuccessClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("invite");
        event.setModuleAndRecord("accept_suc");
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Uses the same break_reason key as reportInviteAcceptBreak, but as a ClickEvent with action
     * "wallet" sent through reportTask, so the two land in different event streams.
     */
    public static void reportWalletAcceptBreak(int point) {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("wallet");
        event.setModuleAndRecord("accept_break");
        event.addArg("break_reason", String.valueOf(point));
        AnalyticsReporter.reportTask(event);
    }

    public static void reportRecordContentClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("record");
        event.setModuleAndRecord("content");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportInviteActivityClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("invite");
        event.setModuleAndRecord("activity");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportHotActivityClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("hot");
        event.setModuleAndRecord("activity");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportContinueAcceptClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("continue");
        event.setModuleAndRecord("accept");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportInviteCenterClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("invite");
        event.setModuleAndRecord("center");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportShopClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("shop");
        event.setModuleAndRecord("shop");
        AnalyticsReporter.reportTask(event);
    }

    public static void reportShowoffTopClick() {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord("showoff");
        event.setModuleAndRecord("top");
        AnalyticsReporter.reportTask(event);
    }

    /**
     * taskEvent
     */
    public static void reportCancelAutoplay() {
        // Fixed type and reason; the clipboard invite path in WalletInviteManager calls this only
        // when guide feed autoplay was on before it is switched off.
        TaskEvent event = new TaskEvent();
        event.setType("cancel_autoplay");
        event.setReason("invite_activity");
        AnalyticsReporter.reportEvent(event);
    }

    /**
     * Reason and status are passed through as given; error_message is added without the emptiness
     * check that buildBaseEvent applies, so the argument is always attached.
     */
    public static void reportShareResult(String reason, String status, String errorMessage) {
        TaskEvent event = new TaskEvent();
        event.setType("share");
        event.setReason(reason);
        event.setStatus(status);
        event.addArg("cate", "invite");
        event.addArg("error_message", errorMessage);
        AnalyticsReporter.reportEvent(event);
    }

    /**
     * Pop events share module "pop" and the action names the popup; the Shown variant is a
     * ShowEvent sent via reportDownload and the matching Click variant a ClickEvent sent via
     * reportTask.
     */
    public static void reportMakeMoneyPopShown() {
        ShowEvent event = new ShowEvent();
        event.setModule("pop");
        event.setAction("make_money");
        AnalyticsReporter.reportDownload(event);
    }

    public static void reportMakeMoneyPopClick() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("pop");
        event.setActionAndRecord("make_money");
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Same pop pattern as make_money, with action "one_more".
     */
    public static void reportOneMorePopShown() {
        ShowEvent event = new ShowEvent();
        event.setModule("pop");
        event.setAction("one_more");
        AnalyticsReporter.reportDownload(event);
    }

    public static void reportOneMorePopClick() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("pop");
        event.setActionAndRecord("one_more");
        AnalyticsReporter.reportTask(event);
    }
}
