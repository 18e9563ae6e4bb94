/*
 * Checks that the general web view screen, opened with NavigationUtils.openWebView, loads the
 * requested page and registers both the "mage" and "MageJsBridge" JavaScript interfaces. The test
 * captures the started intent, builds the activity from it and drains the main looper before
 * reading the WebView's shadow.
 */
package com.calbenor.android.webview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void openedPageLoadsWithTheAppBridges() {
        NavigationUtils.openWebView(RuntimeEnvironment.getApplication(), "https://h5.example/about", "About");
        Intent intent = Backend.nextStarted();

        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Here the WebView is found by its layout id, unlike the tree walk used for the simple web
        // view screen.
        WebView webView = activity.findViewById(R.id.wb_webView);
        assertEquals("https://h5.example/about", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("mage"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("MageJsBridge"));
    }
}
