/*
 * Opens the user manager's login dialog over the given activity and writes the outcome (success,
 * failure or cancel) to the log under this class's simple name. Nothing else is done with the
 * result.
 */
package com.calbenor.android.test.debug;

import android.app.Activity;

import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.util.log.Logger;

public class LoginTestHelper {

    private static final String logTag = LoginTestHelper.class.getSimpleName();

    public static void testLogin(Activity activity) {

        ServiceRegistry
                .getUserManager()
                .createLoginDialog(activity, new IUserManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.info(logTag, "login success");
                    }

                    @Override
                    public void onFailure(int i) {
                        // The failure code i is not included in the log line, so only the fact
                        // that the login failed is recorded.
                        Logger.info(logTag, "login failed");
                    }

                    @Override
                    public void onCancel() {
                        Logger.info(logTag, "login cancel");
                    }
                }, null);
    }
}
