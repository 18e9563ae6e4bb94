/*
 * Binds an invite screen's views from the activity layout: a web view, an invite button, a detail
 * label and a header. Invite clicks and back presses go to an InviteShotController supplied
 * through setListener, and the back press first steps back through the embedded page's history.
 * While the app context is not ready, a scale-up animation runs on the invite button. The owning
 * activity is expected to call onResume, onPause and onDestroy so that both the web view and the
 * animation follow its lifecycle.
 */
package com.calbenor.android.wallet.invitevideo;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.wallet.presenter.InviteShotController;
import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.language.widget.TextView;
import com.calbenor.base.util.CollectionUtils;

public class InviteVideoPanel {

    private Activity activity;

    private SimpleWebView webView;

    private Animation animation;

    private TextView detailText;

    private InviteShotController listener;

    public InviteVideoPanel(Activity activity){
        this.activity = activity;
        webView = activity.findViewById(R.id.webview);
        ImageView invite = activity.findViewById(R.id.invite);
        detailText = activity.findViewById(R.id.detail);
        HeaderView headerView = activity.findViewById(R.id.wb_wbview_headerView);
        headerView.setTitle(activity.getResources().getString(R.string.wallet_invite_shot));
        // Loaded once here and kept in the field, so onResume and onPause restart and cancel this
        // same instance.
        animation = AnimationUtils.loadAnimation(activity, R.anim.view_scale_up);
        if (!AppContext.isReady()) {
            invite.startAnimation(animation);
        }
        // The analytics event is sent before the null check, so every click is counted even when
        // no controller has been set yet.
        invite.setOnClickListener(view -> {
            WalletAnalytics.reportInviteBottomClick();
            if (listener != null) {
                listener.onInviteClick();
            }
        });
        headerView.setBackClickListener(view -> {
            // goBack returns true only when the page had history and stepped back; the controller
            // hears about the back press only once the page is at the start of its history.
            if (!webView.goBack()) {
                listener.onBackClick();
            }
        });
    }

    public void setListener(InviteShotController listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.setCacheable(true);
            // Registered before loadUrl because a WebView exposes injected objects to pages only
            // from the next load, so the first page can already call the "mage" object.
            webView.addJavascriptInterface(new JsBridge(activity), "mage");
            webView.loadUrl(url);
        }
    }

    public void setDetail(String detail) {
        // A detail that CollectionUtils treats as empty leaves the label's current text unchanged.
        if (detailText != null && !CollectionUtils.isEmpty(detail)) {
            detailText.setText(detail);
        }
    }

    public void onResume() {
        if (webView != null){
            webView.onResume();
        }

        // Uses the same readiness check as the constructor, so the animation is restarted only in
        // the state where it was first started.
        if (!AppContext.isReady()) {
            if (animation != null) {
                animation.reset();
                animation.start();
            } else {
                animation = AnimationUtils.loadAnimation(AppContext.getAppContext(), R.anim.view_scale_up);
                animation.start();
            }
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        if (animation != null && !AppContext.isReady()) {
            animation.cancel();
        }
    }

    public void onDestroy() {
        if (webView != null) {
            webView.onDestroy();
        }
        if (animation != null && !AppContext.isReady()) {
            animation.cancel();
        }
    }
}
