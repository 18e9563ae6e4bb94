/*
 * Contract for the follow service. The outcome of a single follow or unfollow request comes back
 * through its FollowCallback. Added action and state listeners are told of follow changes until
 * they are removed.
 */
package com.calbenor.base.manager;

import com.calbenor.base.model.follow.FollowResponse;

/**
 * Follows and unfollows users: the service registered under this class in ServiceRegistry.
 */
public interface FollowManager {

    void followUser(String followingUid, int followSource, FollowCallback callback);

    void unfollowUser(String followingUid, FollowCallback callback);

    void addFollowActionListener(FollowActionCallback listener);

    void removeFollowActionListener(FollowActionCallback listener);

    void addFollowStateListener(FollowStateListener listener);

    void removeFollowStateListener(FollowStateListener listener);

    interface FollowCallback {
        void onFollowResult(FollowResponse response);

        void onFollowError(Throwable throwable);
    }

    /**
     * Told of follow changes of the user getTargetId names.
     */
    interface FollowActionCallback {
        void onFollowAction(boolean followed, String targetId);

        String getTargetId();
    }

    interface FollowStateListener {
        /**
         * followed is the new state for uid: true after a follow, false after an unfollow.
         */
        void onFollowStateChanged(boolean followed, String uid);
    }
}
