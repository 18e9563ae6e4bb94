/*
 * Hooks a host implements to hear about finished gift combos and the reward panel closing.
 */
package com.calbenor.android.ui.ugc.videodetail.controls;

import com.calbenor.android.ui.ugc.reward.bean.Gift;

public interface GiftSenderCallback {
    void onSidebarUpdate();
    void onGiftSent(Gift gift);
    void onPanelClosed();
}
