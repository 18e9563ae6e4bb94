/*
 * Holds the app's signed-in user, stores it as JSON in the "user" shared preferences and restores
 * it at startup. It also runs the login paths: guest, account and password logins, plus Facebook,
 * Google, Instagram, Twitter and Line sign-ins. The provider sign-ins first authenticate with the
 * provider SDK and then exchange the result through UserApi.thirdPartyLogin. Every successful
 * login ends in handleLogin, which replaces the stored user and notifies the registered
 * LoginListeners; logout goes through clearUser and profile refreshes through updateUser. A
 * server-side logout that cannot be sent is remembered under "fail_uid" and retried on a later
 * startup with no stored user, or on a login as a different user. registerProvider must run before
 * initialize, and many operations do nothing until initialize has called restoreSession and set
 * ready.
 */
package com.calbenor.android.core.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.calbenor.android.R;
import com.calbenor.android.api.UserApi;
import com.calbenor.android.avatar.AvatarPicker;
import com.calbenor.android.core.manager.login.LoginActivityLauncher;
import com.calbenor.android.core.manager.login.LoginDialog;
import com.calbenor.android.core.manager.login.LoginTracker;
import com.calbenor.android.third.FacebookPlatform;
import com.calbenor.android.third.GooglePlatform;
import com.calbenor.android.third.InstagramPlatform;
import com.calbenor.android.third.LinePlatform;
import com.calbenor.android.third.LoginPlatform;
import com.calbenor.android.third.PlatformFactory;
import com.calbenor.android.third.TwitterPlatform;
import com.calbenor.android.third.Instagram.InstagramLoginResult;
import com.calbenor.android.third.google.GoogleLoginResult;
import com.calbenor.android.wallet.mission.database.MissionDbWriter;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.account.ServiceCreator;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.ChannelManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.AvatarResponse;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.MGHttpException;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.util.IoUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.prefs.SharedPrefsCache;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.ListenerRegistry;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.u;

import java.io.FileInputStream;

public class UserManagerImpl implements IUserManager {
    /**
     * Set to true only at the end of restoreSession and never reset. It is volatile so callbacks
     * on other threads see the change. While it is false, saveUser, logout, updateUser,
     * addUserCallback, createLoginDialog and every provider, guest and account login silently do
     * nothing.
     */
    private volatile boolean ready;
    /**
     * Null until restoreSession runs, so every method that touches it, including getFailedUid and
     * saveFailedUid, needs initialize to have been called first.
     */
    private SharedPreferences userPrefs;
    /**
     * Null means logged out. isLoggedIn, getUid, getMageId and getCookie all derive their answers
     * from this single field.
     */
    private User currentUser;
    /**
     * Receives onLoginResult, onUserChanged and onUserLogout events from handleLogin, updateUser
     * and logout.
     */
    private ListenerRegistry<IUserManager.LoginListener> listeners = new ListenerRegistry<>();

    /**
     * Reads the stored user synchronously, so getUser answers right away. Acting on that user is
     * deferred to the main thread.
     */
    private void restoreSession() {
        userPrefs = SharedPrefsCache.getSharedPreferences(AppContext.getAppContext(), "user");
        currentUser = User.buildFromJson(userPrefs.getString("user_info", ""));

        // When this method runs on the main thread, the posted task runs only after it returns.
        // ready is then already true, so the logout and handleLogin calls inside are not skipped
        // by their ready checks.
        AppContext.getMainHandler().post(() -> {
            // A stored user with an empty cookie is treated as an unusable session: it is logged
            // out locally and on the server rather than restored.
            if (currentUser != null && TextUtils.isEmpty(currentUser.getCookie())) {
                logout();
            } else if (currentUser != null) {
                // Re-runs the full login path with the STARTUP source, so listeners get
                // onLoginResult for a restored session just as for a fresh one.
                handleLogin(currentUser, IUserManager.LoginSource.STARTUP);
            } else {
                // With no stored user, a uid whose earlier server logout failed is retried here.
                String uid = getFailedUid();
                if (!TextUtils.isEmpty(uid)) {
                    logoutServer(uid);
                }
            }
        });

        ready = true;
    }

