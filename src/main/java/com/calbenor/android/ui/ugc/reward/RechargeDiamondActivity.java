/*
 * Diamond top-up screen. It connects billing, lists packs in a three-column grid with the current
 * balance, and buys a pack through a DiamondBuyer flow when its cell is tapped. Each refresh also
 * replays unconsumed purchases, reloads the balance and reloads the pack list. A successful
 * purchase posts a REWARD_UPDATE sync event, and this screen listens for that same event to
 * refresh itself, which is how the balance updates after buying. onDestroy closes the billing
 * connection and removes the sync listener.
 */
package com.calbenor.android.ui.ugc.reward;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent.SyncType;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.manager.SyncManager.SyncListener;
import com.calbenor.android.pay.BillingHelper.PurchaseCallback;
import com.calbenor.android.pay.data.PurchaseData;
import com.calbenor.android.ui.ugc.reward.DiamondBuyer.BuyCallback;
import com.calbenor.android.ui.ugc.reward.DiamondBuyer.PeriodState;
import com.calbenor.android.ui.ugc.reward.util.RechargeAnalytics;
import com.calbenor.android.ui.ugc.reward.data.GoodDetail;
import com.calbenor.android.ui.ugc.reward.data.UrlItem;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.wallet.fragment.WalletFragment;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.IUserManager.LoginSource;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class RechargeDiamondActivity extends BaseFragmentActivity {

    private RecyclerView list;
    private SmartRefreshLayout refreshLayout;
    private TextView balanceView;
    private GoodsAdapter goodsAdapter;
    private DiamondBuyer buyer;

    /**
     * Any REWARD_UPDATE event, including the one this screen posts after a purchase, triggers a
     * refresh.
     */
    private SyncListener syncListener = event -> refreshLayout.autoRefresh();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_diamond);
        setupPayment();
        setupViews();
        SyncManager.getInstance().register(syncListener, SyncType.REWARD_UPDATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        buyer.disconnect();
        SyncManager.getInstance().unregister(syncListener, SyncType.REWARD_UPDATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RechargeAnalytics.trackDiamondRechargePageView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RechargeAnalytics.trackDiamondRechargePageClick();
    }

    private void setupPayment() {
        buyer = new DiamondBuyer(this);

        // If the user cancels the loading dialog before billing is connected, this shows a toast
        // and closes the screen. Once billing is connected, cancelling the dialog does nothing.
        Dialog loading = DialogHelper.showLoading(this, false, dialog -> {
            if (!buyer.isAvailable()) {
                ToastUtils.showToast("Google service not available");
                finish();
            }
        });
        loading.setCancelable(true);

        // After a successful connection, purchases left from earlier attempts are replayed. A
        // failed connection only hides the dialog.
        buyer.connect(new PurchaseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                loading.dismiss();
                restorePurchases();
            }

            @Override
            public void onError(int errorCode) {
                loading.dismiss();
            }
        });

        TextView agreePolicy = findViewById(R.id.tv_policy);
        String policy1 = getString(R.string.reward_agree_charge_policy_1);
        String policy2 = getString(R.string.reward_agree_charge_policy_2);
        // The policy line is the two strings joined by one space, and only the second string is
        // clickable. With a first string of 10 characters, the span runs from index 11 to 11 plus
        // the second string's length.
        SpannableString policy = new SpannableString(policy1 + " " + policy2);
        policy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Fast repeat taps are ignored so that the URL list is not requested twice.
                if (!ViewUtils.isFastClick()) {
                    GatewayApi.getUrlList(new ResponseCallback<BaseDataApiModel<List<UrlItem>>>() {
                        @Override
                        public void onSuccess(BaseDataApiModel<List<UrlItem>> model) {
                            // Opens the page marked "rechage" in the fetched URL list, titled with
                            // the second policy string.
                            String urlByMark = WalletFragment.findUrl(model.getData(), "rechage");
                            NavigationUtils.openSimpleWebViewWithParams(RechargeDiamondActivity.this, urlByMark, getString(R.string.reward_agree_charge_policy_2), 0, false, 0);
                        }
                    });
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4C6BAA"));
            }
        }, policy1.length() + 1, policy1.length() + 1 + policy2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreePolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link from flashing a background color.
        agreePolicy.setHighlightColor(Color.TRANSPARENT);
        agreePolicy.setText(policy);
    }

    /**
     * Runs the restore flow of a new DiamondBuyer flow. Its outcome is not shown to the user.
     */
    private void restorePurchases() {
        buyer.createFlow(new BuyCallback() {
            @Override
            public void onSuccess(String orderId, PurchaseData data) {

            }

            @Override
            public void onFailure(String orderId, int errorCode, PeriodState period) {

            }
        }).start();
    }

    private void setupViews() {
        balanceView = findViewById(R.id.balance_count);
        list = findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        goodsAdapter = new GoodsAdapter();
        list.setAdapter(goodsAdapter);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Each refresh restores purchases and fires the balance and pack requests side by side.
        // Only the pack request ends the refresh spinner, on success or on error.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refresh -> {
            restorePurchases();

            GatewayApi.getBalance(new ResponseCallback<BaseDataApiModel<Long>>() {
                @Override
                public void onSuccess(BaseDataApiModel<Long> model) {
                    balanceView.setText(String.valueOf(model.getData()));
                }
            });
            GatewayApi.getGoodsList(new ResponseCallback<BaseDataApiModel<List<GoodDetail>>>() {
                @Override
                public void onSuccess(BaseDataApiModel<List<GoodDetail>> model) {
                    goodsAdapter.setGoods(model.getData());
                    refresh.finishRefresh();
                }

                @Override
                public void onError(Throwable throwable) {
                    refresh.finishRefresh();
                }
            });
        });
        // Starts the first load as soon as the views exist.
        refreshLayout.autoRefresh();

        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setTitle(getString(R.string.reward_top_up));
        headerView.setBackClickListener(v -> onBackPressed());
    }


    /**
     * Keeps its own list. setGoods replaces the contents and redraws every cell.
     */
    private class GoodsAdapter extends RecyclerView.Adapter {
        List<GoodDetail> goods = new ArrayList<>();

        public void setGoods(List<GoodDetail> goods) {
            this.goods.clear();
            this.goods.addAll(goods);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GoodViewHolder(ViewUtils.inflate(parent, R.layout.item_diamond_charge));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((GoodViewHolder) holder).bind(goods.get(position));
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }
    }

    private class GoodViewHolder extends RecyclerView.ViewHolder {

        private TextView diamondCount;
        private TextView diamondPrice;

        GoodViewHolder(View itemView) {
            super(itemView);
            diamondCount = itemView.findViewById(R.id.diamond_count);
            diamondPrice = itemView.findViewById(R.id.diamond_price);
        }

        void bind(GoodDetail good) {
            diamondCount.setText(String.valueOf(good.getDiamonds()));
            Drawable drawable = ContextCompat.getDrawable(RechargeDiamondActivity.this, R.drawable.icon_diamonds_big);
            if (drawable != null) {
                // setCompoundDrawables draws the drawable with the bounds it already has, so they
                // are fixed to 16dp here.
                drawable.setBounds(0, 0, ScreenUtils.dpToPx(16.0F), ScreenUtils.dpToPx(16.0F));
                diamondCount.setCompoundDrawables(drawable, null, null, null);
            }
            diamondPrice.setText(getString(R.string.reward_rp_pre, good.getPrice()));

            // Logged-out users get a login dialog first, and the purchase starts only after the
            // login succeeds.
            ViewUtils.setDebouncedClickListener(itemView, v -> {
                RechargeAnalytics.trackRechargeAmountSelected(good.getDiamonds());
                if (!ServiceRegistry.getUserManager().isLoggedIn()) {
                    ServiceRegistry.getUserManager().createLoginDialog(
                            RechargeDiamondActivity.this,
                            new IUserManager.LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    startPurchase(good);
                                }
                            },
                            LoginSource.BIND_REWARD
                    );
                } else {
                    startPurchase(good);
                }
            });
        }

        /**
         * Each purchase gets a fresh flow and a loading dialog that either callback dismisses.
         */
        private void startPurchase(GoodDetail good) {
             Dialog loading = DialogHelper.showLoading(RechargeDiamondActivity.this, false, null);
            buyer.createFlow(new BuyCallback() {
                @Override
                public void onSuccess(String orderId, PurchaseData data) {
                    ToastUtils.showToastRes(R.string.reward_top_up_success);
                    RechargeAnalytics.trackRechargeSuccess(data.getDeveloperPayload(), good.getDiamonds());
                    SyncManager.getInstance().post(SyncType.REWARD_UPDATE, "");
                     loading.dismiss();
                }

                @Override
                public void onFailure(String orderId, int errorCode, PeriodState period) {
                    // The failed step's enum name is added to the toast. For example, a
                    // verification failure ends in VERIFY_TOKEN.
                    ToastUtils.showToast(getString(R.string.reward_top_up_fail) + " " + period);
                    RechargeAnalytics.trackRechargeFailure(orderId, errorCode, good.getDiamonds(), period.name());
                     loading.dismiss();
                }
            }).purchase(good);
        }
    }
}
