/*
 * Builds the profile page's tab fragments and passes refresh and empty-list signals between them
 * and UserInfoTabView. reload and reloadTabs rebuild a SparseArray of TabPage keyed by tab type
 * and hand the fragments to the view in key order. Type 0 is always added, type 1 is added only
 * for the current uid, and type 2 only for a musician. The presenter is the fragments'
 * empty-action and boolean callback, and turns those signals into record-button and ask-for
 * visibility changes on the view. pageView must be non-null before reload, because setupTabs reads
 * the user from it.
 */
package com.calbenor.android.ui.ugc.userinfo.tab;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.base.widget.callback.BooleanCallback;

import java.util.ArrayList;
import java.util.List;

public class UserInfoTabPresenter implements UserVideoFragment.EmptyActionListener,
        BooleanCallback {

    private UserInfoTabView pageView = null;
    /**
     * Keys are tab types, not pager positions. SparseArray keeps keys sorted, so valueAt order is
     * 0, 1, 2 with missing keys skipped. For example, a musician viewed by someone else gets keys
     * 0 and 2 at positions 0 and 1.
     */
    private SparseArray<TabPage> tabs = new SparseArray<>();
    private String userId;
    private String fromSource;


    public UserInfoTabPresenter(UserInfoTabView pageView, String userId, String fromSource) {
        this.userId = userId;
        this.fromSource = fromSource;
        this.pageView = pageView;
    }

    public SparseArray<TabPage> getTabs() {
        return tabs;
    }

    /**
     * Clearing first means a reload never keeps fragments from an earlier call. The musician check
     * reads pageView rather than the view parameter.
     */
    private void setupTabs(UserInfoTabView view, String userId, String source) {
        getTabs().clear();
        getTabs().put(0, createTab(userId, source, 0));
        if (isValidTab(userId)) {
            getTabs().put(1, createTab(userId, source, 1));
        }
        if (UserBadges.isMusician(pageView.getUser())) {
            getTabs().put(2, createTab(userId, source, 2));
        }
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0, size = getTabs().size(); i < size; i++) {
            fragments.add(getTabs().valueAt(i).fragment);
        }
        view.setFragments(fragments);
    }

    public boolean isValidTab(String userId) {
        return UserBadges.isCurrentUid(userId);
    }

    /**
     * Any type other than 0 or 1 builds the music fragment. When pageView or its user is null,
     * that fragment gets an empty id.
     */
    private TabPage createTab(String userId, String source, int type) {
        TabPage tab = new TabPage();
        if (type == 1) {
            tab.fragment = LikedVideoFragment.newInstance(userId, source, this);
        } else if (type == 0) {
            tab.fragment = UserVideoFragment.newInstance(userId, source, this, this);
        } else {
            tab.fragment = UserMusicFragment.newInstance(pageView != null && pageView.getUser() != null ?
                            pageView.getUser().getMageId() : "",
                    this);
        }

        return tab;
    }

    /**
     * Returns the pager position, not the tab type. Position 0 is still always the type-0 tab,
     * because key 0 is always put and sorts first.
     */
    public int getCurrentTab() {
        return pageView.getCurrentPage();
    }

    public void stopAnimations() {
        if (pageView != null) {
            pageView.stopBounce();
        }
    }

    public void reload() {
        setupTabs(this.pageView, this.userId, fromSource);
    }

    /**
     * Only list fragments and the music fragment react to the reason string. Any other fragment
     * type in the array is skipped.
     */
    public void dispatchRefresh(String reason) {
        for (int i = 0, size = getTabs().size(); i < size; i++) {
            TabPage tab = getTabs().valueAt(i);

            if (tab.fragment instanceof UserInfoListFragment) {
                ((UserInfoListFragment) tab.fragment).requestPage(true, reason);
            }

            if (tab.fragment instanceof UserMusicFragment) {
                ((UserMusicFragment) tab.fragment).reloadWithReason(reason);
            }
        }
    }

    public void refreshAll() {
        dispatchRefresh("other");
    }

    /**
     * Acts only when the requested state differs from the current expansion, caching is supported
     * and the button is marked visible. Repeating the same result is therefore a no-op.
     */
    @Override
    public void onResult(boolean result) {
        if (pageView.isRecordExpanded() != result && UgcVideoHelper.isCacheSupported() && pageView.isRecordVisible()) {
            if (result) {
                pageView.showRecord();
            } else {
                pageView.hideRecord();
            }
        }
    }

    @Override
    public void onEmptyAction() {
        // Only the first tab, the user's own videos, may show the record button. The ask-for
        // button below follows the VIP value on every tab, and is shown for any nonzero value,
        // including a negative one.
        if (getCurrentTab() == 0) {
            if (UserBadges.isCurrentUid(userId) && UserBadges.getSelfVipExtend() > 0) {
                pageView.setRecordExpanded(true);
                pageView.setRecordVisibility(View.VISIBLE);
            } else {
                pageView.setRecordVisibility(View.GONE);
            }
        }
        pageView.setAskForVisibility(UserBadges.getSelfVipExtend() != 0 ? View.VISIBLE : View.GONE);
    }

    public void reloadTabs() {
        setupTabs(pageView, userId, fromSource);
    }

    public static class TabPage {
        public Fragment fragment;
    }
}