    /**
     * Does nothing before ready. A null user is stored as an empty string, which restoreSession
     * later reads back. apply writes asynchronously, so the preferences may lag the in-memory
     * field briefly.
     */
    private void saveUser(User user) {
        if (ready) {
            SharedPreferences.Editor editor = userPrefs.edit();
            if (user == null) {
                editor.putString("user_info", "");
            } else {
                editor.putString("user_info", JSON.toJSONString(user));
            }
            editor.apply();
        }
    }

    @Override
    public boolean isLoggedIn() {
        return currentUser != null;
    }

    @Override
    public boolean isGuest() {
        return currentUser != null && "guest".equals(currentUser.getIdentityType());
    }

    @Override
    public User getUser() {
        return currentUser;
    }

    @Override
    public String getUid() {
        return currentUser != null ? currentUser.getUid() : null;
    }

    @Override
    public String getMageId() {
        return currentUser != null ? currentUser.getMageId() : null;
    }

    @Override
    public String getCookie() {
        return currentUser == null ? null : currentUser.getCookie();
    }

    /**
     * Shared end point of every successful login. The order matters: the old user is wiped, the
     * new one is persisted and assigned, and only then are listeners told, so a listener calling
     * getUser sees the new user.
     */
    private void handleLogin(final User user, final IUserManager.LoginSource loginSource) {
        // Mission data is initialised for the incoming user's mage id before any listener hears of
        // the login.
        MissionDbWriter.initMission(user.getMageId());
        clearUser();
        saveUser(user);
        currentUser = user;
        listeners.dispatch((ListenerRegistry.ListenerNotifier<IUserManager.LoginListener>) listener -> listener.onLoginResult(currentUser, loginSource));

        // Example: if fail_uid holds "42" and user "7" logs in, logoutServer("42") retries the old
        // logout. If "42" itself logs back in, the pending entry is simply cleared, since logging
        // it out would end the new session.
        String uid = getFailedUid();
        if (!TextUtils.isEmpty(uid) && !user.getUid().equals(uid)) {
            logoutServer(uid);
        } else {
            saveFailedUid("");
        }
    }

    @Override
    public void logout() {
        // Before ready this is a no-op, and no onUserLogout is sent.
        if (ready) {
            if (currentUser != null) {
                // Facebook sessions are also ended in the Facebook SDK. The other providers are
                // only logged out on the server.
                if ("facebook".equals(currentUser.getIdentityType())) {
                    ((FacebookPlatform) PlatformFactory.create(PlatformFactory.Platform.FACEBOOK, AppContext.getAppContext())).logout();
                }
                // The uid must be read before clearUser nulls currentUser.
                logoutServer(currentUser.getUid());
            }
            clearUser();
            // Dispatched whenever ready is true, even if nobody was logged in.
            listeners.dispatch(IUserManager.LoginListener::onUserLogout);
        }
    }

    /**
     * The pending marker is cleared before the request and written back only on error or when
     * offline. If neither callback ever fires, nothing is left to retry.
     */
    private void logoutServer(final String uid) {
        Log.d("UserManagerImp", "logoutInternet: " + uid);
        if (NetworkUtils.isNetworkAvailable()) {
            saveFailedUid("");
            UserApi.logout(uid, new ResponseCallback<BaseApiModel>() {
                @Override
                public void onSuccess(BaseApiModel object) {
                    Log.d("UserManagerImp", "logoutInternet: success");
                    saveFailedUid("");
                }

                @Override
                public void onError(Throwable error) {
                    Log.d("UserManagerImp", "logoutInternet: failed");
                    saveFailedUid(uid);
                }
            });
        } else {
            Log.d("UserManagerImp", "logoutInternet: failed");
            // Offline: no request is attempted, and the uid is kept for a later retry.
            saveFailedUid(uid);
        }
    }

    // uid whose server-side logout failed and is retried later
    private String getFailedUid() {
        // "" means no pending logout. Callers test the value with TextUtils.isEmpty.
        return userPrefs.getString("fail_uid", "");
    }

