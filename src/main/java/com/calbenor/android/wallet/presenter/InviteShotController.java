/*
 * Sets up an InviteVideoPanel from the invite bean and entry source found in a Bundle and forwards
 * lifecycle calls to it. It saves the same two values back, so a recreated screen can call init
 * with its saved state.
 */
package com.calbenor.android.wallet.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.android.wallet.bean.WalletConstants;
import com.calbenor.android.wallet.bean.WalletInviteBean;
import com.calbenor.android.wallet.invitevideo.InviteVideoPanel;

/**
 * The invite card screen: shows the invite page of the WalletInviteBean with its rules, and shares
 * the invite when the invite button is tapped.
 */
public class InviteShotController {
    private final Activity activity;
    private InviteVideoPanel panel;
    private WalletInviteBean inviteBean;
    private int inviteFrom;

    public InviteShotController(Activity activity) {
        this.activity = activity;
    }

    /**
     * init must run first: the panel is created only here, and pause, resume and destroy use it
     * without a null check. A missing bean leaves the panel with no rules or page.
     */
    public void init(Bundle bundle) {
        inviteBean = bundle.getParcelable(WalletConstants.BUNDLE_KEY_WALLET_INVITE_BEAN);
        inviteFrom = bundle.getInt(WalletConstants.BUNDLE_KEY_INVITE_FROM);
        panel = new InviteVideoPanel(activity);
        panel.setListener(this);
        if (inviteBean != null) {
            panel.setDetail(inviteBean.getShareRules());
            panel.loadUrl(inviteBean.getH5Url());
        }
    }

    public void onInviteClick() {
        ShareLauncher.shareInvite(activity);
    }

    public void onBackClick() {
        activity.finish();
    }

    public void pause() {
        panel.onPause();
    }

    public void resume() {
        panel.onResume();
    }

    public void destroy() {
        panel.onDestroy();
    }

    public void saveState(Bundle outState) {
        // Written under the keys init reads, so the saved bundle can be handed straight back to
        // init.
        outState.putParcelable(WalletConstants.BUNDLE_KEY_WALLET_INVITE_BEAN, inviteBean);
        outState.putInt(WalletConstants.BUNDLE_KEY_INVITE_FROM, inviteFrom);
    }
}
