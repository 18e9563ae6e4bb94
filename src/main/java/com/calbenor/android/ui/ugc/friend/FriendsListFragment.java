/*
 * List screen for friend suggestions whose feed source and empty view depend on a friend type read
 * from the arguments. createPage builds a FriendsFeedProvider and, for the find and invite types,
 * points its loader at the join feed with a page size of 6. An observer registered on that page
 * records the count of each data change, which the hosting activity reads through
 * getFacebookCount. onDestroy unregisters it.
 */
package com.calbenor.android.ui.ugc.friend;

import android.os.Bundle;

import com.calbenor.android.R;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.net.UrlConfig;

public class FriendsListFragment extends ListFragment {

    private String friendType;
    private Bundle args;
    private long facebookCount = 0;
    private SimpleFeedPage feedPresenter;

    private DataObserver dataObserver = new DataObserver() {
        @Override
        protected void onDataChanged(DataObserver.PageRequest request) {
            super.onDataChanged(request);
            // Holds the count of the latest data change. After a refresh this includes the three
            // cards FriendsFeedProvider inserts, so 5 server items give 8.
            facebookCount = request.count;
        }
    };

    public static FriendsListFragment newInstance(String type) {
        Bundle args = new Bundle();
        FriendsListFragment fragment = new FriendsListFragment();
        args.putString("friend_type_key", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // friendType stays null without arguments. createPage then keeps the loader's default url,
        // and loadData shows no Facebook empty view.
        args = getArguments();
        if (args != null) {
            friendType = args.getString("friend_type_key");
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        if ("FACEBOOK_FRIENDS_TIPS".equals(friendType)) {
            // Only the "FACEBOOK_FRIENDS_TIPS" type sets this custom empty view, and it does so
            // after super.loadData runs.
            showFacebookEmptyView();
        }
    }

    private void showFacebookEmptyView() {
        setErrorCustomInfo(new ErrorCustomInfo(R.string.ugc_me_following_empty, R.string.fb_invite_friends,
                R.drawable.default_follow_empty, 0,
                view -> {
                    IUserManager mUserManager = ServiceRegistry.getUserManager();
                    if (mUserManager.isLoggedIn() && mUserManager.getUser() != null) {
                    }
                }));
    }

    @Override protected FeedPage createPage() {
        feedPresenter = new FriendsFeedProvider(friendType);
        // Any other type keeps the loader's default url; only "INVITE_FRIENDS" also gets the
        // "find_friends" tag.
        if ("FIND_FRIENDS_TIPS".equals(friendType) || "INVITE_FRIENDS".equals(friendType)) {
            feedPresenter.getLoader().setUrl(UrlConfig.buildUrl("/gateway/follow-card/v1/feedOfJoin"));
            if ("INVITE_FRIENDS".equals(friendType)) {
                feedPresenter.getLoader().setTag("find_friends");
            }
            // The builder adds pgSize=6 to the params and returns the target url unchanged.
            feedPresenter.getLoader().setUrlBuilder((target, params, operate) -> {
                params.putParam("pgSize", "6");
                return target;
            });
        }

        // Registered on each createPage call; onDestroy removes it from the last page built.
        feedPresenter.addObserver(dataObserver);
        return feedPresenter;
    }

    @Override
    public void onDestroy() {
        if (feedPresenter != null) {
            feedPresenter.removeObserver(dataObserver);
        }
        super.onDestroy();
    }

    public long getFacebookCount() {
        return facebookCount;
    }
}
