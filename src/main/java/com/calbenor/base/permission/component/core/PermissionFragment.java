/*
 * Issues permission requests from a headless fragment attached to a FragmentActivity under the tag
 * PermissionFragment, reusing one already there. requestPermissions registers the handler under a
 * 16-bit code and asks the system after 300 ms. onRequestPermissionsResult removes that handler,
 * turns the answers into PermissionResult objects and passes them on, ignoring the handler's
 * return value. The instance is retained across configuration changes, and its handler map is
 * cleared when it is destroyed.
 */
package com.calbenor.base.permission.component.core;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.permission.result.PermissionResult;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionFragment extends Fragment {
    private Map<Integer,PermissionRequester.PermissionResultHandler> pendingCallbacks = new HashMap<>();

    /**
     * Obtain an instance of {@link PermissionFragment}
     * @return instance of {@link PermissionFragment} or null, if it could not been created successfully.
     */
    public static PermissionFragment obtain(FragmentActivity target) {
        PermissionFragment instance = null;
        // isDestroyed exists only from API 17, so older devices skip that check.
        if (null != target && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !target.isDestroyed())) {
            Fragment fragment = target.getSupportFragmentManager().findFragmentByTag("PermissionFragment");
            // Another fragment type under the same tag is an error rather than being replaced.
            if (null != fragment && !(fragment instanceof PermissionFragment)) {
                throw new IllegalStateException("Unexpected fragment instance was returned");
            }

            if (null == fragment) {
                fragment = new PermissionFragment();
                // The commit does not run at once, so a new instance may not yet be added when it
                // is returned.
                target.getSupportFragmentManager().beginTransaction().add(fragment, "PermissionFragment").commitAllowingStateLoss();
            }

            instance = (PermissionFragment) fragment;
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Removed on use, so each request code reports once.
        PermissionRequester.PermissionResultHandler target = pendingCallbacks.remove(requestCode);

        if (null == target) {
            Logger.error( "could not find spec call for requestCode = " + requestCode);
            return;
        }

       ArrayList<PermissionResult> results = new ArrayList<>();

        for(int i = 0;i < permissions.length; i++){
            PermissionResult r = new PermissionResult();
            r.permission = permissions[i];
            r.grantResult = grantResults[i];
            results.add(r);
        }

        target.handleResults(results);
    }

    public void requestPermissions(PermissionRequester.PermissionResultHandler callback, String... permissions) {
        if (null == callback) {
            return;
        }

        // Masking keeps the code within the low 16 bits that the support library accepts for
        // fragment requests; e.g. hash 0x0001ABCD gives 0xABCD.
        int requestCode = callback.hashCode() & 0xFFFF;
        pendingCallbacks.put(requestCode, callback);

        // Issued after 300 ms. The request is dropped, and the handler never called, if isAdded() is
        // false at that moment.
        AppContext.postToMainDelayed(() -> {
            if (isAdded()) {
                requestPermissions(permissions, requestCode);
            }
        }, 300L);

    }

    @Override
    public void onDestroy() {
        pendingCallbacks.clear();
        super.onDestroy();
    }
}
