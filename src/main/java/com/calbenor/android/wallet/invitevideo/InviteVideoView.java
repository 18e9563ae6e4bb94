/*
 * Adds nothing to BaseInviteVideoView; it only narrows the host to InviteHotVideoActivity, whose
 * refresh the base drives.
 */
package com.calbenor.android.wallet.invitevideo;

import com.calbenor.android.wallet.activity.InviteHotVideoActivity;

/**
 * The view half of the hot-video invite page, bound to its activity's layout.
 */
public class InviteVideoView extends BaseInviteVideoView {

    public InviteVideoView(InviteHotVideoActivity activity) {
        super(activity);
    }
}
