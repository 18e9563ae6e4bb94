/*
 * Builds and sends analytics events for diamond recharge: page-view pairs, recharge window and
 * amount clicks, overall success or failure, and a per-purchase detail tracker. Each static method
 * builds one event and hands it to AnalyticsReporter right away. RechargeDetailTracker instead
 * keeps the recharge id, the order id and the pay result, so every later step event carries
 * whatever is known so far.
 */
package com.calbenor.android.ui.ugc.reward.util;

import com.google.gson.Gson;
import com.calbenor.android.pay.data.PayResult;
import com.calbenor.android.pay.data.PurchasesResult;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class RechargeAnalytics {

    /**
     * A page's view and click events share the page name and differ only in the reporter call:
     * reportPageView here, report in the click variant.
     */
    public static void trackDiamondPageView() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("Diamond");
        AnalyticsReporter.reportPageView(event);
    }

    public static void trackDiamondPageClick() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("Diamond");
        AnalyticsReporter.report(event);
    }

    public static void trackDiamondRechargePageView() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("diamond_recharge");
        AnalyticsReporter.reportPageView(event);
    }

    public static void trackDiamondRechargePageClick() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("diamond_recharge");
        AnalyticsReporter.report(event);
    }

    /**
     * This sends the same module and action as trackRechargeAmountSelected; the only difference is
     * that it has no recharge_num arg.
     */
    public static void trackRechargeWindowShow() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("content");
        event.setActionAndRecord("recharge");
        AnalyticsReporter.reportTask(event);
    }

    public static void trackRechargeAmountSelected(int amount) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("content");
        event.setActionAndRecord("recharge");
        event.addArg("recharge_num", String.valueOf(amount));
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Success and failure both use the "recharge" type and are told apart by status; failure adds
     * the reason text and the error code.
     */
    public static void trackRechargeSuccess(String id, int amount) {
        TaskEvent event = new TaskEvent();
        event.setType("recharge");
        event.setStatus("suc");
        event.addArg("recharge_id", id);
        event.addArg("recharge_num", String.valueOf(amount));
        AnalyticsReporter.reportEvent(event);
    }

    public static void trackRechargeFailure(String id, int errorCode, int amount, String msg) {
        TaskEvent event = new TaskEvent();
        event.setStatus("fail");
        event.setType("recharge");
        event.addArg("recharge_id", id);
        event.addArg("recharge_num", String.valueOf(amount));
        event.addArg("reason", msg);
        event.addArg("error_code", String.valueOf(errorCode));
        AnalyticsReporter.reportEvent(event);
    }

    /**
     * Tracks one purchase flow under a single recharge id. trackOrderIdSuccess and
     * trackGoogleBuySuccess save their values, so events sent after them include order_id and
     * pay_result, while earlier events carry an empty order id.
     */
    public static class RechargeDetailTracker {

        private final String rechargeId;
        /**
         * Stays null until trackOrderIdSuccess runs; buildParams then sends "" in its place.
         */
        private String orderId;
        /**
         * Stays null until trackGoogleBuySuccess runs.
         */
        private PayResult payResult;

        public RechargeDetailTracker(String rechargeId) {
            this.rechargeId = rechargeId;
        }

        public void trackStartCheck() {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("start_check");
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackCheckListSuccess(PurchasesResult response) {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("check_list");
            event.setStatus("suc");
            // The whole purchases result is serialized with Gson into one string arg.
            event.addArg("unconsumed_skus", new Gson().toJson(response));
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackCheckListFailure(int errCode) {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("check_list");
            event.setStatus("fail");
            event.addArg("error_code", String.valueOf(errCode));
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackStartBuy() {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("start_buy");
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);

        }

        public void trackOrderIdSuccess(String orderId) {
            this.orderId = orderId;

            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("get_order_id");
            event.setStatus("suc");
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackOrderIdFailure() {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("get_order_id");
            event.setStatus("fail");
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackGoogleBuySuccess(PayResult result) {
            this.payResult = result;

            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("do_google_buy");
            event.setStatus("suc");
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackGoogleBuyFailure(int errorCode) {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("do_google_buy");
            event.setStatus("fail");
            event.addArg("error_code", String.valueOf(errorCode));
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackVerifyTokenSuccess() {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("verify_token");
            event.setStatus("suc");
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackVerifyTokenFailure() {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("verify_token");
            event.setStatus("fail");
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackConsumeSkuSuccess() {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("consume_sku");
            event.setStatus("suc");
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        public void trackConsumeSkuFailure(int errCode) {
            TaskEvent event = new TaskEvent();
            event.setType("recharge_detail");
            event.setAction("consume_sku");
            event.setStatus("fail");
            event.addArg("error_code", String.valueOf(errCode));
            event.addArgs(buildParams());
            AnalyticsReporter.reportEvent(event);
        }

        /**
         * Builds a new map for each event from the current state, for example id=R1, order_id=""
         * and pay_result="null" before any order id or buy result has been recorded.
         */
        private Map<String, String> buildParams() {
            Map<String, String> params = new HashMap<>();
            params.put("id", rechargeId);
            params.put("order_id", CollectionUtils.isEmpty(orderId) ? "" : orderId);
            try {
                // Gson writes a null payResult as the text null; any serialization exception is
                // swallowed, so pay_result is left out and the event is still sent.
                params.put("pay_result", new Gson().toJson(payResult));
            } catch (Exception ignored) {
                // ignore it
            }
            return params;
        }
    }
}
