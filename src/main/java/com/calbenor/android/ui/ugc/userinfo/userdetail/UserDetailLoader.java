/*
 * Loads a User for a uid as a UseCase. For the logged-in user's own uid it waits on the user
 * manager's login/logout callback; for any other uid, or when there is no user manager, it calls
 * UserApi.getUserInfo. The loading flag drops any run that arrives while a request is outstanding,
 * and every completion path clears the flag before reporting a Result to the callback.
 */
package com.calbenor.android.ui.ugc.userinfo.userdetail;

import com.calbenor.android.api.UserApi;
import com.calbenor.android.base.usecase.Result;
import com.calbenor.android.base.usecase.ResultCallback;
import com.calbenor.android.base.usecase.UseCase;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.ResponseCallback;

public class UserDetailLoader extends UseCase<User, String> {
    private boolean loading = false;
    private IUserManager userManager;

    public UserDetailLoader() {
        userManager = ServiceRegistry.getUserManager();
    }

    @Override
    protected void run(String param, ResultCallback<User> callback) {
        // A second run during a request returns without ever invoking its callback. A cancelled
        // use case does nothing at all.
        if (isCancelled() || loading) {
            return;
        }

        loading = true;

        //自己的Uid,挂载Callback
        if (UserBadges.isCurrentUid(param) && userManager != null) {
            // A new listener is added on each run. The result arrives only when the user manager
            // next reports a login or logout, and a logout is turned into a failure.
            userManager.addUserCallback(new IUserManager.UserCallback() {
                @Override
                public void onLogin(User user) {
                    loading = false;
                    if (callback != null) {
                        callback.onResult(Result.success(user));
                    }
                }

                @Override
                public void onLogout() {
                    loading = false;
                    if (callback != null) {
                        callback.onResult(Result.failure(new Throwable("onRequestFail")));
                    }
                }
            });
        } else {
            //别人的Uid,请求网络数据
            UserApi.getUserInfo(param, new ResponseCallback<User>() {
                @Override
                public void onSuccess(User user) {
                    loading = false;
                    if (callback != null) {
                        callback.onResult(Result.success(user));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loading = false;
                    if (callback != null) {
                        callback.onResult(Result.failure(e));
                    }
                }
            });
        }
    }

}
