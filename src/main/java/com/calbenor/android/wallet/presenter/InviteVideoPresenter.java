package com.calbenor.android.wallet.presenter;

import com.calbenor.android.ui.ugc.userinfo.tab.UserInfoListFragment;
import com.calbenor.android.wallet.fragment.HotVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class InviteVideoPresenter implements HotVideoFragment.HotVideoListener {
    private com.calbenor.android.wallet.invitevideo.BaseInviteVideoView callback = null;
    private String sourceId;
    private HotVideoFragment inviteManager;

    public InviteVideoPresenter(com.calbenor.android.wallet.invitevideo.BaseInviteVideoView callback, String sourceId) {
        this.sourceId = sourceId;
        this.callback = callback;
    }

    /**
     * Wraps the hot-video fragment in a one-item list for the presenter, then asks the callback to
     * load the video URL.
     */
    private void bindInvite(com.calbenor.android.wallet.invitevideo.BaseInviteVideoView presenter, String sourceId) {
        inviteManager = HotVideoFragment.newInstance(sourceId, this);
        List<UserInfoListFragment> fragments = new ArrayList<>();
        fragments.add(inviteManager);
        presenter.showVideos(fragments);
        if (callback != null) {
            callback.loadVideoUrl(sourceId);
        }
    }

    /**
     * Does nothing before start() has created the fragment.
     */
    public void cancelInvite() {
        if (inviteManager != null) {
            //取消
            inviteManager.requestPage(true, "other");
        }
    }

    /**
     * Each call builds and shows a new fragment.
     */
    public void start() {
        bindInvite(callback, sourceId);
    }

    public void pause() {
        if (callback != null) {
            callback.onPause();
        }
    }

    public void resume() {
        if (callback != null) {
            callback.onResume();
        }
    }

    public void stop() {
        if (callback != null) {
            callback.onDestroy();
        }
    }

    @Override
    public void onUrlChanged(String url) {
    }

    @Override
    public void onRefresh() {
        callback.finishRefresh();
    }
}
