/*
 * Tests PermissionFlow's request paths, with Robolectric shadows standing in for the system
 * permission dialog. A plain FragmentActivity is the caller. Tests grant permissions up front, or
 * answer the recorded request through onRequestPermissionsResult and then idle the main looper so
 * queued callbacks and dialogs run. Storage requests go through a separate PermissionActivity that
 * the tests build from the started intent, which covers a trip to settings and a recreation during
 * the request.
 */
package com.calbenor.base.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.calbenor.base.R;
import com.calbenor.base.permission.component.callback.PermissionDialogCallback;
import com.calbenor.base.permission.component.core.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    /**
     * The four permissions requestStorageAndAudio asks for, in the order its request lists them.
     */
    private static final String[] RECORD = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private FragmentActivity activity;
    /**
     * Counts runs of the continuation given to requestStorageAndAudio; JUnit makes a new instance
     * per test, so it starts at zero.
     */
    private int dismissed;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Asks for storage, counting each grant reported, and gives the PermissionActivity intent it started. */
    private Intent requestStorageCounting(int[] granted) {
        PermissionFlow.requestStorage(activity, new PermissionDialogCallback() {
            @Override
            public void onGranted() {
                granted[0]++;
            }

            @Override
            public void onDenied() {
            }
        });
        // The flow only starts PermissionActivity; the test builds the activity itself from this
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void heldPermissionsGoStraightOn() {
        shadowOf(activity).grantPermissions(RECORD);

        PermissionFlow.requestStorageAndAudio(activity, () -> dismissed++);

        // With everything already held, the continuation runs at once, with no looper idling
        // needed.
        assertEquals(1, dismissed);
    }

    @Test
    public void missingPermissionsAreAskedForAndAFullGrantGoesOn() {
        PermissionFlow.requestStorageAndAudio(activity, () -> dismissed++);
        // The request is only recorded after the looper runs on, so time is moved forward before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(RECORD, request.requestedPermissions);
        // Nothing continues until the answer comes back.
        assertEquals(0, dismissed);

        // The shadow grant is made before the result is delivered, so a later check of held
        // permissions agrees with the answer.
        shadowOf(activity).grantPermissions(RECORD);
        int[] granted = new int[RECORD.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, RECORD, granted);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, dismissed);
    }

    @Test
    public void aDeniedPhoneStateLightsNoRowOfTheGrantedCameraAndMicrophone() {
        // Only READ_PHONE_STATE is left ungranted, and the rationale flag marks it as having been
        // refused before.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_PHONE_STATE, true);

        PermissionFlow.requestStorageAndAudio(activity, () -> dismissed++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A single DENIED entry answers the request for the one permission still missing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rows for the granted camera and microphone stay at 0.3 alpha, so the denied
        // phone-state permission does not light them.
        assertEquals(0.3f, dialog.findViewById(R.id.dialog_permission_camera).getAlpha(), 0f);
        assertEquals(0.3f, dialog.findViewById(R.id.dialog_permission_microphone).getAlpha(), 0f);
    }

    @Test
    public void settingsOpenedFromTheDenyDialogReportTheGrantMadeThere() {
        int[] granted = new int[1];
        Intent started = requestStorageCounting(granted);
        Activity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        // Denied with no rationale left: the deny dialog offers the settings screen.
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        // The deny dialog's right button opens settings, and PermissionActivity must stay open
        // while it waits for that result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(permissionActivity.isFinishing());
        ShadowActivity.IntentForResult settings = shadowOf(permissionActivity).getNextStartedActivityForResult();
        // The grant is made while settings is open, and the flow must report it even though the
        // result code is RESULT_CANCELED.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(permissionActivity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, granted[0]);
        // Once the grant is reported, PermissionActivity finishes itself.
        assertTrue(permissionActivity.isFinishing());
    }

    @Test
    public void aPermissionActivityRecreatedDuringTheRequestStillReportsTheGrant() {
        int[] granted = new int[1];
        Intent started = requestStorageCounting(granted);
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, started).setup();
        // Rotated while the system dialog is up: the result goes to the new instance.
        Activity permissionActivity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The request is read from the recreated instance, and its answer must still reach the
        // callback registered before the recreation.
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(1, granted[0]);
    }
}
