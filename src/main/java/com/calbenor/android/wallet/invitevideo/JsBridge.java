/*
 * Exposes two methods to page JavaScript through WebView's JavascriptInterface mechanism. One
 * returns the app's common request parameters as a JSON object string. The other saves the
 * referring page name and opens the recording screen with a new video.
 */
package com.calbenor.android.wallet.invitevideo;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.net.CommonParams;

import java.util.Map;

import org.json.JSONObject;

public class JsBridge {

    private Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getCommon() {
        JSONObject object = new JSONObject();
        Map<String, String> maps = CommonParams.getCommonParams().getParams();
        // Any failure while copying ends the loop silently, so the page receives whatever keys
        // were copied so far, possibly just "{}".
        try {
            for (String key : maps.keySet()) {
                object.put(key, maps.get(key));
            }
        } catch (Throwable ignore) {
        }
        return object.toString();
    }

    @JavascriptInterface
    public void goRecord(String pageName) {
        AnalyticsUtils.saveReferPage(pageName);
        Video video = new Video();
        video.setResType(1);
        // The builder carries the new video to the recording screen, opened from the activity
        // given at construction.
        RecordNav.navigateToRecord(activity, ToRecordExtra.builder().video(video).build());
    }
}
