/*
 * Hosts an invite video screen. It reads a "url" extra and passes it, together with an
 * InviteVideoView, to InviteVideoPresenter, then forwards start, pause, resume and stop to that
 * presenter. Each resume and pause also sends a WalletAnalytics event.
 */
package com.calbenor.android.wallet.activity;

import android.content.Intent;
import android.os.Bundle;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.android.wallet.invitevideo.InviteVideoView;
import com.calbenor.android.wallet.presenter.InviteVideoPresenter;

public class InviteHotVideoActivity extends BaseFragmentActivity {

    private InviteVideoPresenter controller;

    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_hot_video_activity);
        // The URL must be read before the presenter is built because the constructor takes it; it
        // stays null when the intent has no extras.
        readUrlFromIntent();
        controller = new InviteVideoPresenter(new InviteVideoView(this), videoUrl);
        controller.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
        // Runs on every pause, not only on final exit, so one visit can report this event several
        // times.
        WalletAnalytics.reportHotActivityClicked();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
        WalletAnalytics.reportHotActivityShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.stop();
    }

    private void readUrlFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                videoUrl = bundle.getString("url");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * controller is null only before onCreate has run, which the guard covers.
     */
    public void refresh() {
        if (controller != null) {
            controller.cancelInvite();
        }
    }
}
