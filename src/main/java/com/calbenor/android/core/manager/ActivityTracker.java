/*
 * Follows activity lifecycle callbacks to keep per-class activity records, a started-activity
 * counter and a list of foreground and background listeners. Created activities are counted by
 * simple class name in activityCounts, while activityRecords holds one ActivityRecord per name
 * with its resumed "front" flag, which hasActivity and isActivityFront query. When the started
 * count goes from 0 to 1 or back to 0, every listener is told that the app entered the foreground
 * or the background. Page tracking is forwarded on resume and pause only after privacy consent,
 * and the crash reporter is told of exit once no records remain.
 */
package com.calbenor.android.core.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.calbenor.android.manager.page.PageTracker;
import com.calbenor.base.app.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@TargetApi(14)
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the assigned
     * tracker visible to other threads.
     */
    private static volatile ActivityTracker instance = null;

    private int startedCount = 0;

    private final List<ActivityListener> listeners = new ArrayList<>();

    /**
     * Keyed by simple class name; a record can outlive its count while a configuration change
     * recreates the activity.
     */
    private Map<String, ActivityRecord> activityRecords = new ConcurrentHashMap<>();

    private final Map<String, Integer> activityCounts = new ConcurrentHashMap<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                    // The instance is assigned first, so this nested getInstance call returns it,
                    // and the tracker always starts with the ForegroundBadgeListener registered.
                    getInstance().addListener(new ForegroundBadgeListener());
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        registerActivity(activity);
        if(activity instanceof FacebookActivity) {
            activity.getWindow().getDecorView().setAlpha(0.f);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the first started activity signals foreground: moving between two activities starts
        // the second before the first stops, so the count goes 1, 2, 1 and no event fires.
        if (startedCount == 1) {
            synchronized (listeners) {
                // Listeners are called newest first.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onForeground(activity);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isTrackingEnabled()) {
            PageTracker.getInstance().onPageResumed(activity);
        }
        updateActivityFront(activity, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isTrackingEnabled()) {
            PageTracker.getInstance().onPagePaused(activity);
        }
        updateActivityFront(activity, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Reaching zero means no activity is started any more, so the listeners hear about the
        // background.
        if (startedCount == 0) {
            synchronized (listeners) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onBackground(activity);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        unregisterActivity(activity);
    }

    public void addListener(ActivityListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                // A listener that is already present is not added again, and a null listener is
                // ignored.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    private boolean isTrackingEnabled(){
        return AppSettings.isPrivacyAgreed();
    }

    private void registerActivity(Activity activity){
        // Records are keyed by simple class name, so all instances of one class, or classes that
        // share a simple name, share a record. It is removed when the last of them is destroyed.
        String activityName = activity.getClass().getSimpleName();
        ActivityRecord record = activityRecords.get(activityName);
        if(record == null){
            record = new ActivityRecord(activityName, false);
            activityRecords.put(activityName, record);
        }
        Integer count = activityCounts.get(activityName);
        // Example: creating two MainActivity instances leaves a count of 2 under "MainActivity".
        activityCounts.put(activityName, count == null ? 1 : count + 1);
    }

    private void updateActivityFront(Activity activity, boolean front){
        String activityName = activity.getClass().getSimpleName();
        ActivityRecord record = activityRecords.get(activityName);
        // Creates the record if it is missing, so a resume or pause after the record was dropped
        // still leaves a front flag for isActivityFront.
        if(record == null){
            record = new ActivityRecord(activityName, false);
            activityRecords.put(activityName, record);
        }

        record.setFront(front);
    }

    private void unregisterActivity(Activity activity){
        String activityName = activity.getClass().getSimpleName();
        ActivityRecord record = activityRecords.get(activityName);
        Integer count = activityCounts.get(activityName);
        // Example: with a count of 2, destroying one instance leaves 1 and keeps the record;
        // destroying the last removes the count and also the record, unless the activity is being
        // recreated for a configuration change.
        if(count != null && count > 1){
            activityCounts.put(activityName, count - 1);
        } else {
            activityCounts.remove(activityName);
            // Keeping the record across a configuration change lets hasActivity stay true while
            // the replacement instance is created.
            if(record != null && !activity.isChangingConfigurations()){
                activityRecords.remove(activityName);
            }
        }

        // With no records left, no tracked activity remains, so the crash reporter is told the app
        // is exiting; a record kept for a configuration change delays this.
        if(activityRecords.isEmpty()){
            CrashReporter.getInstance().notifyExit();
        }
    }

    /**
     * Matches by simple name, so a different class with the same simple name also counts as
     * present.
     */
    public boolean hasActivity(Class activityClass){
        String activityName = activityClass.getSimpleName();
        ActivityRecord record = activityRecords.get(activityName);
        return record != null;
    }

    /**
     * Because instances with the same simple name share one record, this reflects whichever of
     * them was resumed or paused last.
     */
    public boolean isActivityFront(Class activityClass){
        String activityName = activityClass.getSimpleName();
        ActivityRecord record = activityRecords.get(activityName);
        return record != null && record.isFront();
    }

    /**
     * Callbacks run while the listeners lock is held, on the thread that delivers the lifecycle
     * callbacks.
     */
    public interface ActivityListener {
        void onForeground(Activity activity);
        void onBackground(Activity activity);
    }

    @AllArgsConstructor
    @Getter
    @Setter
    static class ActivityRecord {
        String name;
        boolean front;

    }
}
