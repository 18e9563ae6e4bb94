/*
 * Shows a URL passed in the launching Intent inside a WebViewWrapper, with a header bar and an
 * error overlay. onCreate reads the extras, builds the views, bridges and URL handlers, and
 * installs the page and Chrome clients; it then syncs the user's cookie and loads the page. The
 * clients keep the header title in step with the page and route URLs whose host a handler claims.
 * They also show the ErrorPageView on failures and hand file-picker requests to a system chooser,
 * whose result comes back through onActivityResult. Retry goes through reloadPage, and back
 * navigation goes through the WebView history.
 */
package com.calbenor.android.webview.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.wallet.invitevideo.JsBridge;
import com.calbenor.android.webview.WebViewWrapper;
import com.calbenor.android.webview.a.PackageCheckBridge;
import com.calbenor.android.webview.b.ErrorPageView;
import com.calbenor.android.webview.b.WebViewConfig;
import com.calbenor.android.webview.handler.BaseJsHandler;
import com.calbenor.android.webview.handler.ShareJsHandler;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ProduceEvent;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseFragmentActivity implements ErrorPageView.RetryListener{

  private static final String TAG = WebViewActivity.class.getSimpleName();

  protected Activity activity;
  protected WebViewWrapper webView;

  protected HeaderView headerView;

  protected WebViewConfig webViewConfig;
  private PackageCheckBridge jsBridge;

  protected String url;
  protected String title;
  protected boolean titleEnabled = true;
  /**
   * True for URLs under UrlConfig.getMusicianUrl(); it widens the file chooser from images to any
   * type.
   */
  private boolean acceptAllTypes;
  /**
   * Handlers consulted in order by shouldOverrideUrlLoading; the first whose name matches the host
   * consumes the URL.
   */
  private ArrayList<BaseJsHandler> urlHandlers;
  ShareJsHandler intentUrlHandler;

  private ErrorPageView errorPageView;
  /**
   * Pending file-chooser callbacks, each answered at most once in onActivityResult and then
   * cleared.
   */
  private ValueCallback<Uri> filePathCallback;
  private ValueCallback<Uri[]> filePathCallbacks;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mg_wb_webview_activity);
    activity = this;
    // Order matters: handleIntent creates webViewConfig before initViews passes it to setup, and
    // the bridge and handlers must exist before initWebView uses them.
    handleIntent(getIntent());
    initViews();
    initJsBridge();
    initUrlHandlers();
    initWebView();
    loadUrl();
    SwipeBackManager.getInstance().getSwipeBackLayout(this).setSwipeBackEnabled(false);
  }

  protected void handleIntent(Intent intent) {
    if (intent == null) {
      finish();
      return;
    }

    url = intent.getStringExtra("url");

    acceptAllTypes = !TextUtils.isEmpty(url) && url.startsWith(UrlConfig.getMusicianUrl());
    title = intent.getStringExtra("title");

    Log.e("webViewLoadUrl", String.valueOf(url));

    webViewConfig = new WebViewConfig();
  }

  private void initJsBridge() {
    jsBridge = new PackageCheckBridge(this);
  }

  private void initUrlHandlers() {
    urlHandlers = new ArrayList<>();
    intentUrlHandler = new ShareJsHandler();
    urlHandlers.add(intentUrlHandler);
  }

  private void initViews() {
    initHeader();
    LinearLayout errorPage = findViewById(R.id.wb_error_page);
    errorPageView = new ErrorPageView(errorPage,this);
    webView = new WebViewWrapper(this);
    webView.setup(webViewConfig);
    RelativeLayout container = findViewById(R.id.wb_wbview_layout);
    // -1 is MATCH_PARENT for both width and height, so the WebView fills the container.
    container.addView(webView, -1, -1);
  }

  private void initHeader() {
    headerView = findViewById(R.id.wb_wbview_headerView);
    if (headerView != null) {
      headerView.setBackClickListener(view -> {
        KeyboardUtils.hideKeyboardFromActivity(activity);
        finish();
      });
      headerView.setTitle(title);
    }
  }

  private void loadUrl() {
    updateTitle(title);
    @SuppressWarnings("unchecked")
    Map<String, String> header = new HashMap<>();
    // The optional "header" extra supplies extra HTTP headers for the first request; without it an
    // empty map is sent.
    if (getIntent() !=null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("header") != null) {
      header = (Map<String, String>) getIntent().getExtras().getSerializable("header");
    }

    if (!TextUtils.isEmpty(url)) {
      // Cookies go in first so the initial request already carries the user's cookie.
      syncCookies(this,url);
      webView.loadUrl(url,header);
    }
  }

  private void initWebView() {
    webView.addPlugins(jsBridge);
    // A second bridge object, exposed to page scripts under the name "mage".
    JsBridge jsBridgeClient = new JsBridge(activity);
    webView.addJsInterface(jsBridgeClient, "mage");

    WebViewWrapper.PageLoadWebViewClient webViewClient =
        new WebViewWrapper.PageLoadWebViewClient(webView) {

          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing the overlay here also resets loadFailed, so each navigation starts without
            // a stale error.
            errorPageView.hideAll();
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            if (!TextUtils.isEmpty(host)) {
              for (BaseJsHandler urlHandler : urlHandlers) {
                // Returning true stops the WebView from loading the URL itself; a URL without a
                // host skips the handlers.
                if (urlHandler.matchesName(host)) {
                  urlHandler.handle(uri, webView.getContext(), view);
                  return true;
                }
              }
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            return super.shouldOverrideUrlLoading(view, url);
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateTitle(view.getTitle());
            // A page titled "Ooops" is treated as an error page. Otherwise the overlay is hidden,
            // unless onReceivedError already flagged this load as failed.
            if (view.getTitle() != null && view.getTitle().equals("Ooops")) {
              errorPageView.showOopsError();
            } else if (!errorPageView.isLoadFailed()) {
              errorPageView.hideError();
            }
          }

          @Override
          public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the invalid certificate, so the page with the SSL error is not
            // loaded.
            handler.cancel();
          }

          @Override
          public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
            // Offline shows the network error, and any other failure shows the oops error; both
            // set loadFailed, which onPageFinished honours.
            if (!NetworkUtils.isNetworkAvailable()) {
              errorPageView.showLoadError();
            } else {
              errorPageView.showOopsError();
            }
          }
        };

    WebViewWrapper.ProgressChromeClient chromeClient =
        new WebViewWrapper.ProgressChromeClient(webView) {
          @Override
          public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle(title);
          }

          @Override
          public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // A script closing the window ends the activity.
            finish();
          }

          @Override
          public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
            WebViewActivity.this.filePathCallbacks = filePathCallbacks;
            WebViewActivity.this.openFileChooser();
            // Returning true tells the WebView that the activity owns the request and will call
            // filePathCallbacks later.
            return true;
          }
        };

    webView.setWebViewClient(webViewClient);
    webView.setWebChromeClient(chromeClient);
  }

  private void openFileChooser() {
    try {
      Intent content;
      content = new Intent(Intent.ACTION_GET_CONTENT);
      content.addCategory(Intent.CATEGORY_OPENABLE);
      if (acceptAllTypes) {
        content.setType("*/*");
      } else {
        content.setType("image/*");
      }
      // Request code 10000 is what onActivityResult matches to deliver the picked files.
      startActivityForResult(Intent.createChooser(content, "Image Chooser"), 10000);
    } catch (Exception t) {
      t.printStackTrace();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    webView.resume();
  }

  @Override protected void onPause() {
    super.onPause();
    webView.pause();
  }

  @Override public void onBackPressed() {
    // Back walks the page history first and only leaves the activity when no history remains.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    webView.destroy();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results for other requests, or results arriving when no callback waits, are ignored.
    if (requestCode != 10000 || (filePathCallback == null && filePathCallbacks == null)) {
      return;
    }
    // Null on cancel or on an empty result; only the single-Uri callback uses this value.
    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
    if (filePathCallbacks != null) {
      handleFileChooserResult(requestCode, resultCode, data);
    } else if (filePathCallback != null) {
      filePathCallback.onReceiveValue(result);
      filePathCallback = null;
    }
  }

  /**
   * Builds the Uri array for the multi-file callback. For example, a three-item ClipData gives
   * three Uris, but a non-null data string then replaces them with a one-element array. A cancel,
   * or a missing Intent, passes null, which still completes the request.
   */
  @TargetApi(21)
  private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == 10000 && (filePathCallbacks != null)) {
      Uri[] results = null;
      if (resultCode == Activity.RESULT_OK && intent != null) {
        String dataString = intent.getDataString();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            results[i] = item.getUri();
          }
        }
        if (dataString != null) {
          results = new Uri[] { Uri.parse(dataString) };
        }
      }
      filePathCallbacks.onReceiveValue(results);
      // Cleared so that a later result cannot reach a callback already answered.
      filePathCallbacks = null;
    }
  }

  @Override public void onRetry(int retryCode) {
    // retryCode is not consulted; every retry reloads the page.
    reloadPage();
  }

  public void updateTitle(String title) {
    // Page titles only show when titleEnabled is set and no title came with the Intent.
    if (headerView != null && titleEnabled && TextUtils.isEmpty(this.title)) {
      headerView.setTitle(title);
    }
  }

  public void reloadPage() {
    errorPageView.hideAll();
    // When offline, the load error is shown and the refresh is skipped.
    if (!NetworkUtils.isNetworkAvailable()) {
      errorPageView.showLoadError();
      return;
    }
    if(webView != null){
      webView.refresh();
    }
  }

  /**
   * 打开web之前 同步用户信息
   */
  private void syncCookies(Context context,String url) {
    try {
      // createInstance must come before getInstance; sync then flushes the cookie that setCookie
      // stored for this URL.
      CookieSyncManager.createInstance(context);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setCookie(url, ServiceRegistry.getUserManager().getCookie());
      CookieSyncManager.getInstance().sync();
    } catch (Exception exc) {
      // Any failure is reported as a WEBVIEW_CATCH analytics event carrying the exception text,
      // and the activity is closed.
      Map<String, String> attachParams = new HashMap<>();
      attachParams.put("Exception", exc.toString());
      ProduceEvent event = new ProduceEvent();
      event.setActionAndRecord("WEBVIEW_CATCH");
      event.addArgs(attachParams);
      AnalyticsReporter.reportShow(event);
      finish();
    }
  }
}
