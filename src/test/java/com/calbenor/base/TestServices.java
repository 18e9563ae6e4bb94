package com.calbenor.base;

import android.app.Activity;

import com.calbenor.base.account.AccountManager2;
import com.calbenor.base.account.ServiceCreator;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.LoginDialog;
import com.calbenor.base.model.user.AvatarResponse;
import com.calbenor.base.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Test doubles for the services other areas register in AccountManager2; each is registered once
 * per sandbox and reset by the test that uses it.
 */
public final class TestServices {
    public static final Users USERS = new Users();
    public static final Follows FOLLOWS = new Follows();

    static {
        AccountManager2.register(IUserManager.class, new ServiceCreator() {
            @Override
            protected Object createService() {
                return USERS;
            }
        });
        AccountManager2.register(FollowManager.class, new ServiceCreator() {
            @Override
            protected Object createService() {
                return FOLLOWS;
            }
        });
    }

    public static Users users() {
        USERS.user = null;
        USERS.guest = false;
        USERS.registered.clear();
        USERS.loginDialogs = 0;
        return USERS;
    }

    public static Follows follows() {
        users();
        FOLLOWS.followed.clear();
        return FOLLOWS;
    }

    public static class Users implements IUserManager {
        public User user;
        public boolean guest;
        public int loginDialogs;
        public final List<Object[]> registered = new ArrayList<>();

        @Override public boolean isLoggedIn() { return user != null; }
        @Override public boolean isLoggingIn() { return user != null && guest; }
        @Override public User getUser() { return user; }
        @Override public String getAccessToken() { return user == null ? null : user.getUid(); }
        @Override public String getUserId() { return null; }
        @Override public String getNickname() { return null; }
        @Override public void logout() { user = null; }
        @Override public void register(String nickname, int gender, String biography, String birthday, String address,
                                       String avatarUrl, String email, String whatsAccount, String insAccount,
                                       LoginCallback callback) {
            registered.add(new Object[]{nickname, gender, biography, birthday, address, avatarUrl, email, whatsAccount, insAccount});
        }
        @Override public void addUserCallback(UserCallback callback) { }
        @Override public AvatarResponse getAvatar() { return null; }
        @Override public LoginDialog createLoginDialog(Activity activity, LoginCallback callback, LoginSource source) {
            loginDialogs++;
            return null;
        }
        @Override public void login(Activity activity, String identityType, LoginCallback callback, LoginSource source) { }
        @Override public void loginWithAccount(String account, String password, LoginCallback callback, LoginSource source) { }
        @Override public void loginWithPassword(Activity activity, String email, String password, LoginCallback callback, LoginSource source) { }
        @Override public void bindAccount(Activity activity, String identityType, LoginCallback callback, LoginSource source) { }
        @Override public void addLoginListener(LoginListener listener) { }
        @Override public void removeLoginListener(LoginListener listener) { }
    }

    public static class Follows implements FollowManager {
        public final List<String> followed = new ArrayList<>();

        @Override public void followUser(String uid, int source, FollowCallback callback) { followed.add(uid); }
        @Override public void queryFollow(String uid, FollowCallback callback) { }
        @Override public void addFollowActionListener(FollowActionCallback listener) { }
        @Override public void removeFollowActionListener(FollowActionCallback listener) { }
        @Override public void addFollowStateListener(FollowStateListener listener) { }
        @Override public void removeFollowStateListener(FollowStateListener listener) { }
    }
}
