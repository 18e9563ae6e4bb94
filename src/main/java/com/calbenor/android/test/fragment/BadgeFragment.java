/*
 * Test screen for the app badge. Three buttons raise, lower or clear the badge through
 * BadgeManager. A confirm button reads a number of seconds from a text field and stores it in
 * AppSettings as the badge update delay, converted to milliseconds. All four buttons share one
 * click handler that dispatches on view id.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calbenor.android.R;
import com.calbenor.android.core.badge.BadgeManager;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.ToastUtils;

public class BadgeFragment extends Fragment implements View.OnClickListener {

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once, so the listeners are bound only on that first pass.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_badge, container, false);
            bindClickListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.inc).setOnClickListener(this);
        rootView.findViewById(R.id.dec).setOnClickListener(this);
        rootView.findViewById(R.id.clean).setOnClickListener(this);
        rootView.findViewById(R.id.confirm).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Any id not bound in bindClickListeners falls to default and does nothing.
        switch (v.getId()) {
            case R.id.inc:
                BadgeManager.increaseBadge();
                break;
            case R.id.dec:
                BadgeManager.decreaseBadge();
                break;
            case R.id.clean:
                BadgeManager.clearBadge();
                break;
            case R.id.confirm:
                // input is in seconds; invalid or zero input falls back to 30 minutes
                String input = ((EditText) rootView.findViewById(R.id.input)).getText().toString();
                int time;
                try {
                    time = Integer.parseInt(input);
                } catch (Throwable e) {
                    // Catching Throwable sends empty or non-numeric text into the same zero case
                    // as a typed 0.
                    time = 0;
                }
                if (time == 0) {
                    ToastUtils.showToast("设置失败，恢复默认值30分钟");
                    // 30 * 60 * 1000 = 1,800,000 ms.
                    AppSettings.setBadgeUpdateDelay(30 * 60 * 1000);
                } else {
                    // For example, an input of 90 stores 90 * 1000 = 90,000 ms.
                    AppSettings.setBadgeUpdateDelay(time * 1000);
                }
                break;
            default:
                break;
        }
    }
}
