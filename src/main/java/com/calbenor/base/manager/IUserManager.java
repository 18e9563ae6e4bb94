/*
 * Contract for the user session service: login state and the current User, several login and
 * account-binding entry points, profile saving and logout. A single call reports back through its
 * LoginCallback. Registered LoginListeners and UserCallbacks hear about every login, user change
 * and logout. LoginSource travels with a request so that listeners know what triggered it.
 */
package com.calbenor.base.manager;

import android.app.Activity;

import com.calbenor.base.model.user.AvatarResponse;
import com.calbenor.base.model.user.User;

/**
 * The login session of the app user; the service registered under this class in ServiceRegistry.
 */
public interface IUserManager {

    boolean isLoggedIn();

    boolean isGuest();

    User getUser();

    String getUid();

    String getMageId();

    String getCookie();

    void logout();

    /**
     * Saves the profile of the current user on the server.
     */
    void register(String nickname, int gender, String biography, String birthday, String address,
                  String avatarUrl, String email, String whatsAccount, String insAccount,
                  LoginCallback callback);

    void addUserCallback(UserCallback callback);

    AvatarResponse getAvatar();

    LoginDialog createLoginDialog(Activity activity, LoginCallback callback, LoginSource source);

    void login(Activity activity, String identityType, LoginCallback callback, LoginSource source);

    void loginWithAccount(String account, String password, LoginCallback callback, LoginSource source);

    void loginWithPassword(Activity activity, String email, String password, LoginCallback callback, LoginSource source);

    void bindAccount(Activity activity, String identityType, LoginCallback callback, LoginSource source);

    void addLoginListener(LoginListener listener);

    void removeLoginListener(LoginListener listener);

    /**
     * Where a login was asked for; handed back to the listeners with the result.
     */
    enum LoginSource {
        NONE, STARTUP, ACCOUNT_LOGIN, REGISTER_ACCOUNT, ADD_FAV, ASK_FOR_VIDEOS, LIKE_FOLLOW,
        RECOMMEND_FOLLOW, RECORD, MESSENGER, GP, REWARD, WALLET_ENTRY, FORCE_MUSICIAN_LOGIN,
        BIND_DRAWER, BIND_REWARD, BIND_TOP_LINK, BIND_WALLET_EXCHANGE
    }

    /**
     * An abstract class with empty methods rather than an interface, so a caller overrides only
     * the outcomes it cares about; onFailure receives an int code.
     */
    abstract class LoginCallback {
        public void onSuccess() {
        }

        public void onFailure(int code) {
        }

        public void onCancel() {
        }
    }

    /**
     * Same pattern: all three methods default to doing nothing.
     */
    abstract class LoginListener {
        public void onLoginResult(User user, LoginSource source) {
        }

        public void onUserChanged(User user) {
        }

        public void onUserLogout() {
        }
    }

    /**
     * Unlike LoginListener, this type requires both methods to be implemented.
     */
    interface UserCallback {
        void onLogin(User user);

        void onLogout();
    }
}
