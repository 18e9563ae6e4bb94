/*
 * Two calls: setCallback sets the handler for the login outcome, and show starts the prompt.
 */
package com.calbenor.base.manager;

/**
 * A login prompt returned by IUserManager.createLoginDialog: a dialog or an activity launcher.
 */
public interface LoginDialog {

    void setCallback(IUserManager.LoginCallback callback);

    void show();
}
