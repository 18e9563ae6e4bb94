/*
 * Runs a permission request through its own activity, so no caller activity is needed. request
 * stores the handler in a static map under a code taken from the handler's hash, then starts this
 * activity from the application context with the code and permission list as extras. onCreate or
 * onNewIntent then asks the system after 300 ms. The answers go to the handler as PermissionResult
 * objects; if it returns false, a dialog offers the settings screen, and on return the permissions
 * are re-read and handed over again.
 */
package com.calbenor.base.permission.component.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.calbenor.base.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.permission.PermissionTracker;
import com.calbenor.base.permission.result.PermissionResult;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionActivity extends Activity {
    private List<String> permissions;
    private int requestCode;
    /**
     * Static, so a handler stays reachable from any instance of this activity; a later handler
     * with the same code replaces the earlier entry.
     */
    private static Map<Integer,PermissionRequester.PermissionResultHandler> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Request permissions
     * @param callback  the handler for the permission result
     * @param permissions  the permissions you want to request
     */
    public static void request(PermissionRequester.PermissionResultHandler callback, String... permissions) {
        if (null == callback) {
            return;
        }
        // Keeps the low 16 bits of the hash, giving 0 to 65535; e.g. hash 0x12345678 gives 0x5678
        // = 22136. A code of 0 makes handleIntent finish without asking.
        int requestCode = callback.hashCode() & 0xFFFF;
        Context context = AppContext.getAppContext();
        Intent intent = new Intent(context, PermissionActivity.class);

        ArrayList<String> permissionsList = new ArrayList<>();
        Collections.addAll(permissionsList, permissions);

        intent.putExtra("requestCode", requestCode);
        intent.putStringArrayListExtra("permissions", permissionsList);
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK; SINGLE_TOP sends
        // a request that arrives while this activity is on top to onNewIntent instead of a new
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Registered before the start so the handler is already present when any result arrives.
        pendingCallbacks.put(requestCode, callback);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        handleIntent(newIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.PermissionResultHandler target = pendingCallbacks.get(requestCode);
        if (null == target) {
            Logger.error( "could not find spec call for requestCode = " + requestCode);
            finish();
            return;
        }
        ArrayList<PermissionResult> results = new ArrayList<>();

        // Pairs names and results by index; both arrays come from the same system callback.
        for (int i = 0; i < permissions.length; i++) {
            PermissionResult r = new PermissionResult();
            r.permission = permissions[i];
            r.grantResult = grantResults[i];
            results.add(r);
        }

        // True ends the request. False keeps the activity open with the settings dialog, built
        // from the current intent's permission list rather than the arrays just received.
        if (target.handleResults(results)) {
            finish();
        } else {
            showDenyDialog(requestCode, this.permissions);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops only this request's handler, and only when finishing: a recreated activity still
        // needs it, and a newer request keeps its own.
        if (isFinishing()) {
            pendingCallbacks.remove(requestCode);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PermissionRequester.PermissionResultHandler target = pendingCallbacks.get(requestCode);

        if (null == target) {
            Logger.error( "could not find spec call for requestCode = " + requestCode);
            finish();
            return;
        }

        // RESULT_OK only closes the activity. Any other code re-reads each requested permission
        // with checkSelfPermission and hands that list to the handler; e.g. camera turned on in
        // settings now reads PERMISSION_GRANTED. The handler's return value is ignored, and the
        // activity closes either way.
        switch(resultCode){
            case RESULT_OK:
                break;
            default:
                ArrayList<PermissionResult> results = new ArrayList<>();
                for (int i = 0; i < permissions.size(); i++) {
                    PermissionResult r = new PermissionResult();
                    r.permission = permissions.get(i);
                    r.grantResult = ContextCompat.checkSelfPermission(this,permissions.get(i));
                    results.add(r);
                }
                target.handleResults(results);
                break;
        }
        finish();
    }

    private void handleIntent(Intent intent) {
        if (null != intent) {
            // Missing extras read as 0 and null; either of these, or an empty list, ends the
            // activity without a request.
            requestCode = intent.getIntExtra("requestCode", 0);
            permissions = intent.getStringArrayListExtra("permissions");
            if (null == permissions || permissions.isEmpty() || requestCode == 0) {
                finish();
                return;
            }

            String[] p = new String[permissions.size()];
            requestSystemPermissions(permissions.toArray(p), requestCode);

        }
    }

    private void  requestSystemPermissions(String[] permissions,int requestCode){

        // Posted to the main thread after 300 ms. Below API 23 nothing is requested, so no
        // onRequestPermissionsResult follows.
        AppContext.postToMainDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, requestCode);
            }
        }, 300L);

    }

    private void showDenyDialog(int requestCode, List<String> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            // Only the first permission picks the dialog text.
            CommonDialog.create(this)
                    .setContentRes(getDenyMessageRes(permissions.get(0)))
                    .setRightTextRes(R.string.permission_deny_dialog_confirm)
                    .setListener(new CommonDialog.Listener() {
                        @Override
                        public void onLeftClick() {
                            // The left button tracks the choice and finishes without calling the
                            // handler again.
                            PermissionTracker.trackAuthority("rec_set", "close");
                            finish();
                        }

                        @Override
                        public void onRightClick() {
                            // Uses the same request code, so onActivityResult finds this request's
                            // handler in the map.
                            openAppSettings(requestCode);
                            PermissionTracker.trackAuthority("rec_set", "allow");
                        }

                        @Override
                        public void onSingleButtonClick() {

                        }

                        @Override
                        public void onDismiss(boolean isButtonClick) {
                            // After the settings button the activity waits for its result.
                            if (!isButtonClick) {
                                finish();
                            }
                        }
                    })
                    .display();
            PermissionTracker.trackAuthority("rec_set", "open");
        } else {
            finish();
        }
    }

    private int getDenyMessageRes(String permission) {
        // Camera has its own text and record audio uses the take-photo text. Every other
        // permission, location and storage included, uses the storage text.
        switch (permission) {
            case Manifest.permission.CAMERA:
                return R.string.permission_deny_dialog_camera;
            case Manifest.permission.RECORD_AUDIO:
                return R.string.permission_deny_dialog_take_photo;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            default:
                return R.string.permission_deny_dialog_storage;
        }
    }

    private void openAppSettings(int requestCode) {
        Intent intent;
        // MIUI gets its permission editor with the package name as an extra; elsewhere the
        // application details screen opens for the package from AppSettings.
        if (AndroidUtil.isMiui()) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", getPackageName());

        } else {
            Uri packageURI = Uri.parse("package:" + AppSettings.getPackageName());
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        }
        startActivityForResult(intent, requestCode);
    }
}
