/*
 * Base for the third-party login options. A subclass's login first calls this login, which keeps
 * the caller's callback and sets this instance as the only listener on a process-wide
 * CallbackHolder, then starts its proxy activity. When dispatch delivers a ProxyResult, its code
 * is routed to onSuccess, onFailure or onCancel. The callback and listener are then cleared, so
 * one login yields at most one callback. Because the holder keeps a single listener, a second
 * login replaces the first one's listener.
 */
package com.calbenor.android.third;

import android.content.Context;

import com.calbenor.android.third.proxy.ProxyResult;
import com.calbenor.base.app.DebugSettings;

public abstract class LoginPlatform<T> {

  private Context context;

  private LoginCallback<T> callback;

  LoginPlatform(Context context) {
    this.context = context;
  }

  /**
   * Initializes the Twitter and Facebook SDKs unless debug settings disable third-party setup.
   */
  public static void onCancel() {
    if(DebugSettings.isDoNotInitThirdPlatform()){
      return;
    }
    TwitterPlatform.initSdk();
    FacebookPlatform.initSdk();
  }

  public Context getContext() {
    return context;
  }

  public interface ProxyResultListener {

    void onResult(ProxyResult result);
  }

  public static class CallbackHolder {

    static CallbackHolder INSTANCE = new CallbackHolder();

    public ProxyResultListener listener;

    public void setListener(ProxyResultListener listener) {
      this.listener = listener;
    }

    public void clearListener() {
      listener = null;
    }

    public void dispatch(ProxyResult result) {
      if (listener != null) {
        listener.onResult(result);
      }
    }
  }

  /**
   * Held in a field so that each login registers the same listener instance for this platform.
   */
  private ProxyResultListener proxyListener = this::onProxyResult;

  public void login(LoginCallback<T> callback) {
    this.callback = callback;
    getCallbackHolder().setListener(proxyListener);
  }

  private void onProxyResult(ProxyResult result) {
    if (callback != null) {
      // 9001: success, 9002: failure, anything else: cancelled
      switch (result.getCode()) {
        // Code 9004 and every unlisted code both end in onCancel.
        default:
        case 9004:
          callback.onCancel();
          break;
        case 9002:
          callback.onFailure(result.getException());
          break;
        case 9001:
          // Unchecked cast: the proxy must place data of this platform's type T in a success
          // result.
          T authData = (T) result.getData();
          callback.onSuccess(authData);
          break;
      }
    }
    // Cleared even when no callback was waiting, so a repeated or late result finds no listener.
    callback = null;
    getCallbackHolder().clearListener();
  }

  public abstract boolean isAvailable();

  public interface LoginCallback<T> {

    void onSuccess(T token);

    void onCancel();

    void onFailure(Exception exception);
  }

  public static CallbackHolder getCallbackHolder() {
    return CallbackHolder.INSTANCE;
  }

  public static class AuthData {

    private String token;

    private String secret;

    public void setToken(String token) {
      this.token = token;
    }

    public void setSecret(String secret) {
      this.secret = secret;
    }

    public String getToken() {
      return token;
    }

    public String getSecret() {
      return secret;
    }
  }
}
