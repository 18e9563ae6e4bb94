/*
 * Lets code start an activity or an IntentSender with a callback instead of overriding
 * onActivityResult. The static entry points find or add a single UI-less ResultFragment tagged
 * TAG. That fragment issues each request under a fresh code and stores the callback under it. When
 * the result comes, it removes the callback and dispatches it by result code. Callbacks live only
 * in the fragment's map, so a callback is lost if the activity is recreated before its result
 * arrives.
 */
package com.calbenor.base.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

/**
 * Starts an activity for a result and hands the result to a callback, through a headless fragment
 * added to the calling activity.
 */
public class ActivityResult {
    private static final String TAG = "ActivityResult";

    /**
     * RESULT_OK goes to onSuccess, any other result code to onResult.
     */
    public static abstract class ResultCallback {
        public void onSuccess(Intent data) {
        }

        public void onResult(int resultCode, Intent data) {
        }
    }

    public static void start(FragmentActivity activity, Intent intent, ResultCallback callback) {
        getFragment(activity).start(intent, callback);
    }

    public static void startIntentSender(FragmentActivity activity, IntentSender sender, Intent fillInIntent, ResultCallback callback) {
        getFragment(activity).startIntentSender(sender, fillInIntent, callback);
    }

    private static ResultFragment getFragment(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitNow attaches the fragment before the request below is started. The
            // AllowingStateLoss variant lets this run after onSaveInstanceState, where a plain
            // commit would throw.
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    public static class ResultFragment extends Fragment {
        private final SparseArray<ResultCallback> callbacks = new SparseArray<>();
        private int nextCode = 0;

        private int register(ResultCallback callback) {
            // Codes run 1, 2, up to 65535, then 0, 1 again; the 16-bit mask keeps them within the
            // lower 16 bits that support fragments allow. After 65536 requests a code is reused,
            // which replaces any callback still waiting under it.
            nextCode = (nextCode + 1) & 0xffff;
            callbacks.put(nextCode, callback);
            return nextCode;
        }

        void start(Intent intent, ResultCallback callback) {
            startActivityForResult(intent, register(callback));
        }

        void startIntentSender(IntentSender sender, Intent fillInIntent, ResultCallback callback) {
            try {
                startIntentSenderForResult(sender, register(callback), fillInIntent, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                // register has already advanced nextCode, so this removes the callback just
                // stored. The caller then gets RESULT_CANCELED with no data.
                callbacks.remove(nextCode);
                if (callback != null) {
                    callback.onResult(Activity.RESULT_CANCELED, null);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = callbacks.get(requestCode);
            // The callback is removed before dispatch so each one fires at most once; an unknown
            // or repeated code is ignored.
            callbacks.remove(requestCode);
            if (callback == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(data);
            } else {
                callback.onResult(resultCode, data);
            }
        }
    }
}
