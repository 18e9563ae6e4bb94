/*
 * Test screen that exercises BillingHelper. Its buttons buy fixed product ids, query their
 * details, list owned items and consume a chosen one, and every outcome is appended to an
 * on-screen log list. initViews runs once per inflated view and starts the service binding behind
 * a loading dialog, and onDestroyView unbinds it. The query, bought and consume actions depend on
 * that binding having completed.
 */
package com.calbenor.android.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.calbenor.android.R;
import com.calbenor.android.pay.data.PurchasesResult;
import com.calbenor.android.pay.data.PayResult;
import com.calbenor.android.pay.data.PurchaseData;
import com.calbenor.android.ui.widgets.PrefixedLogList;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PayTestFragment extends Fragment {

    private View rootView;
    private PrefixedLogList logAdapter;
    private BillingHelper billingHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a recreated view reuses it, and initViews
        // with its binding runs only once per fragment instance.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.test_pay_fragment, container, false);
            initViews();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the billing service; disconnect itself skips the unbind when the service never
        // connected.
        billingHelper.disconnect();
    }

    private void initViews() {
        logAdapter = new PrefixedLogList().attachList((ListView) rootView.findViewById(R.id.lv_log)).setPrefixType(0);

        billingHelper = new BillingHelper(getActivity());

        // Either connect outcome dismisses the loading dialog; onError here covers the case where
        // no billing service is found.
        final Dialog dialog = DialogHelper.showLoading(getActivity(), false, null);
        billingHelper.connect(new BillingHelper.PurchaseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                dialog.dismiss();
            }

            @Override
            public void onError(int responseCode) {
                ToastUtils.showToast("Google Service not installed");
                dialog.dismiss();
            }
        });

        bindBuyButtons();
        bindQueryButton();

        bindBoughtButton();
    }

    private void bindBuyButtons() {
        // android.test.purchased is the billing service's static test product; the other three are
        // this app's own product ids, and all four send the same payload.
        ViewUtils.setOnClickById(rootView, R.id.buy_test, view -> buyItem("android.test.purchased", "hellow world"));
        ViewUtils.setOnClickById(rootView, R.id.buy_apple, view -> buyItem("apple", "hellow world"));
        ViewUtils.setOnClickById(rootView, R.id.buy_banana, view -> buyItem("banana", "hellow world"));
        ViewUtils.setOnClickById(rootView, R.id.buy_painapple, view -> buyItem("painapple", "hellow world"));
    }

    private void buyItem(String productId, String payload) {
        billingHelper.purchase(productId, payload, new BillingHelper.PurchaseCallback<PayResult>() {
            @Override
            public void onSuccess(PayResult data) {
                // A delivered result can still carry a nonzero store code, which is logged
                // separately from an outright error.
                if (data.getResponseCode() == 0) {
                    logMessage("购买成功：" + new Gson().toJson(data));
                } else {
                    logMessage("商店返回了一个非正常的结果，CODE -> " + data.getResponseCode());
                }

            }

            @Override
            public void onError(int responseCode) {
                logMessage("Error buying sku -> " + responseCode);
            }
        });
    }

    private void bindQueryButton() {
        ViewUtils.setOnClickById(rootView, R.id.query, view -> {

            final ArrayList<String> skuList = new ArrayList<String>();
            skuList.add("android.test.purchased");
            skuList.add("apple");
            skuList.add("banana");
            skuList.add("painapple");

            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Observable.just(querySkus)
                    .map((Function<Bundle, Bundle>) s -> {
                        // Calls the service directly through getService. If it returns null or the
                        // call throws, the error consumer writes only to Logcat, not to the
                        // on-screen list.
                        return billingHelper.getService().getSkuDetails(3, AppSettings.getPackageName(), "inapp", s);
                    })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(skuDetails -> dumpSkuDetails(skuDetails),
                            throwable -> Log.e("PayTestActivity", "error query skus", throwable));
        });
    }

    private void bindBoughtButton() {
        ViewUtils.setOnClickById(rootView, R.id.bought, view -> {
            billingHelper.queryPurchases(new BillingHelper.PurchaseCallback<PurchasesResult>() {
                @Override
                public void onSuccess(PurchasesResult data) {
                    List<String> items = new ArrayList<>();
                    // Product ids are collected in the same order as getPurchaseDataList, so the
                    // dialog's clicked index i maps back to the matching PurchaseData.
                    for (PurchaseData purchaseData : data.getPurchaseDataList()) {
                        items.add(purchaseData.getProductId());
                    }

                    dumpPurchases(data);

                    new AlertDialog.Builder(PayTestFragment.this.rootView.getContext())
                            .setTitle("已经购买的物品")
                            .setItems(items.toArray(new String[items.size()]), (dialogInterface, i) -> {
                                consumeItem(data.getPurchaseDataList().get(i));
                            })
                            .create().show();
                }

                @Override
                public void onError(int responseCode) {
                }
            });
        });
    }

    /**
     * The failure message tells the tester the item may be paid but still unconsumed, and to press
     * QUERY to find such items.
     */
    private void consumeItem(PurchaseData purchaseData) {
        billingHelper.consumePurchase(purchaseData, new BillingHelper.PurchaseCallback<PurchaseData>() {
            @Override
            public void onSuccess(PurchaseData data) {
                logMessage("消费成功 -> " + data.getOrderId());
            }

            @Override
            public void onError(int responseCode) {
                logMessage("消费失败, 可能已经付款，但是有一个未使用的 SKU，请点击「QUERY」按钮查询未被消费的条目，错误内容 ->" + responseCode);
            }
        });
    }

    /**
     * Only response code 0 carries a DETAILS_LIST to dump; any other code is logged as an error.
     */
    private void dumpSkuDetails(Bundle skuDetails) {
        int response = skuDetails.getInt("RESPONSE_CODE");
        if (response == 0) {

            List<String> responses = skuDetails.getStringArrayList("DETAILS_LIST");
            dumpItemList("DETAILS_LIST", responses);
        } else {
            logMessage("dumpItemList error: query response -> " + response);
        }
    }


    /**
     * Example: a two-entry list logs the header "list DETAILS_LIST size=2", then one indented line
     * for each of i=0 and i=1.
     */
    private void dumpItemList(String listName, List<String> detailsList) {
        int size = CollectionUtils.size(detailsList);
        logMessage("list " + listName + " size=" + size);
        for (int i = 0; i < size; ++i) {
            String p = detailsList.get(i);
            logMessage("   i=" + i + ": " + p);
        }
    }

    private void dumpPurchases(PurchasesResult data) {
        logMessage("dpItemBought:");
        int i = 0;
        // Each purchase is logged as Gson JSON with a running index, followed by the continuation
        // token held in dataSignature.
        for (PurchaseData purchaseData : data.getPurchaseDataList()) {
            logMessage("i = " + (i++) + " " + new Gson().toJson(purchaseData));
        }
        logMessage("continue token:" + data.getDataSignature());
    }

    /**
     * Every message goes to both the Logger under tag PayTest and the on-screen list adapter.
     */
    private void logMessage(String msg) {
        Logger.debug("PayTest", msg);
        logAdapter.append(msg);
    }
}
