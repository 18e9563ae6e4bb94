/*
 * Shows one-time recording tips and runs a looping hint animation on the magic button. Each tip is
 * shown once: its preference flag defaults to true and is set to false right after the tip is
 * shown. The magic hint reads the "record_magic" entry of the shared key-value store and, after a
 * delay, alternates the button between a remote preview image and the default icon. Each scale
 * animation's end listener starts the other step, so the loop runs until the view reports it is
 * stopped. startListening and stopListening should be paired so that store changes re-run
 * scheduleMagicHint only while registered.
 */
package com.ali.android.record.controller.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.ui.widget.TipAnimator;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.RecordSourceView;

public class HintController {
    private TextView tipText;
    private RecordSourceView magicIcon;
    private TipAnimator tipAnimator;
    private ViewGroup container;
    /**
     * Held in a field so that removeListener in stopListening receives the same instance that
     * addListener registered.
     */
    private KeyValueStore.MapCallback listener = (map) -> onMagicChanged();

    public HintController(ViewGroup viewGroup) {
        container = viewGroup;
        bindViews();
    }

    private void bindViews() {
        tipText = container.findViewById(R.id.record_friendly_tips);
        magicIcon = container.findViewById(R.id.record_magic);
        magicIcon.setSourceViewResource(R.drawable.ugc_icon_magic);
    }

    public void showRecordTips() {
        boolean showTips = SpUtil.getBoolean("pre_key_record_tips_guide", true);
        if (showTips) {
            Context context = tipText.getContext();
            // The animator is created lazily and shared by both tip methods, so later tips reuse
            // the first instance.
            if (tipAnimator == null) {
                tipAnimator = new TipAnimator(context);
            }
            tipAnimator.showTip(tipText, context.getResources().getString(R.string.record_fridenly_tips_front));
            // The flag is cleared only after the tip is shown, so the tip appears only on the
            // first call that finds the flag still true.
            SpUtil.putBoolean("pre_key_record_tips_guide", false);
        }
    }

    void showBackCameraTips() {
        if (SpUtil.getBoolean("pre_key_back_camera_filter", true)) {
            Context context = tipText.getContext();
            if (tipAnimator == null) {
                tipAnimator = new TipAnimator(context);
            }
            tipAnimator.showTip(tipText, context.getResources().getString(R.string.record_fridenly_tips_back));
            SpUtil.putBoolean("pre_key_back_camera_filter", false);
        }
    }

    public void hide() {
        tipText.setVisibility(View.GONE);
    }

    public void scheduleMagicHint() {
        if (magicIcon != null) {
            // The hint needs both conditions: the store entry must be showing and must have a
            // non-empty image URL; otherwise nothing is scheduled.
            boolean isReady = ServiceRegistry.getKeyValueStore().isShowing("record_magic");
            String iconUrl = ServiceRegistry.getKeyValueStore().getStatus("record_magic").getImg();
            if (isReady && !TextUtils.isEmpty(iconUrl)) {
                String url = ImageUrlBuilder.buildSquareUrl(iconUrl, 128);
                // The 1500 ms delay runs on the main thread; showMagicPreview checks isStopped
                // again because the button may have been stopped while the delay was pending.
                AppContext.postToMainDelayed(() -> showMagicPreview(url), 1500L);
            }
        }
    }

    private void showMagicPreview(String url) {
        // Starts one half of the loop: the remote preview is shown, and the end of its scale
        // animation hands control to showMagicIcon with the same URL.
        if (!magicIcon.isStopped()) {
            magicIcon.setSourceViewBackground(url);
            magicIcon.setAnimationListener(() -> showMagicIcon(url));
            magicIcon.startScaleAnimation();
        }
    }

    private void showMagicIcon(String url) {
        if (!magicIcon.isStopped()) {
            // Overlay views added for the preview are removed before the default icon is restored;
            // the end of the next animation calls showMagicPreview again.
            magicIcon.removeOverlayViews();
            magicIcon.setSourceViewResource(R.drawable.ugc_icon_magic);
            magicIcon.setAnimationListener(() -> showMagicPreview(url));
            magicIcon.startScaleAnimation();
        }
    }

    /**
     * Store changes simply re-run the scheduling check, so a newly published image starts the hint
     * without another call from outside.
     */
    private void onMagicChanged() {
        scheduleMagicHint();
    }

    public void startListening() {
        ServiceRegistry.getKeyValueStore().addListener("record_magic", listener);
    }

    public void stopListening() {
        ServiceRegistry.getKeyValueStore().removeListener("record_magic", listener);
    }
}
