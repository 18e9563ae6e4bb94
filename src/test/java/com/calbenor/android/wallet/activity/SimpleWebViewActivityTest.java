/*
 * Checks that the simple web view screen, opened through NavigationUtils, loads the given page and
 * exposes a "mage" JavaScript interface whose common params carry ctype "android". The test
 * captures the intent the navigation helper starts, builds the activity from it, drains the main
 * looper and finds the WebView by walking the decor view. No Backend server is started here.
 */
package com.calbenor.android.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.wallet.invitevideo.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {

    @Test
    public void walletPageLoadsWithTheCommonParamsBridge() {
        NavigationUtils.openSimpleWebViewWithParams(RuntimeEnvironment.getApplication(), "https://h5.example/rules", "Rules", 0, true, 0);
        // Building the activity from the captured intent means it gets exactly the extras the
        // production helper puts in.
        Intent intent = Backend.nextStarted();

        SimpleWebViewActivity activity = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertEquals("https://h5.example/rules", shadowOf(webView).getLastLoadedUrl());
        // The cast fails if the "mage" interface is registered with some other type.
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("mage");
        assertEquals("android", JSON.parseObject(bridge.getCommon()).getString("ctype"));
    }

    /**
     * Depth-first search in child order: the first WebView found is returned, and null comes back
     * when the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
