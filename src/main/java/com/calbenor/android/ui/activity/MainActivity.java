/*
 * Hosts the main frame screen and hands its intent, lifecycle, back-press and touch callbacks to a
 * MainFrameController, which holds the screen's logic. onCreate has to run first, because it
 * creates the controller that every later callback uses. After each resume, a delayed task checks
 * whether the musician channel is active and the user is logged out. If both hold, it opens a
 * forced login dialog.
 */
package com.calbenor.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.mainframe.home.MainFrameController;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.manager.PerformanceManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.ChannelManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

public class MainActivity extends BaseFragmentActivity {
    private MainFrameController mainPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off here, so this screen can't be dismissed with a swipe gesture.
        SwipeBackManager.getInstance().getSwipeBackLayout(this).setSwipeBackEnabled(false);

        // Tracking starts before setContentView, so the measured page init includes layout
        // inflation and controller setup.
        PerformanceManager.INSTANCE.beginTrack("main_page_init");
        PerformanceManager.INSTANCE.addEvent("perfor_launch", "welcome_time", null);

        setContentView(R.layout.activity_main);

        mainPresenter = new MainFrameController(this);
        mainPresenter.init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls see this new intent and
        // not the one the activity was started with.
        setIntent(intent);
        mainPresenter.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainPresenter.onResume();
        // Removing any pending copy before posting keeps at most one check queued, so quick pause
        // and resume cycles don't stack login dialogs. The check runs 500 ms after the latest
        // resume.
        AppContext.removeFromMain(loginCheckTask);
        AppContext.postToMainDelayed(loginCheckTask, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainPresenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the controller alone decides what back does.
        mainPresenter.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The controller sees every touch first. Normal dispatch then continues whatever the
        // controller does with it.
        mainPresenter.dispatchTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    private Runnable loginCheckTask = () -> { // 主播版未登录时直接弹出登录
        if (ChannelManager.isMusician()) {
            IUserManager userManager = ServiceRegistry.getUserManager();
            if (!userManager.isLoggedIn()) {
                userManager.createLoginDialog(this, new IUserManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                    }
                }, IUserManager.LoginSource.FORCE_MUSICIAN_LOGIN);
            }
        }
    };
}
