/*
 * Wraps one activity's binding to the Google Play in-app billing service, using API version 3 and
 * item type inapp. connect must complete before purchase, queryPurchases or consumePurchase;
 * otherwise those calls report -2. The bound interface in billingService is the shared state and
 * is nulled when the service disconnects. Results come back through PurchaseCallback: store
 * response codes pass through unchanged, and -1 marks local failures. Query and consume calls run
 * on an RxJava io thread and deliver their callbacks on the main thread.
 */
package com.calbenor.android.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.calbenor.android.pay.data.PurchasesResult;
import com.calbenor.android.pay.data.PayResult;
import com.calbenor.android.pay.data.PurchaseData;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.common.ActivityState;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.lifecycle.ActivityResult;
import com.calbenor.base.util.CollectionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    private Activity activity;
    /**
     * Set when binding completes and cleared by onServiceDisconnected; isConnected is only a null
     * check on it.
     */
    private IInAppBillingService billingService;
    private ServiceConnection connection;

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * First checks that a service answers the billing bind action inside the Play Store package;
     * if none does, onError(-1) is called and nothing is bound. The activity must be a
     * BaseLifeCycleActivity, because onServiceConnected casts it.
     */
    public void connect(final PurchaseCallback<Void> callback) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        List<ResolveInfo> list = activity.getPackageManager().queryIntentServices(serviceIntent, 0);

        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);

                if (callback != null) {
                    callback.onSuccess(null);
                }

                // Binding completes asynchronously, so the activity may already be destroyed by
                // then; unbinding here keeps the connection from outliving it.
                if (((BaseLifeCycleActivity)activity).getActivityState() == ActivityState.DESTROY) {
                    disconnect();
                }
            }
        };

        if (list != null && !list.isEmpty()) {
            activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }else{
            callback.onError(-1);
        }
    }

    public void disconnect() {
        // The unbind is skipped when the service never connected, and any exception from
        // unbindService is ignored.
        if(isConnected() && connection != null){
            try{
                activity.unbindService(connection);
            } catch (Exception e){}
        }
    }

    /**
     * Requires the activity to be a FragmentActivity for the result launcher. A nonzero
     * RESPONSE_CODE from getBuyIntent goes to onError; otherwise the returned PendingIntent's
     * sender is launched and its result is mapped back.
     */
    public void purchase(String sku, String payload, final PurchaseCallback<PayResult> callback) {
        if(!isConnected()){
            callback.onError(-2);
            return;
        }

        try {
            Bundle pBundle = billingService.getBuyIntent(3, activity.getPackageName(), sku, "inapp", payload);
            int responseCode = pBundle.getInt("RESPONSE_CODE");
            if (responseCode != 0) {
                callback.onError(responseCode);
            } else {
                final PendingIntent pIntent = pBundle.getParcelable("BUY_INTENT");

                ActivityResult.startIntentSender((FragmentActivity) activity, pIntent.getIntentSender(), new Intent(), new ActivityResult.ResultCallback() {
                    @Override
                    public void onSuccess(Intent data) {
                        // Builds the result from the returned extras: the purchase JSON is parsed
                        // with Gson, and the signature is kept as given.
                        PayResult payResult = new PayResult();
                        payResult.setResponseCode(data.getIntExtra("RESPONSE_CODE", 0));
                        payResult.setPurchaseData(new Gson().fromJson(data.getStringExtra("INAPP_PURCHASE_DATA"), PurchaseData.class));
                        payResult.setDataSignature(data.getStringExtra("INAPP_DATA_SIGNATURE"));

                        callback.onSuccess(payResult);
                    }

                    @Override
                    public void onResult(int requestCode, Intent data) {
                        // Other outcomes report the intent's RESPONSE_CODE, using 0 if it is
                        // absent, or -1 when no data came back.
                        int responseCode = (data == null ? -1 : data.getIntExtra("RESPONSE_CODE", 0));
                        callback.onError(responseCode);
                    }
                });
            }


        } catch (RemoteException e) {
            callback.onError(-1);
        }
    }

    public void queryPurchases(final PurchaseCallback<PurchasesResult> callback){
        if(!isConnected()){
            callback.onError(-2);
        }else{
            // The empty-string item only triggers the chain, so getPurchases runs on the io
            // scheduler. A null continuation token requests the first page.
            Observable.just("").map((Function<String, Bundle>) o -> {
              return billingService.getPurchases(3, AppSettings.getPackageName(), "inapp", null);
            }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread()).subscribe(ownedItems -> {
                 PurchasesResult purchases = new PurchasesResult();
          int response = ownedItems.getInt("RESPONSE_CODE");
          purchases.setResponseCode(response);

          // The continuation token is stored in the dataSignature field, and callers read it back
          // as that token.
          purchases.setDataSignature(ownedItems.getString("INAPP_CONTINUATION_TOKEN"));

          // Example: code 0 with two JSON strings yields a list of two PurchaseData. A missing or
          // empty string list yields an empty list rather than null.
          if (response == 0) {
              List<PurchaseData> dataList = new ArrayList<>();
              List<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if(!CollectionUtils.isEmpty(purchaseDataList)) {
                  for (String purchaseData : purchaseDataList) {
                      dataList.add(new Gson().fromJson(purchaseData, PurchaseData.class));
                  }
              }

            purchases.setPurchaseDataList(dataList);
              callback.onSuccess(purchases);
            } else {
              callback.onError(response);
                }
            }, throwable -> {
              // An exception thrown by the service call, the mapping or the success handler
              // arrives here and is reported as -1.
              callback.onError(-1);
            });
        }
    }

    public void consumePurchase(PurchaseData data, final PurchaseCallback<PurchaseData> callback){
        if(!isConnected()){
            callback.onError(-2);
        }else{
            // Calls the service's b method with the purchase token off the main thread. A result
            // of 0 hands the original data to onSuccess, any other value goes to onError, and a
            // thrown error becomes -1.
            Observable.just(data).subscribeOn(Schedulers.io()).map((Function<PurchaseData, Integer>) data1 -> {
                return billingService.b(3, activity.getPackageName(), data1.getPurchaseToken());
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                if(integer == 0){
                    callback.onSuccess(data);
                }else{
                    callback.onError(integer);
                }
            }, throwable -> callback.onError(-1));
        }
    }

    public boolean isConnected(){
        return billingService != null;
    }

    public IInAppBillingService getService() {
        return billingService;
    }

    /**
     * onError receives either store response codes or the local codes -1 (no service found or a
     * failure) and -2 (not connected).
     */
    public interface PurchaseCallback<T>{
        void onSuccess(T data);
        void onError(int responseCode);
    }
}
