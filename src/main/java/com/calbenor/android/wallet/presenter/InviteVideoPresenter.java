/*
 * Presenter that fills an invite-video view with a single hot-video fragment for one source id and
 * forwards lifecycle calls to that view. start creates the fragment with this presenter as its
 * listener, shows it in a one-item list and asks the view to load the video for the source id.
 * pause, resume and stop map to the view's onPause, onResume and onDestroy. The fragment calls
 * back onRefresh, which ends the view's refresh state.
 */
package com.calbenor.android.wallet.presenter;

import com.calbenor.android.ui.ugc.userinfo.tab.UserInfoListFragment;
import com.calbenor.android.wallet.fragment.HotVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class InviteVideoPresenter implements HotVideoFragment.HotVideoListener {
    private com.calbenor.android.wallet.invitevideo.BaseInviteVideoView view = null;
    private String sourceId;
    private HotVideoFragment hotVideoFragment;

    public InviteVideoPresenter(com.calbenor.android.wallet.invitevideo.BaseInviteVideoView view, String sourceId) {
        this.sourceId = sourceId;
        this.view = view;
    }

    /**
     * Wraps the hot-video fragment in a one-item list for the presenter, then asks the view to
     * load the video URL.
     */
    private void bindInvite(com.calbenor.android.wallet.invitevideo.BaseInviteVideoView videoView, String sourceId) {
        hotVideoFragment = HotVideoFragment.newInstance(sourceId, this);
        List<UserInfoListFragment> fragments = new ArrayList<>();
        fragments.add(hotVideoFragment);
        videoView.showVideos(fragments);
        if (view != null) {
            view.loadVideoUrl(sourceId);
        }
    }

    /**
     * Does nothing until start has created the fragment. After that it asks the fragment to
     * request its page with true and "other".
     */
    public void cancelInvite() {
        if (hotVideoFragment != null) {
            //取消
            hotVideoFragment.requestPage(true, "other");
        }
    }

    public void start() {
        bindInvite(view, sourceId);
    }

    public void pause() {
        if (view != null) {
            view.onPause();
        }
    }

    public void resume() {
        if (view != null) {
            view.onResume();
        }
    }

    public void stop() {
        if (view != null) {
            view.onDestroy();
        }
    }

    @Override
    public void onUrlChanged(String url) {
    }

    @Override
    public void onRefresh() {
        view.finishRefresh();
    }
}
