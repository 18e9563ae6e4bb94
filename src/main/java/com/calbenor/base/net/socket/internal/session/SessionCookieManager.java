/*
 * Ties the socket session to the account's cookie. init loads the current cookie and hooks a login
 * listener and a socket callback. From then on, a login result stores the new cookie and sends it
 * as a type 3 request, and a logout sends the held cookie as type 4. A 3333 message, a code 1
 * error or a failed type 3 login each trigger a resend. All paths read and write the one static
 * cookie and the static retryCount, so init must run before any of this can happen.
 */
package com.calbenor.base.net.socket.internal.session;

import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.SocketApi;
import com.calbenor.base.net.socket.SocketCallback;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.util.CollectionUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the socket session in step with the account: the cookie is sent as type 3 on login and as
 * type 4 on logout.
 */
public class SessionCookieManager {
    /**
     * Starts empty; it is set from the user manager in init and replaced on each login result.
     */
    private static String cookie = "";
    /**
     * Separate static retry budget for failed type 3 logins; it is reset to 3 once used up.
     */
    private static AtomicInteger retryCount = new AtomicInteger(3);

    private static IUserManager.LoginListener loginListener = new IUserManager.LoginListener() {
        @Override
        public void onUserLogout() {
            // Sends the cookie currently held; this field is not cleared here.
            notifyLogout(getCookie());
        }

        @Override
        public void onLoginResult(User result, IUserManager.LoginSource source) {
            super.onLoginResult(result, source);
            // The field is updated before sending so that later 3333 resends and error retries use
            // the new cookie, not the one from before this login.
            cookie = result.getCookie();
            notifyLogin(getCookie());
        }
    };

    static void notifyLogout(String cookie) {
        sendLogout(cookie);
    }

    static String getCookie() {
        return cookie;
    }

    static void notifyLogin(String cookie) {
        sendLoginCookie(cookie);
    }

    static void resendLoginCookie(String cookie) {
        sendLoginCookieIfNotEmpty(cookie);
    }

    /**
     * Each call registers another login listener and another socket listener, so repeated calls
     * send each request more than once.
     */
    public static void init() {
        // Loading the stored cookie first lets a session that exists without a fresh login event
        // still be resent on a 3333 message or a code 1 error.
        cookie = ServiceRegistry.getUserManager().getCookie();
        ServiceRegistry.getUserManager().addLoginListener(loginListener);
        SocketApi.addListener(new SocketCallback() {
            @Override
            public boolean shouldHandle(int type) {
                // Accepts types 3, 4, 10 and 3333; for type 10 neither onMessage nor onError below
                // takes any action.
                return (3 == type
                        || 4 == type
                        || 10 == type
                        || 3333 == type);
            }

            @Override
            public void onMessage(SocketMessage message) {
                // Type 3333 resends the cookie asynchronously, and only when it is non-empty.
                if (message.getType() == 3333) {
                    resendLoginCookie(getCookie());
                }

                if (message.getType() == 3) {
                }
                if (message.getType() == 4) {
                }
            }

            @Override
            public void onError(ErrorEvent event) {

                // Errors that carry no response are dropped here, so they neither resend nor touch
                // retryCount.
                if (event.getResponse() != null) {
                    byte code = event.getResponse().getCode();
                    // Code 1 on any handled type resends the login cookie.
                    if (code == 1) {
                        notifyLogin(getCookie());
                    }
                    // A type 3 failure with code -1 or 108 is retried up to three times. With the
                    // counter at 3, retries send at 2, 1 and 0; at -1 the counter resets to 3
                    // without sending. An empty cookie skips this and leaves the counter alone.
                    if (event.getType() == 3
                            && (code == -1 || code == 108)) {
                        if (CollectionUtils.isEmpty(getCookie())) {
                            return;
                        }
                        // The counter is shared by all type 3 failures and is not reset when a
                        // login succeeds, so a budget partly spent earlier carries over to the
                        // next failure.
                        int count = retryCount.decrementAndGet();
                        if (count >= 0) {
                            notifyLogin(getCookie());
                        } else {
                            retryCount.set(3);
                        }
                    }

                    if (event.getType() == 4) {
                        if (code != -1 && code == 108)
                        {
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends even an empty cookie, unlike sendLoginCookieIfNotEmpty.
     */
    private static void sendLoginCookie(String cookie) {
        RequestParams params = new RequestParams();
        params.putParam("cookie", cookie);
        SocketApi.sendRequest(3, params);
    }

    private static void sendLoginCookieIfNotEmpty(String cookie) {
        if (!CollectionUtils.isEmpty(cookie)) {
            RequestParams params = new RequestParams();
            params.putParam("cookie", cookie);
            SocketApi.sendRequestAsync(3, params);
        }
    }

    private static void sendLogout(String cookie) {
        RequestParams params = new RequestParams();
        params.putParam("cookie", cookie);
        SocketApi.sendRequest(4, params);
    }
}
