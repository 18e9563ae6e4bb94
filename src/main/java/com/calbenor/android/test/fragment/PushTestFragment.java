/*
 * Debug screen that asks the server to send a test push notification, with a landing link built
 * from either a vid or a uid typed into the form. Two buttons collect the title, body, target id
 * and short-message checkbox, then call sendPush. sendPush builds the request parameters and posts
 * them asynchronously to the push endpoint, then shows the returned message id or the error in a
 * toast. The device's push token is displayed so it can be selected and copied.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.annotation.JSONField;
import com.calbenor.android.R;
import com.calbenor.android.core.push.internal.util.PushTokenHelper;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.RequestParams;

import java.util.Locale;

public class PushTestFragment extends Fragment {
    protected View rootView;

    private static final String PUSH_PATH = UrlConfig.buildUrl("/push/inner/msg");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_push, container, false);
            bindButtons();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void bindButtons() {

        rootView.findViewById(R.id.vid_push).setOnClickListener(v -> {
            String title = ((EditText) rootView.findViewById(R.id.title)).getText().toString();
            String body = ((EditText) rootView.findViewById(R.id.info)).getText().toString();
            String vid = ((EditText) rootView.findViewById(R.id.vid_info)).getText().toString();
            boolean short_msg = ((CheckBox) rootView.findViewById(R.id.checkbox)).isChecked();
            // The vid send is deferred by 2000 ms on the main thread. The form values are read at
            // click time, so edits made during the delay do not change what is sent.
            AppContext.postToMainDelayed(() -> sendPush(title, body, vid, "", short_msg), 2000L);
        });

        rootView.findViewById(R.id.user_push).setOnClickListener(v -> {
            String title = ((EditText) rootView.findViewById(R.id.title)).getText().toString();
            String body = ((EditText) rootView.findViewById(R.id.info)).getText().toString();
            String uid = ((EditText) rootView.findViewById(R.id.user_info)).getText().toString();
            boolean short_msg = ((CheckBox) rootView.findViewById(R.id.checkbox)).isChecked();
            // This send happens at once; the empty vid makes sendPush build the landing link from
            // the uid field.
            sendPush(title, body, "", uid, short_msg);
        });

        String token = PushTokenHelper.getToken();
        TextView tv = rootView.findViewById(R.id.token);
        // Selectable text lets the token be copied straight from the screen.
        tv.setText("GCMToken:" + token);
        tv.setTextIsSelectable(true);
    }

    /**
     * This is the response body type; fastjson maps the JSON key pushId onto pushMsgId.
     */
    static class PushResult {
        @JSONField(name = "pushId")
        String pushMsgId;
    }

    private void sendPush(String title, String body, String vid, String uid, boolean short_msg) {
        RequestParams params = new RequestParams();
        // The uid parameter always comes from the user manager; the uid typed in the form only
        // shapes the landing link.
        params.putParam("uid", ServiceRegistry.getUserManager().getUid());
        params.putParam("title", title);
        params.putParam("body", body);
        params.putParam("data", "");
        // A checked short-message box sends msgType 1; otherwise it sends 0.
        params.putInt("msgType", short_msg ? 1 : 0);
        params.putParam("caller", "test");
        // A non-empty vid wins over uid. When both are empty, a toast is shown and no request is
        // made.
        if (!TextUtils.isEmpty(vid)) {
            params.putParam("landingUrl", buildLandingUrl(vid, 1));
        } else if (!TextUtils.isEmpty(uid)) {
            params.putParam("landingUrl", buildLandingUrl(uid, 2));
        } else {
            Toast.makeText(getContext(), "vid和uid不能同时为空", Toast.LENGTH_SHORT).show();
            return;
        }
        params.putParam("pushType", "100");
        params.putParam("pushSubType", "102");
        HttpClient.requestCommonAsync(PUSH_PATH, params, new ResponseCallback<PushResult>() {
            @Override
            public void onSuccess(PushResult object) {
                String msgId = object.pushMsgId;
                Toast.makeText(getContext(), "push发送成功:" + msgId, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), "push发送失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String buildLandingUrl(String entity_id, int type) {
        String landingUrl = "";
        switch (type) {
            case 1:
                landingUrl = String.format(Locale.CHINA, "mage://push/?vid=%s&type=200", entity_id);
                break;
            case 2:
                landingUrl = String.format(Locale.CHINA, "mage://push/?uid=%s&type=100", entity_id);
                break;
        }

        return landingUrl;
    }
}
