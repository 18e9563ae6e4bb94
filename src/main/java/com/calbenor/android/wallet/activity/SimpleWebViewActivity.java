/*
 * Generic web page screen driven by a WalletWebViewBean passed as the "extra" parcelable. onCreate
 * reads the bean, wires the header, the "more" button and the JsBridge, then loads the URL with
 * optional request headers; later steps read the bean, so this order matters. Back from the header
 * or the system first moves through web history and closes the screen only when goBack reports
 * false. Resume, pause and destroy are forwarded to SimpleWebView.
 */
package com.calbenor.android.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.wallet.bean.WalletConstants;
import com.calbenor.android.wallet.bean.WalletWebViewBean;
import com.calbenor.android.wallet.invitevideo.JsBridge;
import com.calbenor.android.wallet.invitevideo.SimpleWebView;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class SimpleWebViewActivity extends BaseFragmentActivity {

    protected HeaderView headerView;
    protected SimpleWebView webView;
    protected Activity activity;
    private WalletWebViewBean webViewBean;
    /**
     * Created at field initialisation with this activity, before onCreate runs, and exposed to
     * page scripts under the name "mage".
     */
    private JsBridge jsBridge = new JsBridge(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview_activity);
        activity = this;
        loadIntentData(getIntent());
        initWebView();
        loadPage();
    }

    /**
     * Protected so subclasses can change how the intent is read; the bean is expected under the
     * "extra" key.
     */
    protected void loadIntentData(Intent intent) {
        if (intent == null) {
            finish();
        } else {
            webViewBean = intent.getParcelableExtra("extra");
            Logger.error("webViewLoadUrl" , "" + webViewBean.getUrl());
        }
    }

    private void initWebView() {
        initHeader();
        webView = findViewById(R.id.webview);
        View more = findViewById(R.id.more);
        // The button is visible only for WEB_VSHOP pages. A tap opens shopUrl from the bean's
        // extra bundle in a new simple web view with WEB_FROM_EXCHANGE and WEB_COMMON, and does
        // nothing when the bundle or the URL is empty.
        more.setVisibility(webViewBean.getType() == WalletConstants.WEB_VSHOP ? View.VISIBLE : View.GONE);
        more.setOnClickListener(v -> {
            Bundle extra = webViewBean.getExtra();
            if (extra != null) {
                String shopUrl = extra.getString("shopUrl", "");
                String shopTitle = extra.getString("shopTitle", "");
                if (!CollectionUtils.isEmpty(shopUrl)) {
                    NavigationUtils.openSimpleWebViewWithParams(this, shopUrl, shopTitle, WalletConstants.WEB_FROM_EXCHANGE, true, WalletConstants.WEB_COMMON);
                }
            }
        });
        // Registered before loadPage issues the first load, so scripts on the first page can reach
        // the bridge.
        webView.addJavascriptInterface(jsBridge, "mage");
    }

    private void initHeader() {
        headerView = findViewById(R.id.wb_wbview_headerView);
        if (headerView != null) {
            headerView.setBackClickListener(v -> {
                KeyboardUtils.hideKeyboardFromActivity(activity);
                // The keyboard is hidden first; a false result from goBack closes the screen,
                // matching onBackPressed.
                if (!webView.goBack()) {
                    finish();
                }
            });
            headerView.setTitle(webViewBean.getTitle());
        }
    }

    private void loadPage() {
        setTitle(webViewBean.getTitle());
        Map<String, String> map = new HashMap<>();

        // An optional "header" extra holds a serializable String map sent as request headers;
        // without it an empty map is sent.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("header") != null) {
            map = (Map<String, String>) getIntent().getExtras().getSerializable("header");
        }
        // Set before the load call so the bean's cache flag is in place for the first request.
        webView.setCacheable(webViewBean.isCache());
        // An empty URL leaves the screen open with nothing loaded.
        if (!CollectionUtils.isEmpty(webViewBean.getUrl())) {
            webView.loadUrlWithHeaders(webViewBean.getUrl(), map);
        }
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (!webView.goBack()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy(); 
        webView.onDestroy();
    }
}
