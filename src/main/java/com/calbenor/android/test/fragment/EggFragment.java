/*
 * Diagnostics screen. On first view creation it sets the activity title and builds a text block of
 * client, device, channel, model and app-version identifiers plus fixed build metadata. It shows
 * that block and lets a button copy it exactly to the clipboard. For a logged-in user, the uid and
 * MageId lines are appended. A watchword field launches EggActivity with the typed text whenever
 * the text changes to something non-empty.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calbenor.android.R;
import com.calbenor.android.test.activity.EggActivity;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.ChannelManager;
import com.calbenor.base.app.DeviceIdManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ViewUtils;

public class EggFragment extends Fragment {

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_egg, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        ViewUtils.setActivityTitle(getActivity(), "VMate \ud83d\ude00\ud83d\ude01\ud83d\ude04");
        showAppInfo();
        setupWatchwordInput();
    }

    private void showAppInfo() {
        StringBuilder sb = new StringBuilder();
        // Each line ends with \r\n except the final MageId line.
        sb.append("clientId:").append(AppSettings.getClientId()).append("\r\n");
        sb.append("deviceId:").append(DeviceIdManager.getDeviceId()).append("\r\n");
        sb.append("utdid:").append(AppSettings.getUtdid()).append("\r\n");
        sb.append("andid:").append(AppSettings.getDeviceUuid()).append("\r\n");
        sb.append("gaid:").append(AppSettings.getPushRegistrationId()).append("\r\n");
        sb.append("channel:").append(ChannelManager.getChannelId()).append("\r\n");
        sb.append("subChannel:").append(ChannelManager.getSubChannel()).append("\r\n");
        sb.append("brand:").append(AppSettings.getBrand()).append("\r\n");
        sb.append("model:").append(AppSettings.getModel()).append("\r\n");
        // The version is the name and the build code joined by a dot; for example, "1.2" and 45
        // give version:1.2.45.
        sb.append("version:").append(AppSettings.getAppVersion()).append(".").append(AppSettings.getVersionCode()).append("\r\n");
        // These build metadata values are fixed strings in this code, not read at runtime.
        sb.append("gitCommitId:").append("d01656ca2").append("\r\n");
        sb.append("jenkinsTaskId:").append("1329").append("\r\n");
        sb.append("buildTime:").append("2019-04-02 18:16:26").append("\r\n");

        IUserManager userManager = ServiceRegistry.getUserManager();
        // getUser is called only behind this login check, so a logged-out user gets no Uid or
        // MageId lines.
        if (userManager.isLoggedIn()) {
            sb.append("Uid:").append(userManager.getUser().getUid()).append("\r\n");
            sb.append("MageId:").append(userManager.getUser().getMageId());
        }
        // The copy listener captures this string, so it copies the text as built at view creation,
        // even if login state changes later.
        String content = sb.toString();
        ViewUtils.setTextById(rootView, R.id.tv_app_info, content);
        ViewUtils.setOnClickById(rootView, R.id.btn_copy_app_info, view -> {
            ViewUtils.showToast("Copy to clipboard");
            AndroidUtil.copyToClipboard(content);
        });
    }

    private void setupWatchwordInput() {
        EditText watchwordInput = rootView.findViewById(R.id.tv_watchword);
        watchwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on each edit, so typing "ab" launches the activity with "a"
                // and then again with "ab"; clearing the field launches nothing.
                if (!CollectionUtils.isEmpty(s)) {
                    EggActivity.startWithMode(getContext(), s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
