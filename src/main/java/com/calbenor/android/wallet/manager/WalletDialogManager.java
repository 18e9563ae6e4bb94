/*
 * Fetches wallet qualification again whenever the login state changes and broadcasts the result to
 * registered StateListeners. init registers the login listener with the user manager and processes
 * any pending invite. After that, every login result, user change or logout calls
 * fetchQualification, and its callback feeds notifyListeners, which passes the isShowTip flag to
 * each listener. The registry and login listener are static and shared by every caller. release
 * only resets WalletInviteManager's fetch flag.
 */
package com.calbenor.android.wallet.manager;

import com.calbenor.android.wallet.invite.WalletInviteManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;
import com.calbenor.base.widget.ListenerRegistry;

public class WalletDialogManager {

    private static ListenerRegistry<StateListener> listeners = new ListenerRegistry<>();

    /**
     * All three login events run the base behaviour first, then lead into the same qualification
     * fetch.
     */
    private static IUserManager.LoginListener userListener = new IUserManager.LoginListener() {
        @Override
        public void onLoginResult(User loginUser, IUserManager.LoginSource source) {
            super.onLoginResult(loginUser, source);
            WalletDialogManager.onUserChanged();
        }

        @Override
        public void onUserChanged(User user) {
            super.onUserChanged(user);
            WalletDialogManager.onUserChanged();
        }

        @Override
        public void onUserLogout() {
            super.onUserLogout();
            WalletDialogManager.onUserChanged();
        }
    };

    static void onUserChanged() {
        registerStateCallback();
    }

    public static void init() {
        ServiceRegistry.getUserManager().addLoginListener(userListener);
        WalletInviteManager.processPendingInvite();
    }

    public static void release() {
        WalletInviteManager.resetFetchFlag();
    }


    public static void addListener(StateListener listener) {
        listeners.addListener(listener);
    }

    public static void removeListener(StateListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * 通知所有监听者状态变化
     */
    public static void notifyListeners(boolean isShowTip) {
        listeners.dispatch(listener -> listener.onStateChanged(isShowTip));
    }

    /**
     * 拉取数据后通知监听者
     */
    private static void registerStateCallback() {
        // The callback receives the fetch result's show-tip flag and passes it to notifyListeners,
        // which forwards it to every registered listener.
        WalletInviteManager.fetchQualification(WalletDialogManager::notifyListeners);
    }

    public interface StateListener {
        void onStateChanged(boolean isShowTip);
    }

}
