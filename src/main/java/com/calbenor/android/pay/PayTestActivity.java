/*
 * A test screen for in-app billing, driven by buttons that query product details, list owned items
 * and start purchases through BillingHelper. Blocking service calls run on the RxJava io
 * scheduler, and their results are handled on the main thread. onCreate creates and sets up the
 * helper before any button can be clicked, and onDestroy disposes of it. Finished purchases arrive
 * in onActivityResult and are passed to consumePurchase, which the owned-items dialog also uses.
 */
package com.calbenor.android.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.calbenor.android.R;
import com.calbenor.base.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class PayTestActivity extends Activity {

    /**
     * Created in onCreate and disposed of in onDestroy; every listener and onActivityResult
     * dereference it, so it must be set before any click.
     */
    private BillingHelper billingHelper;

    /**
     * Queries details for the single "apple" SKU, passing the SKU list in a Bundle under the
     * ITEM_ID_LIST key.
     */
    private View.OnClickListener queryClickListener = v -> {
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add("apple");
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Observable.just(querySkus)
                .map(new Function<Bundle, Bundle>() {

                    @Override
                    public Bundle apply(Bundle bundle) throws Exception {
                        // Runs on the io thread because of the subscribeOn below, which keeps the
                        // blocking service call off the main thread; 3 is the billing API version
                        // and "inapp" is the item type.
                        return billingHelper.getService().getSkuDetails(3, getPackageName(), "inapp", bundle);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bundle>() {

                    @Override
                    public void accept(Bundle bundle) throws Exception {
                        int response = bundle.getInt("RESPONSE_CODE");
                        // The details list is logged only when the code is 0, but the response
                        // code is logged in every case.
                        if (response == 0) {
                            Log.e("PayTestActivity", bundle.getStringArrayList("DETAILS_LIST").toString());
                        }
                        Log.e("PayTestActivity", "query response -> " + response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("PayTestActivity", "error query skus", throwable);
                    }
                });
    };

    /**
     * Lists owned in-app items and lets the user pick one to consume; the empty string only starts
     * the chain.
     */
    private View.OnClickListener boughtClickListener = v -> Observable.just("")
            .map(new Function<String, Bundle>() {
                @Override
                public Bundle apply(String s) throws Exception {
                    // A null continuation token asks for the first page of purchases only, and no
                    // later pages are requested.
                    return billingHelper.getService().getPurchases(3, getPackageName(), "inapp", null);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(bundle -> {
                int response = bundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    // This list and the parsed data list are read in the same order, so the
                    // dialog's index "which" selects the matching PurchaseData.
                    ArrayList<String> productIdList= bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<PayResult.PurchaseData> purchaseDataList = new ArrayList<>();
                    for (String data : bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                        // Each entry is a JSON string that is parsed into a PurchaseData object.
                        purchaseDataList.add(new Gson().fromJson(data, PayResult.PurchaseData.class));
                    }

                    bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    bundle.getString("INAPP_CONTINUATION_TOKEN");
                    // Here "this" is the activity, because the lambda captures the enclosing
                    // instance.
                    new AlertDialog.Builder(this).setTitle("已经购买的物品")
                            .setItems(productIdList.toArray(new String[productIdList.size()]), (dialog, which) -> {
                                consumePurchase(purchaseDataList.get(which));
                            }).create().show();
                }
                else {
                    Log.e("PayTestActivity", "bought response -> " + response);
                }
            }, throwable -> Log.e("PayTestActivity", "error bought skus", throwable));

    private View.OnClickListener buyTestClickListener = v -> {
        // A nonzero code from buy is shown as a toast; a purchase that completes is handled in
        // onActivityResult.
        int errorCode = billingHelper.buy("android.test.purchased");

        if (errorCode != 0) {
            ToastUtil.show("Error buying sku -> " + String.valueOf(errorCode));
        }
    };

    /**
     * Works like buyTestClickListener but for the "apple" SKU; the banana and painapple listeners
     * below differ only in the SKU.
     */
    private View.OnClickListener buyAppleClickListener = view -> {
        int errorCode = billingHelper.buy("apple");

        if (errorCode != 0) {
            ToastUtil.show("Error buying sku -> " + String.valueOf(errorCode));
        }
    };

    private View.OnClickListener buyBananaClickListener = view -> {
        int errorCode = billingHelper.buy("banana");

        if (errorCode != 0) {
            ToastUtil.show("Error buying sku -> " + String.valueOf(errorCode));
        }
    };

    private View.OnClickListener buyPainappleClickListener = view -> {
        int errorCode = billingHelper.buy("painapple");

        if (errorCode != 0) {
            ToastUtil.show("Error buying sku -> " + String.valueOf(errorCode));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is set up before the layout and listeners are attached, so no click can reach
        // a null billingHelper.
        billingHelper = new BillingHelper(this);
        billingHelper.setup();
        setContentView(R.layout.activity_pay_demo);

        findViewById(R.id.buy_test).setOnClickListener(buyTestClickListener);
        findViewById(R.id.query).setOnClickListener(queryClickListener);
        findViewById(R.id.bought).setOnClickListener(boughtClickListener);
        findViewById(R.id.buy_apple).setOnClickListener(buyAppleClickListener);
        findViewById(R.id.buy_banana).setOnClickListener(buyBananaClickListener);
        findViewById(R.id.buy_painapple).setOnClickListener(buyPainappleClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the helper whatever the request code; a response code of 0
        // leads straight to consuming the purchase, and any other code is shown to the user.
        PayResult result = billingHelper.handleActivityResult(requestCode, resultCode, data);

        if (result.getResponseCode() == 0) {
            consumePurchase(result.getPurchaseData());
        }
        else {
            ToastUtil.show("商店返回了一个非正常的结果，CODE -> " + result.getResponseCode());
        }
    }

    private void consumePurchase(PayResult.PurchaseData purchaseData) {
        // The consume call runs on io, and its result code or error is shown as a toast on the
        // main thread; on failure, the message tells the user to use QUERY to find unconsumed
        // items.
        Observable.just(purchaseData)
                .subscribeOn(Schedulers.io())
                .map((Function<PayResult.PurchaseData, Integer>) purchaseData1 -> billingHelper.consume(purchaseData1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        code -> ToastUtil.show("消费成功 -> " + String.valueOf(code)),
                        throwable -> ToastUtil.show("消费失败, 可能已经付款，" +
                        "但是有一个未使用的 SKU，请点击「QUERY」按钮查询未被消费的条目，错误内容 ->" + throwable.toString()));
    }
}
