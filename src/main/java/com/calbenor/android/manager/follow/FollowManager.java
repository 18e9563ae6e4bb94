/*
 * Sends follow and unfollow requests through GatewayApi and passes each outcome on to listeners.
 * On success the caller's callback runs first, then action listeners whose target id equals the
 * uid, then every state listener. On error only the caller's callback is told, so listeners hear
 * only about changes the server accepted. register() puts a ServiceCreator into ServiceRegistry
 * under the base FollowManager interface, and each createService call returns a new instance with
 * its own empty registries.
 */
package com.calbenor.android.manager.follow;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.account.ServiceCreator;
import com.calbenor.base.manager.FollowManager.FollowActionCallback;
import com.calbenor.base.manager.FollowManager.FollowCallback;
import com.calbenor.base.manager.FollowManager.FollowStateListener;
import com.calbenor.base.model.follow.FollowResponse;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.widget.ListenerRegistry;

/**
 * 点击关注，取消关注
 * 处理参数和请求
 */
public class FollowManager implements com.calbenor.base.manager.FollowManager {


    /**
     * Action listeners are filtered by getTargetId inside the response handlers, while
     * stateListeners hear every change for any uid.
     */
    private ListenerRegistry<FollowActionCallback> followListeners
            = new ListenerRegistry<>();
    private ListenerRegistry<FollowStateListener> stateListeners
            = new ListenerRegistry<>();

    @Override
    public void followUser(String followingUid, int followSource,
                           final FollowCallback callback) {
        // Follows with an empty recommendation id and otherwise behaves exactly like
        // followWithRecoId.
        followWithRecoId(followingUid, followSource, "", callback);
    }

    /**
     * followingUid must be non-null, because the success handler calls equals on it, while
     * callback may be null. followSource is sent as its decimal string, so 3 becomes "3".
     */
    public void followWithRecoId(final String followingUid, int followSource, String recoId,
                           final FollowCallback callback) {
        RequestParams params = new RequestParams();
        params.putParam("following_uid", followingUid);
        params.putParam("follow_source", followSource + "");
        params.putParam("recoid", recoId);
        GatewayApi.addFollow(params, new ResponseCallback<FollowResponse>() {
            @Override

            public void onSuccess(FollowResponse response) {
                if (callback != null) {
                    callback.onFollowResult(response);
                }
                followListeners.dispatch((observer -> {
                    // Only a listener bound to this uid hears the action, with true meaning a
                    // follow.
                    if (followingUid.equals(observer.getTargetId())) {
                        observer.onFollowAction(true, followingUid);
                    }
                }));
                stateListeners.dispatch((observer -> {
                    observer.onFollowStateChanged(true, followingUid);
                }));
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onFollowError(throwable);
                }
            }
        });
    }

    @Override
    public void unfollowUser(final String followingUid, final FollowCallback callback) {
        RequestParams params = new RequestParams();
        params.putParam("following_uid", followingUid);
        GatewayApi.deleteFollow(params, new ResponseCallback<FollowResponse>() {
            @Override

            public void onSuccess(FollowResponse response) {
                if (callback != null) {
                    callback.onFollowResult(response);
                }

                // Same target-id filter as in follow, so other listeners are skipped.
                followListeners.dispatch((observer -> {
                    if (followingUid.equals(observer.getTargetId())) {
                        observer.onFollowAction(false, followingUid);
                    }
                }));

                stateListeners.dispatch((observer -> {
                    observer.onFollowStateChanged(false, followingUid);
                }));
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onFollowError(throwable);
                }
            }
        });
    }

    @Override
    public void addFollowActionListener(FollowActionCallback listener) {
        followListeners.addListener(listener);
    }

    @Override
    public void removeFollowActionListener(FollowActionCallback listener) {
        followListeners.removeListener(listener);
    }

    @Override
    public void addFollowStateListener(FollowStateListener listener) {
        stateListeners.addListener(listener);
    }

    @Override
    public void removeFollowStateListener(FollowStateListener listener) {
        stateListeners.removeListener(listener);
    }

    /**
     * Until this runs, nothing in ServiceRegistry maps the base FollowManager interface to this
     * class. createFollowManager only constructs a new FollowManager for createService.
     */
    public static void register() {
        ServiceRegistry.register(com.calbenor.base.manager.FollowManager.class,
                new ServiceCreator() {

                    @Override
                    public Object createService() {
                        return createFollowManager();
                    }

                    public com.calbenor.base.manager.FollowManager createFollowManager() {
                        return new FollowManager();
                    }
                });
    }
}
