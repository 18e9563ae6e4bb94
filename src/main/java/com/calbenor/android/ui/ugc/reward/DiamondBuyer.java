/*
 * Wraps a billing helper for buying diamond packs and runs each purchase as a chain of
 * asynchronous steps that report to one BuyCallback. purchase() asks the gateway for an order id,
 * buys the SKU through billing with that id, has the gateway verify the purchase token, then
 * consumes the purchase. start() instead takes the purchases billing still holds and feeds each
 * one into the verify and consume steps. Each step logs success or failure on a per-flow tracker,
 * and any failure ends the chain with the PeriodState of the step that failed.
 */
package com.calbenor.android.ui.ugc.reward;

import android.app.Activity;
import android.os.SystemClock;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.pay.BillingHelper;
import com.calbenor.android.pay.BillingHelper.PurchaseCallback;
import com.calbenor.android.pay.data.PayResult;
import com.calbenor.android.pay.data.PurchaseData;
import com.calbenor.android.pay.data.PurchasesResult;
import com.calbenor.android.ui.ugc.reward.util.RechargeAnalytics.RechargeDetailTracker;
import com.calbenor.android.ui.ugc.reward.data.GoodDetail;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.net.model.BaseDataApiModel;

public class DiamondBuyer {

    private BillingHelper billing;

    DiamondBuyer(Activity activity) {
        billing = new BillingHelper(activity);
    }

    public void connect(PurchaseCallback<Void> callback) {
        billing.connect(callback);
    }

    public boolean isAvailable() {
        return billing.isConnected();
    }

    public void disconnect() {
        billing.disconnect();
    }

    public BuyFlow createFlow(BuyCallback callback) {
        return new BuyFlow(callback);
    }

    /**
     * Names the step at which a flow failed and is passed to BuyCallback.onFailure. NONE is never
     * passed by this class.
     */
    public enum PeriodState {
        NONE,
        GET_ORDER_ID,
        DO_GOOGLE_BUY,
        VERIFY_TOKEN,
        DO_GOOGLE_CONSUME,
        QUERY_SKU_LIST,
    }

    public class BuyFlow {

        private RechargeDetailTracker tracker;
        private BuyCallback callback;

        private BuyFlow(BuyCallback callback) {
            this.callback = callback;
            // The tracker id joins the utdid value with elapsed realtime, so each flow gets its
            // own id.
            tracker = new RechargeDetailTracker(AppSettings.getUtdid() + "_" + SystemClock.elapsedRealtime());
        }

        public void start() {
            tracker.trackStartCheck();
            billing.queryPurchases(new PurchaseCallback<PurchasesResult>() {
                @Override
                public void onSuccess(PurchasesResult data) {
                    tracker.trackCheckListSuccess(data);
                    // Each held purchase is verified and consumed, with its developer payload used
                    // as the order id. An empty list ends the flow without calling the callback.
                    for (PurchaseData purchaseData : data.getPurchaseDataList()) {
                        verifyPurchase(purchaseData.getDeveloperPayload(), purchaseData);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    tracker.trackCheckListFailure(errorCode);
                    // No order id exists at this step, so the failure reports an empty string.
                    callback.onFailure("", errorCode, PeriodState.QUERY_SKU_LIST);
                }
            });
        }

        public void purchase(GoodDetail good) {
            tracker.trackStartBuy();
            GatewayApi.getPurchase(good.getSkuId(), new ResponseCallback<BaseDataApiModel<String>>() {
                @Override
                public void onSuccess(BaseDataApiModel<String> model) {
                    tracker.trackOrderIdSuccess(model.getData());
                    startPayment(good, model);
                }

                @Override
                public void onError(Throwable throwable) {
                    tracker.trackOrderIdFailure();
                    // Gateway failures carry a Throwable rather than a code, so -1 is reported.
                    callback.onFailure("", -1, PeriodState.GET_ORDER_ID);
                }
            });
        }

        private void startPayment(GoodDetail good, BaseDataApiModel<String> model) {
            // The gateway's order id is passed to billing with the SKU and is reused as the order
            // id for the later steps and callbacks.
            billing.purchase(good.getSkuId(), model.getData(), new PurchaseCallback<PayResult>() {
                @Override
                public void onSuccess(PayResult data) {
                    tracker.trackGoogleBuySuccess(data);
                    verifyPurchase(model.getData(), data.getPurchaseData());
                }

                @Override
                public void onError(int errorCode) {
                    tracker.trackGoogleBuyFailure(errorCode);
                    callback.onFailure(model.getData(), errorCode, PeriodState.DO_GOOGLE_BUY);
                }
            });
        }

        private void verifyPurchase(String orderId, PurchaseData data) {
            GatewayApi.checkPurchase(data.getProductId(), data.getPurchaseToken(), new ResponseCallback<BaseApiModel>() {
                @Override
                public void onSuccess(BaseApiModel model) {
                    tracker.trackVerifyTokenSuccess();
                    // Consumption waits for verification, so a purchase the gateway rejects is
                    // left unconsumed.
                    consumePurchase(orderId, data);
                }

                @Override
                public void onError(Throwable throwable) {
                    tracker.trackVerifyTokenFailure();
                    callback.onFailure(orderId, -1, PeriodState.VERIFY_TOKEN);
                }
            });
        }

        private void consumePurchase(String orderId, PurchaseData data) {
            billing.consumePurchase(data, new PurchaseCallback<PurchaseData>() {
                @Override
                public void onSuccess(PurchaseData data) {
                    tracker.trackConsumeSkuSuccess();
                    // Only a consumed purchase counts as success for the caller.
                    callback.onSuccess(orderId, data);
                }

                @Override
                public void onError(int errorCode) {
                    tracker.trackConsumeSkuFailure(errorCode);
                    callback.onFailure(orderId, errorCode, PeriodState.DO_GOOGLE_CONSUME);
                }
            });
        }
    }

    public interface BuyCallback {
        void onSuccess(String orderId, PurchaseData data);

        void onFailure(String orderId, int errorCode, PeriodState period);
    }
}
