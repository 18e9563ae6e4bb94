/*
 * Debug panel for the online settings request. showOnlineConfigTest pushes a tool fragment onto
 * the back stack with two buttons; each changes the stored device id and then calls
 * fetchOnlineConfig. fetchOnlineConfig logs that id and later, asynchronously, two fields of the
 * config response, writing both through the button's text listener.
 */
package com.calbenor.android.test.debug;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.calbenor.android.test.fragment.DevToolsFragment;
import com.calbenor.android.ui.widgets.PrefixedLogList;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.model.bean.OnlineConfigResponse;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;

import java.util.UUID;

public class OnlineConfigTest {

    /**
     * The context must be a FragmentActivity, or the cast below throws ClassCastException.
     */
    public static void showOnlineConfigTest(Context context) {
        DevToolsFragment logList = new DevToolsFragment().setTitle("TestOnlineConfig").setLogLimit(1)
                .addButton("reset", view -> {
                    // The stored id is cleared before initUtdid runs, so the fetch uses whatever
                    // id initUtdid leaves in the settings.
                    AppSettings.setUtdid("");
                    UtdidHelper.initUtdid();
                    fetchOnlineConfig(view);
                })
                .addButton("random", view -> {
                    // "Mock_" (5 chars) plus a 36-char UUID gives 41 chars; keeping 24 leaves the
                    // prefix and the UUID's first 19 chars, which end on its third hyphen.
                    AppSettings.setUtdid(("Mock_" + UUID.randomUUID().toString()).substring(0, 24));
                    fetchOnlineConfig(view);
                });
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(android.R.id.content, logList).addToBackStack("TestOnlineConfig").commit();
    }

    private static void fetchOnlineConfig(PrefixedLogList.TextListener listener) {
        logToPanel(listener, "utdid:" + AppSettings.getUtdid());
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/settings/v1/config"), null, new ResponseCallback<OnlineConfigResponse>() {
            @Override
            public void onSuccess(OnlineConfigResponse response) {
                // Only status 0 with non-null data counts as success; otherwise the whole response
                // is appended, so a null response logs "response errornull".
                if (response != null && response.getStatus() == 0 && response.getData() != null) {
                    logToPanel(listener, "useDns:" + response.getData().getUseDnsImgMageShow() + ",fixWidth:" + response.getData().getFixedImgWidth());
                } else {
                    logToPanel(listener, "response error" + response);
                }
            }

            @Override
            public void onError(Throwable e) {
                logToPanel(listener, "response error" + e.getMessage());
            }
        });
    }

    /**
     * A null listener simply drops the message.
     */
    private static void logToPanel(PrefixedLogList.TextListener listener, String message) {
        if (listener != null) {
            listener.onText(message);
        }
    }
}
