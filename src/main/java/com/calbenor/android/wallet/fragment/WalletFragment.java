/*
 * Diamond wallet screen that shows the balance and opens history, rules and legal pages in a web
 * view. Nothing is fetched until the user pulls to refresh: the pull requests the balance and the
 * named URL list together. The link buttons look up their address in that list by key. Until the
 * list has loaded, or when a key is missing, findUrl returns null and the tap does nothing. Page
 * show and hide events go to RechargeAnalytics.
 */
package com.calbenor.android.wallet.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.reward.data.UrlItem;
import com.calbenor.android.ui.ugc.reward.util.RechargeAnalytics;
import com.calbenor.android.wallet.bean.WalletConstants;
import com.calbenor.android.wallet.bean.WalletWebViewBean;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;

import java.util.List;

public class WalletFragment extends LazyFragment {


    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    private TextView balanceView;
    private SmartRefreshLayout refreshLayout;
    private View rootView;
    private List<UrlItem> urlItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the root element's layout_ attributes get no container to
        // apply to.
        rootView = inflater.inflate(R.layout.reward_fragemt_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindClicks();
    }

    private void initViews() {
        balanceView = getView().findViewById(R.id.tv_balance);
        refreshLayout = getView().findViewById(R.id.refresh_layout);
        //下拉刷新
        refreshLayout.a((com.calbenor.base.widget.smartrefreshlayout.c.c) refreshlayout -> {
            // The balance callback finishes the refresh indicator on success and on error alike.
            // The URL list request runs alongside it and does not affect the indicator.
            GatewayApi.getBalance(new ResponseCallback<BaseDataApiModel<Long>>() {
                @Override
                public void onSuccess(BaseDataApiModel<Long> model) {
                    balanceView.setText(String.valueOf(model.getData()));
                    refreshLayout.j();
                }

                @Override
                public void onError(Throwable e) {
                    refreshLayout.j();
                }
            });
            loadUrlList();
        });

        underlineText((TextView) getView().findViewById(R.id.wallet_legal_tv));
        underlineText((TextView) getView().findViewById(R.id.wallet_feedback_number));
    }

    private void loadUrlList() {
        GatewayApi.getUrlList(new ResponseCallback<BaseDataApiModel<List<UrlItem>>>() {
            @Override
            public void onSuccess(BaseDataApiModel<List<UrlItem>> model) {
                // No error callback is given, so a failed request keeps whatever list was loaded
                // before, or null after a first failed pull.
                urlItems = model.getData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshLayout != null) {
            refreshLayout.n();
        }
    }

    private void bindClicks() {
        ViewUtils.setDebouncedOnClickById(rootView, R.id.btn_top_up, (view) -> {
            NavigationUtils.openRechargeDiamond(getActivity());
            RechargeAnalytics.trackRechargeWindowShow();
        });

        ViewUtils.setDebouncedOnClickById(rootView, R.id.wallet_feedback_number,
                (view) -> CoinWalletFragment.openWhatsApp(getActivity()));


        ViewUtils.setDebouncedOnClickById(rootView, R.id.btn_diamond_history, (view) -> {
            // Each history or info button resolves its URL by key ("bill", "gift", "legal",
            // "rule") at tap time, so a list refreshed later is picked up without rebinding.
            String url = findUrl(urlItems, "bill");
            if (!CollectionUtils.isEmpty(url))
                openWebView(R.string.reward_diamond_history, url);
        });

        ViewUtils.setDebouncedOnClickById(rootView, R.id.btn_gift_history, (view) -> {
            String url = findUrl(urlItems, "gift");
            if (!CollectionUtils.isEmpty(url))
                openWebView(R.string.reward_gift, url);
        });
        ViewUtils.setDebouncedOnClickById(rootView, R.id.wallet_legal_tv, (view) -> {
            String url = findUrl(urlItems, "legal");
            if (!CollectionUtils.isEmpty(url))
                openWebView(R.string.wallet_legal_notices, url);
        });

        ViewUtils.setDebouncedOnClickById(rootView, R.id.tv_diamond_info, (view) -> {
            String url = findUrl(urlItems, "rule");
            if (!CollectionUtils.isEmpty(url))
                openWebView(R.string.reward_diamond_rules, url);
        });
    }

    private void underlineText(TextView textView) {
        // setFlags replaces every paint flag with the underline flag alone, which clears
        // anti-aliasing; the next line turns it back on.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);//抗锯齿
    }


    /**
     * Linear scan that returns the value of the first item whose name equals the key. For items
     * [{gift,u1},{gift,u2}], findUrl(items, "gift") yields u1. A null or empty list, or no match,
     * gives null, and a null name throws NullPointerException.
     */
    public static String findUrl(List<UrlItem> items, String name) {
        if (!CollectionUtils.isEmpty(items)) {
            for (UrlItem item : items) {
                if (name.equals(item.getName())) {
                    return item.getValue();
                }
            }
        }
        return null;
    }

    private void openWebView(int name, String value) {
        WalletWebViewBean bean = new WalletWebViewBean(
                value, getString(name), false, WalletConstants.WEB_FROM_DIAMOND, WalletConstants.WEB_COMMON, null);
        NavigationUtils.openSimpleWebView(getActivity(), bean);
    }

    @Override
    protected void onShow() {
        super.onShow();
        RechargeAnalytics.trackDiamondPageView();
    }

    @Override
    protected void onHide() {
        super.onHide();
        RechargeAnalytics.trackDiamondPageClick();
    }
}
