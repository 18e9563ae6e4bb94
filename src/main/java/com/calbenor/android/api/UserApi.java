/*
 * Handles the user account calls: the login variants, logout, fetching a profile and editing it.
 * Each login method builds its own RequestParams and hands it to performLogin. performLogin
 * unwraps the BaseDataApiModel<ServerCardModel> envelope to a User and stores the response's
 * Set-Cookie value on that User before calling the caller back. getUserInfo and modifyUserInfo
 * unwrap the same envelope themselves, but they report an MGException when no user is present.
 * Third-party credentials pass through AesCipher before they are sent.
 */
package com.calbenor.android.api;

import android.text.TextUtils;

import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.MGException;
import com.calbenor.base.model.user.ServerCardModel;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.util.network.AesCipher;

import okhttp3.Response;

public class UserApi {

    /**
     * Log in as a Guest.
     */
    public static void guestLogin(final ResponseCallback<User> callback) {
        RequestParams params = new RequestParams();
        // Sends an empty RequestParams and relies on performLogin for unwrapping the user and
        // capturing the cookie.
        performLogin(GatewayApi.buildUrl("/gateway/user/v1/login/guest"), params, callback);
    }

    /**
     * Log in with a login name and a pwd.
     */
    public static void passwordLogin(String account, String pwd, final ResponseCallback<User> callback) {
        // passwordLogin and loginByPassword put the same two keys and call the same path; only the
        // parameter names differ.
        RequestParams params = new RequestParams();
        params.putParam("loginName", account);
        params.putParam("password", pwd);
        performLogin(GatewayApi.buildUrl("/gateway/user/v1/login/password"), params, callback);
    }

    /**
     * Log in with a third account.
     */
    public static void thirdPartyLogin(String openId, String accountSide, String token, String account, String tokenSecret, final ResponseCallback<User> callback) {
        // Null credentials become "" before encryption, so AesCipher.encrypt is only ever handed a
        // non-null string. accountSide is sent as is, without this step.
        openId = openId == null ? "" : openId;
        token = token == null ? "" : token;
        account = account == null ? "" : account;
        tokenSecret = tokenSecret == null ? "" : tokenSecret;
        // preUid is the current uid, or "" when TextUtils.isEmpty finds it null or empty. For
        // example, a signed-in uid 42 is sent as uid=42, and no uid is sent as uid="".
        String preUid = TextUtils.isEmpty(ServiceRegistry.getUserManager().getUid()) ? "" : ServiceRegistry.getUserManager().getUid();

        RequestParams params = new RequestParams();
        params.putParam("uid", preUid);
        // openid, thirdToken, thirdName and thirdTokenSecret are encrypted with AesCipher.encrypt,
        // while third is sent in plain text.
        params.putParam("openid", AesCipher.encrypt(openId));
        params.putParam("third", accountSide);
        params.putParam("thirdToken", AesCipher.encrypt(token));
        params.putParam("thirdName", AesCipher.encrypt(account));
        params.putParam("thirdTokenSecret", AesCipher.encrypt(tokenSecret));
        performLogin(GatewayApi.buildUrl("/gateway/user/v1/login/third"), params, callback);
    }

    /**
     * Log in with a email and a pwd.
     */
    public static void loginByPassword(String email, String pwd, final ResponseCallback<User> callback) {
        RequestParams params = new RequestParams();
        params.putParam("loginName", email);
        params.putParam("password", pwd);
        performLogin(GatewayApi.buildUrl("/gateway/user/v1/login/password"),params,callback);
    }

    /**
     * Log out.
     */
    public static void logout(String account,final ResponseCallback<BaseApiModel> callback) {
        RequestParams params = new RequestParams();
        // The account argument goes out as uid.
        params.putParam("uid",account);
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/user/v1/logout"), params, callback);
    }

    /**
     * Get the user info.
     *
     * @param uid ID of a user.
     */
    public static void getUserInfo(String uid, final ResponseCallback<User> callback) {
        RequestParams params = new RequestParams();
        params.putParam("uid", uid);
        // The server answers with a ServerCardModel envelope, which this inner callback unwraps to
        // a User for the caller's callback.
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/user/v1/getinfo"), params, new ResponseCallback<BaseDataApiModel<ServerCardModel>>() {
            @Override
            public void onSuccess(BaseDataApiModel<ServerCardModel> response) {
                if (callback != null) {
                    // Missing data, or a missing user inside it, becomes an MGException routed
                    // through this callback's own onError, so the caller sees an error rather than
                    // a null user. With a null callback, both paths do nothing.
                    if (response.getData() != null  && response.getData().getUser() != null) {
                        callback.onSuccess(response.getData().getUser());
                    } else {
                        onError(new MGException("User info is null"));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Modify user's info.
     */
    public static void modifyUserInfo(String username, int gender, String description, String birthday, String location, String avatarId,String email, String twitter,String ins, final ResponseCallback<User> callback) {
        RequestParams params = new RequestParams();
        // description is sent as biography, location as address, avatarId as avatarUrl and twitter
        // as whatsAccount, all as given.
        params.putParam("username", username);
        params.putInt("gender", gender);
        params.putParam("biography", description);
        params.putParam("birthday", birthday);
        params.putParam("address", location);
        params.putParam("avatarUrl", avatarId);
        params.putParam("email",email);
        params.putParam("whatsAccount",twitter);
        params.putParam("insAccount",ins);
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/user/v1/modifyinfo"), params, new ResponseCallback<BaseDataApiModel<ServerCardModel>>() {
            @Override
            public void onSuccess(BaseDataApiModel<ServerCardModel> response) {
                if (callback != null) {
                    // Same unwrapping as getUserInfo: the user returned in the response reaches
                    // the caller, or an MGException if none came back.
                    if (response.getData() != null  && response.getData().getUser() != null) {
                        callback.onSuccess(response.getData().getUser());
                    } else {
                        onError(new MGException("User info is null"));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Perform the login api.
     */
    private static void performLogin(String url, RequestParams params, final ResponseCallback<User> callback) {
        HttpClient.requestCommonAsync(url, params, new ResponseCallback<BaseDataApiModel<ServerCardModel>>() {
            @Override
            protected boolean interceptResponse(BaseDataApiModel<ServerCardModel> response, Response responseDate) {
                User user = response.getData().getUser();
                // The Set-Cookie value is copied onto the User only when both the headers and the
                // user are non-null. With a null user, callback.onSuccess still receives null.
                if (responseDate.headers() != null){
                    if (user != null) {
                        String cookie = responseDate.headers().get("Set-Cookie");
                        user.setCookie(cookie);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(user);
                }
                return true;
            }

            @Override
            public void onError(Throwable e) {
                // Errors pass straight through to the caller when a callback was given.
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

}
