/*
 * A FrameLayout that inflates a layout holding an error page and a container, then adds a
 * WebViewWrapper set up with a WebViewConfig. Page loads go through loadUrlWithHeaders, which
 * first copies the user's cookie into the system CookieManager for that URL. The web clients
 * installed at construction switch the ErrorPageView: it is hidden when a page starts, shows a
 * load error when the device is offline, and shows an oops error on other failures or when the
 * finished page is titled "Ooops". ErrorPageView calls back onRetry, which reloads the page.
 * Lifecycle calls are passed straight on to the wrapped view.
 */
package com.calbenor.android.wallet.invitevideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbenor.android.R;
import com.calbenor.android.webview.WebViewWrapper;
import com.calbenor.android.webview.b.ErrorPageView;
import com.calbenor.android.webview.b.WebViewConfig;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ProduceEvent;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class SimpleWebView extends FrameLayout implements ErrorPageView.RetryListener{

    protected WebViewWrapper webView;

    protected WebViewConfig webViewConfig;

    private Context context;

    private ErrorPageView errorPage;

    public SimpleWebView(Context context) {
        super(context);
        initView(context);

    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.simple_webview, this, true);
        LinearLayout errorView = inflate.findViewById(R.id.wb_error_page);
        errorPage = new ErrorPageView(errorView, this);
        webViewConfig = new WebViewConfig();
        webView = new WebViewWrapper(context);
        webView.setup(webViewConfig);
        // On API 19 and above caching starts switched off; setCacheable can turn it back on later.
        if(Build.VERSION.SDK_INT > 18){
            webView.setWebViewCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        RelativeLayout lrWebviewContainer = inflate.findViewById(R.id.wb_wbview_layout);
        lrWebviewContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This runs last because the clients' callbacks use errorPage and webView, which must
        // already exist.
        setupWebClients();
    }

    public void setActionBarVisible(boolean actionBarVisible) {
    }

    /**
     * Does nothing here, although onPageFinished still calls it with each page title, so a
     * subclass can override it to show that title.
     */
    public void setTitle(String title) {
    }


    @Override
    public void onRetry(int req) {
        reloadPage();
    }

    public void reloadPage() {
        // All error views are hidden first so only the state chosen below is shown; when offline,
        // the load error appears without the web view being touched.
        errorPage.hideAll();
        if (!NetworkUtils.isNetworkAvailable()) {
            errorPage.showLoadError();
        } else if (webView != null) {
            webView.refresh();
        }
    }

    private void syncCookies(Context context, String url) {
        try {
            // createInstance must run before CookieSyncManager.getInstance, which throws if no
            // instance has been created.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            String strCookies = ServiceRegistry.getUserManager().getCookie();
            // A missing or empty user cookie is written as an empty string for this URL.
            cookieManager.setCookie(url, CollectionUtils.isEmpty(strCookies) ? "" : strCookies);
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            // Any failure is reported as a WEBVIEW_CATCH event carrying the exception text, and if
            // the context is an Activity that screen is closed.
            Map<String, String> params = new HashMap<>();
            params.put("Exception", ex.toString());
            ProduceEvent event = new ProduceEvent();
            event.setActionAndRecord("WEBVIEW_CATCH");
            event.addArgs(params);
            AnalyticsReporter.reportShow(event);
            if (context != null && context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }


    /**
     * control webview cacheable or not
     */
    public void setCacheable(boolean cacheable){
        if (Build.VERSION.SDK_INT > 18 && webView != null){
            // LOAD_DEFAULT lets the view use cached responses according to HTTP cache headers,
            // while LOAD_NO_CACHE always fetches from the network.
            webView.setWebViewCacheMode(cacheable? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        }
    }

    public void loadUrl(String url) {
        loadUrlWithHeaders(url, new HashMap<String, String>());
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        // A null or empty URL, or a missing wrapper, skips both the cookie sync and the load.
        if (!TextUtils.isEmpty(url) && webView != null) {
            syncCookies(context, url);
            webView.loadUrl(url, headers);
        }
    }

    private void setupWebClients() {
        WebViewWrapper.PageLoadWebViewClient pageLoadWebViewClient
                = new WebViewWrapper.PageLoadWebViewClient(webView) {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                errorPage.hideAll();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                setTitle(webView.getTitle());
                // the server's error page is recognised by its title
                if (webView.getTitle() != null && webView.getTitle().equals("Ooops")) {
                    errorPage.showOopsError();
                } else if (!errorPage.isLoadFailed()) {
                    errorPage.hideError();
                }
            }

            @Override
            public void onReceivedSslError(
                    WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every SSL error cancels the load instead of continuing.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The same online check as reloadPage chooses between the offline message and the
                // generic error.
                if (!NetworkUtils.isNetworkAvailable()) {
                    errorPage.showLoadError();
                } else {
                    errorPage.showOopsError();
                }

            }
        };
        WebViewWrapper.ProgressChromeClient progressChromeClient = new WebViewWrapper.ProgressChromeClient(webView);
        webView.setWebViewClient(pageLoadWebViewClient);
        webView.setWebChromeClient(progressChromeClient);
    }

    public void onResume() {
        webView.resume();
    }

    public void onPause() {
        webView.pause();
    }

    public void onDestroy() {
        webView.destroy();
    }

    public boolean goBack() {
        // For example, with history A then B, the first call shows A and returns true, and a
        // second call returns false, which InviteVideoPanel takes as a cue to call its controller.
        boolean canGoBack = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            canGoBack = true;
        }
        return canGoBack;
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJsInterface(object, name);
    }


}
