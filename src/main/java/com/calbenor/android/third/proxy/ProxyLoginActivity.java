/*
 * Runs one third-party sign-in in its own activity and turns every outcome into a ProxyResult.
 * onCreate reads the platform from the intent built by ProxyLoginBuilder. It then either starts
 * the SDK flow (Google through startActivityForResult, Facebook through LoginManager) or reads an
 * existing result at once (Twitter, LINE). Results come back through onActivityResult or the
 * Facebook callbacks. Every path ends in finishWith, which dispatches to LoginPlatform's callback
 * holder at most once and then finishes.
 */
package com.calbenor.android.third.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calbenor.android.third.LoginPlatform;
import com.calbenor.android.third.PlatformFactory;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.calbenor.android.third.google.GoogleLoginResult;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.u;

import java.util.Collections;

/**
 * Invisible activity that runs one platform's sign-in and hands the outcome to
 * LoginPlatform.CallbackHolder as a ProxyResult, then finishes.
 */
public class ProxyLoginActivity extends Activity {
    /**
     * Marks the Google result in onActivityResult; any other request code is handed to Facebook's
     * callback manager.
     */
    private static final int REQUEST_GOOGLE = 9101;

    private PlatformFactory.Platform platform;
    private CallbackManager facebookCallbacks;
    /**
     * Set by the first dispatch, so the callback holder gets exactly one result, whether it comes
     * from a callback, a back press or onDestroy.
     */
    private boolean dispatched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the flow that is already under way is not started again.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        platform = (PlatformFactory.Platform) intent.getSerializableExtra(ProxyLoginBuilder.EXTRA_PLATFORM);
        if (platform == null) {
            finishWith(new ProxyResult(ProxyResult.CODE_FAILURE, null, new IllegalArgumentException("no platform")));
            return;
        }
        switch (platform) {
            case GOOGLE:
                startActivityForResult((Intent) intent.getParcelableExtra(ProxyLoginBuilder.EXTRA_INTENT), REQUEST_GOOGLE);
                break;
            case FACEBOOK:
                // Any value other than "write", including a missing extra, asks for read
                // permissions.
                loginWithFacebook("write".equals(intent.getStringExtra(ProxyLoginBuilder.EXTRA_PERMISSION_TYPE)));
                break;
            case TWITTER:
                // The signed-in session of the Twitter app; none means the user backed out.
                u session = q.a().f().b();
                finishWith(session != null ? new ProxyResult(ProxyResult.CODE_SUCCESS, session, null)
                        : new ProxyResult(ProxyResult.CODE_CANCEL, null, null));
                break;
            case LINE:
                LineLoginResult line = LineLoginResult.current();
                finishWith(line != null ? new ProxyResult(ProxyResult.CODE_SUCCESS, line, null)
                        : new ProxyResult(ProxyResult.CODE_CANCEL, null, null));
                break;
            default:
                // No Instagram or account sign-in runs here.
                finishWith(new ProxyResult(ProxyResult.CODE_FAILURE, null,
                        new UnsupportedOperationException(platform + " login is not supported")));
                break;
        }
    }

    private void loginWithFacebook(boolean write) {
        // The manager must exist before the login call, because onActivityResult forwards
        // Facebook's result to it.
        facebookCallbacks = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbacks, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                finishWith(new ProxyResult(ProxyResult.CODE_SUCCESS, result, null));
            }

            @Override
            public void onCancel() {
                finishWith(new ProxyResult(ProxyResult.CODE_CANCEL, null, null));
            }

            @Override
            public void onError(FacebookException error) {
                finishWith(new ProxyResult(ProxyResult.CODE_FAILURE, null, error));
            }
        });
        if (write) {
            LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE) {
            // Only a cancel with no data counts as a cancel here; a cancel that carries data goes
            // through getSignedInAccountFromIntent below.
            if (resultCode == RESULT_CANCELED && data == null) {
                finishWith(new ProxyResult(ProxyResult.CODE_CANCEL, null, null));
                return;
            }
            try {
                // getResult throws ApiException when the sign-in task failed, and that becomes a
                // failure result.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                finishWith(new ProxyResult(ProxyResult.CODE_SUCCESS, new GoogleLoginResult(account, account.getIdToken()), null));
            } catch (ApiException e) {
                finishWith(new ProxyResult(ProxyResult.CODE_FAILURE, null, e));
            }
        } else if (facebookCallbacks != null) {
            facebookCallbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the sign-in as cancelled instead of just closing the activity.
        finishWith(new ProxyResult(ProxyResult.CODE_CANCEL, null, null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A sign-in left unfinished counts as cancelled, so the waiting callback is always released.
        if (!dispatched && isFinishing()) {
            dispatched = true;
            LoginPlatform.getCallbackHolder().dispatch(new ProxyResult(ProxyResult.CODE_CANCEL, null, null));
        }
    }

    private void finishWith(ProxyResult result) {
        if (!dispatched) {
            dispatched = true;
            LoginPlatform.getCallbackHolder().dispatch(result);
        }
        // finish runs even when a result was already dispatched, so a repeated call only closes
        // the activity.
        finish();
    }
}
