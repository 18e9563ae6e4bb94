/*
 * Launch screen that shows a splash for two seconds on the first three launches and goes straight
 * to the main screen after that. The display count is kept in SpUtil under "splash_show_time" and
 * is only increased when the timer finishes, so a splash closed early is not counted. Launches
 * that bring an existing task to the front, or that do not start at the task root, finish at once
 * without logging anything. When AppContext is active, a new-user event with badge data is sent;
 * navigateToMain then clears that active flag.
 */
package com.calbenor.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseActivity;
import com.calbenor.android.base.task.launch.LaunchManager;
import com.calbenor.android.core.badge.BadgeManager;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.LaunchEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.manager.LogSender;
import com.calbenor.base.analytics.manager.PerformanceManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.SpUtil;

public class SplashActivity extends BaseActivity {

    /**
     * Number of completed splash displays read from storage; at 3 or more the splash is skipped,
     * so counts 0, 1 and 2 show it and the fourth launch goes straight to main.
     */
    private int showCount;

    private CountDownTimer splashTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window is full screen before any content is set.
        setFullScreenWindow();
        super.onCreate(savedInstanceState);

        // When the launch only resumes an existing task, the activity has already finished itself,
        // so the rest of setup, including analytics, is skipped.
        if (handleTaskRedirect()) {
            return;
        }

        PerformanceManager.INSTANCE.addEvent("perfor_launch", "initial_time", null);

        showCount = SpUtil.getInt("splash_show_time", 0);

        if (AppContext.isActive()) {
            reportNewUserStats();
        }

        if (showCount >= 3) {
            navigateToMain();
        } else {
            setContentView(R.layout.activity_splash);
            AnalyticsReporter.reportPageView("welcome");
            splashTimer = new CountDownTimer(2000L, 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Deferred startup work is posted on each timer tick while the splash is
                    // visible.
                    LaunchManager.getInstance().postDeferredInit();
                }

                @Override
                public void onFinish() {
                    showCount++;
                    SpUtil.putInt("splash_show_time", showCount);
                    navigateToMain();
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onFinish from opening the main screen and writing the count
        // after the activity has gone.
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
        super.onDestroy();
    }

    private void navigateToMain() {
        NavigationUtils.openMain(this);
        // Clearing the active flag means later launches in this process do not send the new-user
        // event again.
        AppContext.setActive(false);
        AnalyticsReporter.report(new PageViewEvent());
        finish();
    }

    private void reportNewUserStats() {
        // Badge values are read on the calling thread and captured for the task run by LogSender.
        final int badgeCount = BadgeManager.getBadgeCount();
        final long lastBadgeTime = BadgeManager.getLastBadgeTime();

        LogSender.getInstance().post(() -> {
            LaunchEvent event = new LaunchEvent();
            event.setModule("user");
            event.setType("new");
            event.addArg("is_red", badgeCount > 0 ? "true" : "false");
            event.addArg("red_num", String.valueOf(badgeCount));
            // The badge time is sent only when there is at least one badge; otherwise "0" is sent.
            event.addArg("red_time", badgeCount > 0 ? String.valueOf(lastBadgeTime) : "0");
            AnalyticsReporter.reportEvent(event);
        });
    }

    private boolean handleTaskRedirect() {
        // A launch intent flagged as brought to front, or any activity that is not the task root,
        // means the app is already running, so this splash finishes and true is returned.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else if (!isTaskRoot()) {
            finish();
        } else {
            return false;
        }
        return true;
    }
}
