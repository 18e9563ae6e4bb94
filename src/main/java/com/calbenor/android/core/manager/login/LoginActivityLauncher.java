/*
 * Opens the musician login screen through ActivityResult and reports its outcome to a
 * LoginCallback, so a full screen can stand in wherever the base LoginDialog interface is
 * expected. The constructor stores the context and login source, setCallback stores the listener,
 * and show starts the screen with the source in the "login_source" extra. When the screen returns,
 * one of the two result methods turns it into onSuccess or onFailure on the listener, if one is
 * set.
 */
package com.calbenor.android.core.manager.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.calbenor.android.ui.activity.MusicianLoginActivity;
import com.calbenor.base.lifecycle.ActivityResult;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.LoginDialog;

public class LoginActivityLauncher implements LoginDialog {
    /**
     * Must be a FragmentActivity by the time show is called, because show casts it and a
     * ClassCastException would follow otherwise.
     */
    private Context context;
    /**
     * Read when the result arrives rather than when show runs, so a callback set after show still
     * receives the outcome; when it is null, results are dropped.
     */
    private IUserManager.LoginCallback listener;
    private IUserManager.LoginSource loginSource;

    public LoginActivityLauncher(Context context, IUserManager.LoginSource loginSource) {
        this.context = context;
        this.loginSource = loginSource;
    }

    @Override
    public void setCallback(IUserManager.LoginCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        Intent intent = new Intent(context, MusicianLoginActivity.class);
        intent.putExtra("login_source", loginSource);
        ActivityResult.start((FragmentActivity) context, intent, new ActivityResult.ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // Every result routed through this method is reported as a failure with the same
                // fixed error code as the unsuccessful branch below; it has no success path.
                if (listener != null) {
                    listener.onFailure(-20181127);
                }
            }

            @Override
            public void onSuccess(Intent data) {
                // Only an extra "res" equal to 1 counts as success; a missing extra defaults to 0
                // and is reported as failure.
                if (data.getIntExtra("res", 0) == 1) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(-20181127);
                    }
                }
            }
        });
    }

}
