/*
 * Wraps a WebView with a loading view and an error container, and shows one of them depending on
 * how page loading goes. setup inflates the layout and hands the WebView to the WebViewConfig.
 * Nearly every public method posts its work to the view's queue, so calls made after setup run on
 * the UI thread after the views exist, in the order they were made. The two nested clients call
 * back into the owner: the WebViewClient shows the loading view when a page starts and then the
 * page or the error container, and both clients report load times to AnalyticsReporter.
 */
package com.calbenor.android.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.calbenor.android.R;
import com.calbenor.android.webview.a.JsBridge;
import com.calbenor.android.webview.b.UrlChecker;
import com.calbenor.android.webview.b.WebViewConfig;
import com.calbenor.android.webview.b.WebViewUtils;
import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.widget.loading.MageLoadingView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class WebViewWrapper extends FrameLayout {
    private WebView webView;
    /**
     * Created in setup and passed to bindWebView. addPlugins registers bridges into it later.
     */
    private JsBridge.JsBridgeProxy plugins;
    private FrameLayout errorContainer;
    private MageLoadingView loadingView;
    private WebViewConfig webViewHelper;
    /**
     * Cleared to null on each page start and on each error. refresh compares the current URL
     * against it.
     */
    private String loadedUrl;
    private PageLoadWebViewClient webViewClient;
    private ProgressChromeClient chromeClient;

    public WebViewWrapper(Context context) {
        super(context);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewWrapper(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(WebViewConfig webViewHelper) {
        // Posting runs the inflation on the UI thread. Later calls that also post queue behind it
        // and so find webView and the other views already set.
        post(() -> {
            this.webViewHelper = webViewHelper;
            plugins = new JsBridge.JsBridgeProxy();
            LayoutInflater.from(getContext()).inflate(R.layout.mg_wb_webview_content, this, true);
            webView = findViewById(R.id.wb_webView);
            loadingView = findViewById(R.id.loading_lottie);
            errorContainer = new FrameLayout(getContext());
            // The -1 values mean match_parent. The container is added after the inflated content,
            // so it is drawn on top of it.
            addView(errorContainer, -1, -1);
            errorContainer.setVisibility(GONE);
            // Both overlays start hidden, so only the WebView is visible until a page starts
            // loading.
            loadingView.setVisibility(GONE);
            setupWebView();
        });
    }

    public void setWebViewCacheMode(int mode) {
        post(() -> webView.getSettings().setCacheMode(mode));
    }

    public void resume() {
        post(() -> WebViewUtils.resumeWebView(webView));
    }

    public void pause() {
        post(() -> WebViewUtils.pauseWebView(webView));
    }

    public void destroy() {
        post(() -> {
            removeAllViews();
            WebViewUtils.destroyWebView(webView);
        });
    }

    /**
     * Runs at once instead of being posted, so before setup's runnable has run, webView is null
     * and the result is false.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        post(() -> webView.goBack());
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(Object object, String name) {
        post(() -> webView.addJavascriptInterface(object, name));
    }

    /**
     * Replaces any earlier error view. The container stays hidden until onReceivedError shows it.
     */
    public void setErrorView(View view) {
        post(() -> {
            errorContainer.removeAllViews();
            errorContainer.addView(view, -1, -1);
        });
    }

    /**
     * Only PageLoadWebViewClient or a subclass is accepted, so the loading and error switching
     * stays in place as long as the overrides call super.
     */
    public void setWebViewClient(PageLoadWebViewClient webViewClient) {
        post(() -> {
            this.webViewClient = webViewClient;
            webView.setWebViewClient(webViewClient);
        });
    }

    public void setWebChromeClient(ProgressChromeClient chromeClient) {
        post(() -> {
            this.chromeClient = chromeClient;
            webView.setWebChromeClient(chromeClient);
        });
    }

    /**
     * Guards against a null varargs array. plugins here means the argument, not the field.
     */
    public void addPlugins(JsBridge... plugins) {
        post(() -> {
            if (plugins != null) {
                this.plugins.register(plugins);
            }
        });
    }

    public void refresh() {
        // While loadedUrl is null, as after any page start or error, a non-null current URL
        // differs from it and takes the reload path on KitKat and later. Otherwise the current URL
        // is loaded again.
        post(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && !TextUtils.equals(webView.getUrl(), loadedUrl)) {
                webView.reload();
            } else {
                webView.loadUrl(webView.getUrl());
            }
        });
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        post(() -> webView.loadUrl(url, additionalHttpHeaders));
    }

    /**
     * Installs the default clients bound to this wrapper. The setters above can replace them
     * later, because their posted work runs after this.
     */
    private void setupWebView() {
        webViewHelper.bindWebView(webView, plugins);
        webViewClient = new PageLoadWebViewClient(this);
        chromeClient = new ProgressChromeClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webViewHelper.initWebView(webView);
        WebSettings webSettings = webView.getSettings();
        webViewHelper.configureSettings(getContext(), webSettings);
        // On old WebView versions, replace the device motion service's update runnable with a no-op
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // Each step reads a private member by name. If any of them is missing, the
                // exception is caught and logged, and the WebView stays as it was configured
                // above.
                Field mProviderField = WebView.class.getDeclaredField("mProvider");
                mProviderField.setAccessible(true);
                Object mProvider = mProviderField.get(this.webView);

                Field mWebViewCoreField = mProvider.getClass().getDeclaredField("mWebViewCore");
                mWebViewCoreField.setAccessible(true);
                Object mWebViewCore = mWebViewCoreField.get(mProvider);

                Method getDeviceMotionServiceMethod = mWebViewCore.getClass()
                        .getDeclaredMethod("getDeviceMotionService");
                getDeviceMotionServiceMethod.setAccessible(true);
                Object mDeviceMotionService = getDeviceMotionServiceMethod.invoke(mWebViewCore);

                Field mUpdateRunnableField = mDeviceMotionService.getClass()
                        .getDeclaredField("mUpdateRunnable");
                Field mHandlerField = mDeviceMotionService.getClass().getDeclaredField("mHandler");
                mUpdateRunnableField.setAccessible(true);
                mHandlerField.setAccessible(true);

                // This runs inside a runnable posted from setup, so the new Handler is bound to
                // the UI thread's looper.
                mHandlerField.set(mDeviceMotionService, new Handler());
                mUpdateRunnableField.set(mDeviceMotionService, (Runnable) () -> {
                });
            } catch (Exception e) {
                Log.e("WebViewWrapper", e.getMessage());
            }
        }
    }

    /**
     * Exactly one of the three views ends up visible, and it is the one passed in.
     */
    private void showOnly(View visibleView) {
        setVisibleIf(webView, visibleView);
        setVisibleIf(errorContainer, visibleView);
        setVisibleIf(loadingView, visibleView);
    }

    private void setVisibleIf(View view, View display) {
        view.setVisibility(view == display ? VISIBLE : GONE);
    }

    public static class ProgressChromeClient extends WebChromeClient {

        private WebViewWrapper owner;
        private long pageStartTime = 0;

        public ProgressChromeClient(WebViewWrapper owner) {
            this.owner = owner;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.debug("WebViewWrapper", "newProgress:" + newProgress);
            // The start time is set only when progress reports exactly 10. Otherwise pageStartTime
            // keeps its previous value, which starts at 0.
            if (newProgress == 10) {
                pageStartTime = TimeUtils.elapsedRealtime();
            }
            if (newProgress == 100) {
                // The loading view is hidden at 100 whether or not onPageFinished has arrived yet.
                owner.loadingView.setVisibility(GONE);
                long webViewChromeLoadTime = TimeUtils.elapsedRealtime() - pageStartTime;
                Logger.debug("WebViewWrapper",
                        "chrome load time:" + webViewChromeLoadTime + "\nurl:" + view
                                .getUrl());
                AnalyticsReporter.reportWebViewLoad(view.getUrl(), webViewChromeLoadTime,
                        "webChromeClient");
            }
        }
    }

    public static class PageLoadWebViewClient extends WebViewClient {

        private WebViewWrapper owner;
        private long loadStartTime;
        private boolean loadFailed;

        protected PageLoadWebViewClient(WebViewWrapper owner) {
            this.owner = owner;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. This happens for URLs
            // that the checker reports as external.
            return UrlChecker.getInstance().isExternalUrl(view.getContext(), url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadStartTime = TimeUtils.elapsedRealtime();
            // Resetting the flag stops an error from the previous page from hiding this one.
            loadFailed = false;
            owner.loadedUrl = null;
            owner.loadingView.setVisibility(VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            long webViewLoadTime = TimeUtils.elapsedRealtime() - loadStartTime;
            // onPageFinished also runs after an error, so the flag keeps the error container on
            // screen instead of the failed page. The load time is reported in both cases.
            if (!loadFailed) {
                owner.showOnly(owner.webView);
            }
            Logger.debug("WebViewWrapper",
                    "webkit load time:" + webViewLoadTime + "\nurl:" + view
                            .getUrl());
            AnalyticsReporter
                    .reportWebViewLoad(view.getUrl(), webViewLoadTime, "webViewClient");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadFailed = true;
            // Clearing loadedUrl means a later refresh takes the reload path.
            owner.loadedUrl = null;
            owner.showOnly(owner.errorContainer);
        }
    }
}
