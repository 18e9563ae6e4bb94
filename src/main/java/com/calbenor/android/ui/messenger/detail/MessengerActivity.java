/*
 * Hosts the chat detail screen. It inflates the layout, builds a MessengerDetailController for
 * itself, hands it the navigation info from the intent extra "nav_info", and forwards resume,
 * pause and destroy to it.
 */
package com.calbenor.android.ui.messenger.detail;

import android.os.Bundle;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.messenger.MessengerNavInfo;

public class MessengerActivity extends BaseFragmentActivity {
    private MessengerDetailController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);

        // The controller has to exist before initNavInfo runs, because that method calls into it.
        controller = new MessengerDetailController(this);
        initNavInfo();
    }

    private void initNavInfo() {
        MessengerNavInfo navInfo = (MessengerNavInfo) getIntent().getSerializableExtra("nav_info");
        controller.bindNavInfo(navInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
    }
}