    /**
     * Passing "" clears the pending retry. Any other uid marks it for retry.
     */
    private void saveFailedUid(String uid) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("fail_uid", uid);
        editor.apply();
    }

    @Override
    public void register(String uid,
                         int gender,
                         String nickname,
                         String avatar,
                         String birthday,
                         String country,
                         String city,
                         String signature,
                         String snsAccount,
                         final IUserManager.LoginCallback callback) {
        // The server's returned user goes through updateUser, so the current cookie is kept. The
        // callback is invoked without a null check, so callers must pass one.
        UserApi.modifyUserInfo(uid, gender, nickname, avatar, birthday, country, city, signature, snsAccount, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User object) {
                updateUser(object);
                callback.onSuccess();
            }

            @Override
            public void onError(Throwable error) {
                callback.onFailure(getErrorCode(error));
            }
        });
    }

    @Override
    public void addUserCallback(final IUserManager.UserCallback callback) {
        // When not ready or not logged in, no request is made and the callback is never invoked.
        if (ready && isLoggedIn()) {
            UserApi.getUserInfo(currentUser.getUid(), new ResponseCallback<User>() {
                @Override
                public void onSuccess(User object) {
                    // isLoggedIn is checked again because the user may have logged out while the
                    // request was in flight. In that case the reply is dropped and no callback
                    // fires.
                    if (object != null && isLoggedIn()) {
                        updateUser(object);
                        if (null != callback) {
                            callback.onLogin(currentUser);
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // A failed fetch reports onLogout to this callback only. The local user and
                    // the listeners are left unchanged.
                    if (callback != null) {
                        callback.onLogout();
                    }
                }
            });
        }
    }

    @Override
    public AvatarResponse getAvatar() {
        // Uploads the picked avatar file as multipart field "data" and parses the reply into an
        // AvatarResponse. The call returns the reply directly, so it blocks until the upload
        // finishes.
        RequestParams params = new RequestParams();
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(AvatarPicker.getAvatarFile());
            params.setStream("data", "avatar.jpg", fileStream, "");
            // Upload progress is ignored.
            String ret = HttpClient.uploadFile(UrlConfig.getAvatarUploadUrl(), params, (sent, total) -> {
            });
            return JSON.parseObject(ret, AvatarResponse.class);
        } catch (Exception e) {
            // Any failure, such as a missing file, an upload error or unparsable JSON, is only
            // logged, and the method returns null.
            Logger.debug("uploadAvatar", e.toString());
        } finally {
            // Runs on both paths, so the file stream is closed even when the upload throws.
            IoUtils.close(fileStream);
        }
        return null;
    }

    /**
     * Replaces the in-memory and stored user with fresh server data and sends onUserChanged. Null
     * input or not-ready state is ignored.
     */
    private void updateUser(User user) {
        if (ready && user != null) {
            // The old cookie is copied onto the new object, so a refreshed profile keeps the
            // current session's cookie whatever the response carries.
            String cookie = currentUser.getCookie();
            currentUser = user;
            currentUser.setCookie(cookie);
            saveUser(user);
            listeners.dispatch(listener -> listener.onUserChanged(currentUser));
        }
    }

    /**
     * Persistence is cleared first and then memory. Before ready, saveUser skips the write and
     * only the field is nulled.
     */
    private void clearUser() {
        saveUser(null);
        currentUser = null;
    }

    @Override
    public com.calbenor.base.manager.LoginDialog createLoginDialog(Activity activity, LoginCallback callback, final IUserManager.LoginSource source) {
        com.calbenor.base.manager.LoginDialog dialog = null;
        // Returns null and shows nothing before ready. Otherwise the returned object is already
        // shown with the callback attached.
        if (ready) {
            // The musician channels use a launcher that opens a login screen. All other channels
            // get the in-place LoginDialog.
            dialog = ChannelManager.isMusician() || ChannelManager.isVmateMusician()
                    ? new LoginActivityLauncher(activity, source)
                    : new LoginDialog(activity, source);
            dialog.setCallback(callback);
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void login(Activity activity, String identityType, LoginCallback callback, final IUserManager.LoginSource source) {
        // Same dispatch as bindAccount but with bind false.
        dispatchLogin(activity, identityType, false, callback, source);
    }

    @Override
    public void loginWithAccount(String account, String password, IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        // Goes through the ready check and analytics tracking in requestAccountLogin.
        requestAccountLogin(account, password, callback, source);
    }

    @Override
    public void loginWithPassword(Activity activity, String email, String password, IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        // Unlike loginWithAccount, this path has no ready check and no analytics tracking. A null
        // callback is tolerated.
        UserApi.loginByPassword(email, password, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User object) {
                handleLogin(object, source);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onFailure(getErrorCode(error));
                }
            }
        });
    }

    @Override
    public void bindAccount(Activity activity, String identityType, IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        // The bind flag changes only the analytics events and whether showBindedToast can fire.
        // The server call is the same thirdPartyLogin used for login.
        dispatchLogin(activity, identityType, true, callback, source);
    }

    private void dispatchLogin(Activity activity, String identityType, boolean bind, IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        // An unknown identityType matches no case, so nothing happens and the callback is never
        // called. A null identityType makes the string switch throw NullPointerException.
        switch (identityType) {
            case "guest":
                loginAsGuest(callback, source);
                break;
            case "facebook":
                loginWithFacebook(activity, bind, callback, source);
                break;
            case "google":
                loginWithGoogle(activity, bind, callback, source);
                break;
            case "instagram":
                loginWithInstagram(activity, bind, callback, source);
                break;
            case "twitter":
                loginWithTwitter(activity, bind, callback, source);
                break;
            case "line":
                loginWithLine(activity, bind, callback, source);
                break;
        }
    }

    private void loginAsGuest(final IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        if (ready) {
            // The page and refer page are captured now, before the async request, so the tracked
            // events record where the login started rather than where the user is when the reply
            // arrives.
            final String referPage = AnalyticsUtils.getReferPage();
            final String page = AnalyticsManager.getInstance().getProperty("page");
            UserApi.guestLogin(new ResponseCallback<User>() {
                @Override
                public void onSuccess(User object) {
                    LoginTracker.trackLoginSuccess("guest", false, page, referPage);
                    handleLogin(object, source);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    LoginTracker.trackLoginFailure("guest", false, "mage server fail", page, referPage);
                    if (callback != null) {
                        callback.onFailure(getErrorCode(error));
                    }
                }
            });
        }
    }

    private void requestAccountLogin(String account, String password, final IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        if (ready) {
            final String referPage = AnalyticsUtils.getReferPage();
            final String page = AnalyticsManager.getInstance().getProperty("page");
            // Uses UserApi.passwordLogin, not the loginByPassword call used by loginWithPassword.
            UserApi.passwordLogin(account, password, new ResponseCallback<User>() {
                @Override
                public void onSuccess(User object) {
                    LoginTracker.trackLoginSuccess("account", false, page, referPage);
                    handleLogin(object, source);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    LoginTracker.trackLoginFailure("account", false, "mage server fail", page, referPage);
                    if (callback != null) {
                        callback.onFailure(getErrorCode(error));
                    }
                }
            });
        }
    }

    private void loginWithFacebook(Activity activity, final boolean bind, final IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        if (ready) {
            final String referPage = AnalyticsUtils.getReferPage();
            final String page = AnalyticsManager.getInstance().getProperty("page");
            ((FacebookPlatform) PlatformFactory.create(PlatformFactory.Platform.FACEBOOK, activity)).login(new LoginPlatform.LoginCallback<com.facebook.login.LoginResult>() {
                @Override
                public void onSuccess(com.facebook.login.LoginResult object) {
                    Log.e("UserManagerImp", "facebook auth success!");
                    // Providers that use only an id and token pass null for the last two string
                    // arguments.
                    UserApi.thirdPartyLogin(object.getAccessToken().getUserId(), "facebook", object.getAccessToken().getToken(), null, null, new ResponseCallback<User>() {
                        @Override
                        public void onSuccess(User object) {
                            Log.e("UserManagerImp", "facebook login success!");
                            LoginTracker.trackLoginSuccess("facebook", bind, page, referPage);
                            handleLogin(object, source);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            // The bind toast is shown after the caller's onSuccess, and only when
                            // bind is set and the server marks the user as bound.
                            showBindedToast(bind, object);
                        }

                        @Override
                        public void onError(Throwable error) {
                            Log.e("UserManagerImp", "facebook login fail!");
                            LoginTracker.trackLoginFailure("facebook", bind, "mage server fail", page, referPage);
                            if (callback != null) {
                                callback.onFailure(getErrorCode(error));
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // Cancellation is not sent to LoginTracker. Only the callback hears of it.
                    Log.e("UserManagerImp", "facebook auth cancel!");
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    Log.e("UserManagerImp", "facebook auth error!", ex);
                    LoginTracker.trackLoginFailure("facebook", bind, "facebook authrize fail", page, referPage);
                    if (callback != null) {
                        callback.onFailure(getErrorCode(ex));
                    }
                }
            });
        }
    }

    private void loginWithGoogle(Activity activity, final boolean bind, final IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        if (ready) {
            final String referPage = AnalyticsUtils.getReferPage();
            final String page = AnalyticsManager.getInstance().getProperty("page");
            ((GooglePlatform) PlatformFactory.create(PlatformFactory.Platform.GOOGLE, activity)).login(new LoginPlatform.LoginCallback<GoogleLoginResult>() {
                @Override
                public void onSuccess(GoogleLoginResult object) {
                    Log.e("UserManagerImp", "google auth success!");
                    UserApi.thirdPartyLogin(object.getAccount().getId(), "google", object.getToken(), null, null, new ResponseCallback<User>() {
                        @Override
                        public void onSuccess(User object) {
                            Log.e("UserManagerImp", "google login success");
                            LoginTracker.trackLoginSuccess("google", bind, page, referPage);
                            handleLogin(object, source);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            showBindedToast(bind, object);
                        }

                        @Override
                        public void onError(Throwable error) {
                            Log.e("UserManagerImp", "google login fail");
                            LoginTracker.trackLoginFailure("google", bind, "mage server fail", page, referPage);
                            if (callback != null) {
                                callback.onFailure(getErrorCode(error));
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    Log.e("UserManagerImp", "google auth cancel!");
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    Log.e("UserManagerImp", "google auth error!", ex);
                    // An error at the Google stage, before the app server is contacted.
                    LoginTracker.trackLoginFailure("google", bind, "google server fail", page, referPage);
                    if (callback != null) {
                        callback.onFailure(getErrorCode(ex));
                    }
                }
            });
        }
    }

    private void loginWithInstagram(Activity activity, final boolean bind, final IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        if (ready) {
            final String referPage = AnalyticsUtils.getReferPage();
            final String page = AnalyticsManager.getInstance().getProperty("page");
            ((InstagramPlatform) PlatformFactory.create(PlatformFactory.Platform.INSTAGRAM, activity)).login(new LoginPlatform.LoginCallback<InstagramLoginResult>() {
                @Override
                public void onSuccess(InstagramLoginResult object) {
                    Log.e("UserManagerImp", "instagram auth success!");
                    UserApi.thirdPartyLogin(object.getUser().getId(), "instagram", object.getAccessToken(), null, null, new ResponseCallback<User>() {
                        @Override
                        public void onSuccess(User object) {
                            Log.e("UserManagerImp", "instagram login success");
                            LoginTracker.trackLoginSuccess("instagram", bind, page, referPage);
                            handleLogin(object, source);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            showBindedToast(bind, object);
                        }

                        @Override
                        public void onError(Throwable error) {
                            Log.e("UserManagerImp", "instagram login fail");
                            LoginTracker.trackLoginFailure("instagram", false, "mage server fail", page, referPage);
                            if (callback != null) {
                                callback.onFailure(getErrorCode(error));
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    Log.e("UserManagerImp", "instagram auth cancel!");
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    Log.e("UserManagerImp", "instagram auth error!", ex);
                    LoginTracker.trackLoginFailure("instagram", bind, "instagram authrize fail", page, referPage);
                    if (callback != null) {
                        callback.onFailure(getErrorCode(ex));
                    }
                }
            });
        }
    }

    private void loginWithTwitter(Activity activity, final boolean bind, final IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        if (ready) {
            final String referPage = AnalyticsUtils.getReferPage();
            final String page = AnalyticsManager.getInstance().getProperty("page");
            ((TwitterPlatform) PlatformFactory.create(PlatformFactory.Platform.TWITTER, activity)).login(new LoginPlatform.LoginCallback<u>() {
                @Override
                public void onSuccess(u object) {
                    Log.e("UserManagerImp", "twitter auth success!");
                    // Values from the Twitter result and its TwitterAuthToken are forwarded
                    // unchanged. This path fills the fourth and fifth arguments, which the
                    // id-and-token providers leave null.
                    UserApi.thirdPartyLogin(String.valueOf(object.c()), "twitter", ((TwitterAuthToken) object.a()).b, object.d(), ((TwitterAuthToken) object.a()).c, new ResponseCallback<User>() {
                        @Override
                        public void onSuccess(User object) {
                            Log.e("UserManagerImp", "twitter login success");
                            LoginTracker.trackLoginSuccess("twitter", bind, page, referPage);
                            handleLogin(object, source);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            showBindedToast(bind, object);
                        }

                        @Override
                        public void onError(Throwable error) {
                            Log.e("UserManagerImp", "twitter login fail");
                            LoginTracker.trackLoginFailure("twitter", bind, "mage server fail", page, referPage);
                            if (callback != null) {
                                callback.onFailure(getErrorCode(error));
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    Log.e("UserManagerImp", "twitter auth cancel!");
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    Log.e("UserManagerImp", "twitter auth error!", ex);
                    LoginTracker.trackLoginFailure("twitter", bind, "twitter authrize fail", page, referPage);
                    if (callback != null) {
                        callback.onFailure(getErrorCode(ex));
                    }
                }
            });
        }
    }

    private void loginWithLine(Activity activity, final boolean bind, final IUserManager.LoginCallback callback, final IUserManager.LoginSource source) {
        if (ready) {
            final String referPage = AnalyticsUtils.getReferPage();
            final String page = AnalyticsManager.getInstance().getProperty("page");
            ((LinePlatform) PlatformFactory.create(PlatformFactory.Platform.LINE, activity)).login(new LoginPlatform.LoginCallback<LineLoginResult>() {
                @Override
                public void onSuccess(LineLoginResult result) {
                    // Both result parts used below must be present. Otherwise the result is routed
                    // to this callback's own onFailure.
                    if (result.c() != null && result.b() != null) {
                        Log.e("UserManagerImp", "line auth success!");
                        Uri uri = result.b().c();
                        // A missing Uri is sent as an empty string rather than null.
                        UserApi.thirdPartyLogin(String.valueOf(result.b().b()), "line", result.c().a().a(), result.b().a(),
                                uri == null ? "" : uri.toString(), new ResponseCallback<User>() {
                                    @Override
                                    public void onSuccess(User object) {
                                        Log.e("UserManagerImp", "line login success");
                                        LoginTracker.trackLoginSuccess("line", bind, page, referPage);
                                        handleLogin(object, source);
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                        showBindedToast(bind, object);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        Log.e("UserManagerImp", "line login fail");
                                        LoginTracker.trackLoginFailure("line", bind, "mage server fail", page, referPage);
                                        if (callback != null) {
                                            callback.onFailure(getErrorCode(error));
                                        }
                                    }
                                });
                    } else {
                        // Reuses onFailure, so this case is tracked and reported like an SDK
                        // error. Because a RuntimeException is not an MGHttpException, the
                        // callback receives getErrorCode's fallback value.
                        onFailure(new RuntimeException("line provides a null LineCredential"));
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("UserManagerImp", "line auth cancel!");
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    Log.e("UserManagerImp", "line auth error!", ex);
                    LoginTracker.trackLoginFailure("line", bind, "twitter authrize fail", page, referPage);
                    if (callback != null) {
                        callback.onFailure(getErrorCode(ex));
                    }
                }
            });
        }
    }

    @Override
    public void addLoginListener(IUserManager.LoginListener listener) {
        // Listeners receive events only from the moment they are added. No current state is
        // replayed.
        listeners.addListener(listener);
    }

    @Override
    public void removeLoginListener(IUserManager.LoginListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Registers a creator for IUserManager in ServiceRegistry. It must be called before
     * initialize, which fetches the instance back from the registry.
     */
    public static void registerProvider() {
        ServiceRegistry.register(IUserManager.class, new ServiceCreator() {
            @Override
            public Object createService() {
                return createUserManager();
            }

            public IUserManager createUserManager() {
                return new UserManagerImpl();
            }
        });
    }

    /**
     * Casts the registered manager back to UserManagerImpl and restores the session. It assumes
     * the registry hands back the object built by registerProvider.
     */
    public static void initialize() {
        ((UserManagerImpl) ServiceRegistry.getUserManager()).restoreSession();
    }

    private static void showBindedToast(boolean bind, User user) {
        // The toast needs all three: a non-null user, the server's bound flag, and a call that
        // came through bindAccount.
        if (user != null && user.isBinded() && bind) {
            ToastUtils.showToastRes(R.string.login_bind);
        }
    }

    /**
     * Example: an MGHttpException carrying API code 1001 yields 1001. Network exceptions, SDK
     * exceptions and the Line RuntimeException all yield the fixed fallback below.
     */
    private static int getErrorCode(Throwable e) {
        if (e instanceof MGHttpException) {
            return ((MGHttpException) e).getApiErrorCode();
        }

        // fallback code for errors that did not come from the API
        return -20181127;
    }
}
