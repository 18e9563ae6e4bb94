/*
 * Records each lifecycle callback in a field, so other code can ask whether an activity is resumed
 * or already destroyed. Every override calls super first and only then updates the state.
 */
package com.calbenor.base.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * An activity that remembers which lifecycle state it last passed through.
 */
public class BaseLifeCycleActivity extends FragmentActivity {
    /**
     * Null until onCreate runs. onRestart has no state of its own, so a restarted activity goes
     * from STOP straight to START.
     */
    private ActivityState activityState;

    public ActivityState getActivityState() {
        return activityState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityState = ActivityState.CREATE;
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityState = ActivityState.START;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = ActivityState.RESUME;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = ActivityState.PAUSE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = ActivityState.STOP;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityState = ActivityState.DESTROY;
    }
}
