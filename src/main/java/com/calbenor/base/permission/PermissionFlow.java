/*
 * Runs the runtime-permission requests for storage, location, camera and two four-permission
 * bundles, and turns PermissionHelper's grant and denial callbacks into calls on the caller's
 * PermissionDialogCallback or PermissionRationaleListener. Each public method first checks what is
 * already held and reports success at once. Otherwise it asks the system and, on denial, either
 * just reports it or shows a PermissionDialog rationale or a CommonDialog that leads to the
 * settings screen. The rationale and settings dialogs call requestStorageAndAudio or
 * requestCameraAndAudio again, so a denial can restart the same flow. PermissionTracker records
 * the steps as analytics events along the way.
 */
package com.calbenor.base.permission;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.calbenor.base.R;
import com.calbenor.base.manager.InstalledAppCollector;
import com.calbenor.base.permission.dialog.PermissionDialog;
import com.calbenor.base.permission.component.PermissionHelper;
import com.calbenor.base.permission.component.PermissionSettingsLauncher;
import com.calbenor.base.permission.component.callback.PermissionDialogCallback;
import com.calbenor.base.permission.component.callback.PermissionRationaleListener;
import com.calbenor.base.permission.component.callback.PermissionResultListener;
import com.calbenor.base.widget.dialog.CommonDialog;

import java.util.ArrayList;

public class PermissionFlow {

    /**
     * Both the already-held path and the fresh-grant path call onGranted, and both denial kinds
     * call onDenied. Only a fresh grant also sends the utdid to AppsFlyer.
     */
    public static void requestStorage(final Activity activity, final PermissionDialogCallback callback) {
        // A permission that is already held skips the system prompt entirely, but the utdid task
        // event is still reported before the callback runs.
        if (PermissionHelper.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionTracker.trackUtdid();
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            PermissionHelper.requestPermissions(activity, new PermissionResultListener() {
                        @Override
                        public void onGranted(ArrayList<String> permissions) {
                            PermissionTracker.trackUtdid();
                            PermissionTracker.trackUtdidMap();
                            if (callback != null) {
                                callback.onGranted();
                            }
                        }

                        @Override
                        public void onDenied(ArrayList<String> permissions) {
                            if (callback != null) {
                                callback.onDenied();
                            }

                        }

                        @Override
                        public void onPermanentlyDenied(ArrayList<String> permissions) {
                            if (callback != null) {
                                callback.onDenied();
                            }
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    // 获取地理位置权限
    public static void requestLocation(final FragmentActivity activity, final PermissionDialogCallback callback) {
        // The "window" show event is recorded on every call, before it is known whether a prompt
        // will appear. getActivityTag supplies the page name.
        PermissionTracker.trackRecordEvent(getActivityTag(activity), "location", "window");

        if (PermissionHelper.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // In this branch the "allow" event sits inside the null check, so it is sent only when
            // a callback was given; the fresh-grant branch below sends it regardless.
            if (callback != null) {
                callback.onGranted();
                PermissionTracker.trackPermissionEvent(getActivityTag(activity), "location", "allow");
            }
        } else {
            PermissionHelper.requestPermissions(activity, new PermissionResultListener() {
                @Override
                public void onGranted(ArrayList<String> permissions) {
                    PermissionTracker.trackPermissionEvent(getActivityTag(activity), "location", "allow");
                    if (callback != null) {
                        callback.onGranted();
                    }
                }


                @Override
                public void onDenied(ArrayList<String> permissions) {
                    PermissionTracker.trackPermissionEvent(getActivityTag(activity), "location", "deny");
                    if (callback != null) {
                        callback.onDenied();
                    }
                }

                @Override
                public void onPermanentlyDenied(ArrayList<String> permissions) {
                    // A permanent denial reports onDenied to the caller but records no "deny"
                    // event, unlike the ordinary denial above.
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * The listener's onDismiss signals that location ended up granted, either directly here or
     * later through the settings screen. Both kinds of denial route to the same settings dialog.
     */
    public static void requestFineLocation(final FragmentActivity activity, final PermissionRationaleListener listener) {
        if (PermissionHelper.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (listener != null) {
                listener.onDismiss();
            }
        } else {
            PermissionHelper.requestPermissions(activity, new PermissionResultListener() {
                @Override
                public void onGranted(ArrayList<String> permissions) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }


                @Override
                public void onDenied(ArrayList<String> permissions) {
                    showLocationSettingsDialog(activity, listener);
                }

                @Override
                public void onPermanentlyDenied(ArrayList<String> permissions) {
                    showLocationSettingsDialog(activity, listener);
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public static void requestStorageAndAudio(final FragmentActivity activity, final PermissionRationaleListener listener) {
        // Created anew on each call, so it is shared only by the three callbacks of this one
        // request. It suppresses the rationale in onDenied only if onPermanentlyDenied already ran
        // for this request; the order of the two callbacks is decided by PermissionHelper.
        final ArrayList<String> deniedPermissions = new ArrayList<>();
        // Only missing permissions are requested. For example, with storage and camera already
        // held, ungranted is [READ_PHONE_STATE, RECORD_AUDIO] and only those two are asked for.
        final ArrayList<String> ungranted = filterUngrantedPermissions(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);

        // Both conditions must hold. With nothing missing and a null listener, control falls to
        // the else branch, which requests an empty array.
        if (ungranted.size() == 0 && listener != null) {
            listener.onDismiss();
        } else {
            PermissionHelper.requestPermissions(activity, new PermissionResultListener() {
                @Override
                public void onGranted(ArrayList<String> permissions) {
                    // onDismiss and the installed-app collection run only when the granted list is
                    // as long as the requested one. A partial grant, say 1 of 2, does nothing in
                    // this method, and collection also needs a non-null listener.
                    if (ungranted.size() == permissions.size()) {
                        if (listener != null) {
                            listener.onDismiss();
                            InstalledAppCollector.collect();
                        }
                    }
                }

                @Override
                public void onDenied(ArrayList<String> permissions) {
                    // 已被永久拒绝时不再显示自定义弹窗
                    if (deniedPermissions.size() > 0) {
                        return;
                    } else {
                        // The dialog draws the rows for the permissions in this denied list at
                        // full opacity. Its confirm button calls this method again, which
                        // recomputes what is still missing.
                        showRecordPermissionDialog(activity, permissions, listener);
                    }
                }

                @Override
                public void onPermanentlyDenied(ArrayList<String> permissions) {
                    // The list is replaced rather than appended, so it holds only the latest
                    // permanently denied set; a non-empty list is what onDenied checks.
                    deniedPermissions.clear();
                    deniedPermissions.addAll(permissions);
                    showRecordSettingsDialog(activity, listener);
                }
            }, ungranted.toArray(new String[ungranted.size()]));
        }
    }

    /**
     * Mirrors requestStorageAndAudio over the same four permissions. Two things differ: an
     * ordinary denial shows the invite rationale instead of the record one, and the already-held
     * branch also runs InstalledAppCollector.collect.
     */
    public static void requestCameraAndAudio(final FragmentActivity activity, final PermissionRationaleListener listener) {
        final ArrayList<String> deniedPermissions = new ArrayList<>();
        final ArrayList<String> ungranted = filterUngrantedPermissions(activity, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ungranted.size() == 0 && listener != null) {
            listener.onDismiss();
            InstalledAppCollector.collect();
        } else {
            PermissionHelper.requestPermissions(activity, new PermissionResultListener() {
                @Override
                public void onGranted(ArrayList<String> permissions) {
                    if (ungranted.size() == permissions.size()) {
                        if (listener != null) {
                            listener.onDismiss();
                            InstalledAppCollector.collect();
                        }
                    }
                }

                @Override
                public void onDenied(ArrayList<String> permissions) {
                    if (deniedPermissions.size() > 0) {
                        return;
                    } else {
                        showInvitePermissionDialog(activity, permissions, listener);
                    }
                }

                @Override
                public void onPermanentlyDenied(ArrayList<String> permissions) {
                    deniedPermissions.clear();
                    deniedPermissions.addAll(permissions);

                    showRecordSettingsDialog(activity, listener);
                }
            }, ungranted.toArray(new String[ungranted.size()]));
        }
    }

    /**
     * Only an already-held camera or a plain grant calls onDismiss. An ordinary denial does
     * nothing. A permanent denial shows an uncancelable dialog whose right button opens the system
     * permission settings, and the listener is never called from that path.
     */
    public static void requestCamera(final FragmentActivity activity, final PermissionRationaleListener listener) {
        if (PermissionHelper.hasPermissions(activity, Manifest.permission.CAMERA)) {
            if (listener != null) {
                listener.onDismiss();
            }
        } else {
            PermissionHelper.requestPermissions(activity, new PermissionResultListener() {
                        @Override
                        public void onGranted(ArrayList<String> permissions) {
                            if (listener != null) {
                                listener.onDismiss();
                            }
                        }

                        @Override
                        public void onDenied(ArrayList<String> permissions) {

                        }

                        @Override
                        public void onPermanentlyDenied(ArrayList<String> permissions) {
                            CommonDialog.create(activity)
                                    .setContentRes(R.string.permission_deny_dialog_take_photo)
                                    .setRightTextRes(R.string.permission_deny_dialog_confirm)
                                    .setListener(new CommonDialog.Listener() {
                                        @Override
                                        public void onLeftClick() {

                                        }

                                        @Override
                                        public void onRightClick() {
                                            PermissionHelper.openPermissionSettings(activity);
                                        }

                                        @Override
                                        public void onDismiss(boolean btnClick) {

                                        }

                                        @Override
                                        public void onSingleButtonClick() {

                                        }
                                    }).showUncancelable();
                        }
                    },
                    Manifest.permission.CAMERA);
        }
    }


    // 邀请权限弹窗
    private static void showInvitePermissionDialog(final FragmentActivity activity, final ArrayList<String> permissions, final PermissionRationaleListener listener) {
        // Confirm re-runs requestCameraAndAudio, which filters again, so only the permissions
        // still missing are asked for. Close only records the event and leaves the listener
        // uncalled.
        final PermissionDialog dialog = new PermissionDialog(activity);
        dialog.showPermissions(PermissionDialog.INVITE_TALK, permissions);
        dialog.setListener(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onConfirm() {
                requestCameraAndAudio(activity, listener);
                PermissionTracker.trackAuthority("invite", "allow");
            }

            @Override
            public void onClose() {
                PermissionTracker.trackAuthority("invite", "close");
            }
        });
        dialog.display();

        // The "open" event is recorded after display, so it follows the dialog actually being
        // shown.
        PermissionTracker.trackAuthority("invite", "open");
    }

    // 录制权限弹窗
    private static void showRecordPermissionDialog(final FragmentActivity activity, final ArrayList<String> permissions, final PermissionRationaleListener listener) {
        final PermissionDialog dialog = new PermissionDialog(activity);
        dialog.showPermissions(PermissionDialog.RECORD_TALK, permissions);
        dialog.setListener(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onConfirm() {
                // Restarting the whole request means a second ordinary denial brings this same
                // rationale back.
                requestStorageAndAudio(activity, listener);
                PermissionTracker.trackAuthority("rec", "allow");
            }

            @Override
            public void onClose() {
                PermissionTracker.trackAuthority("rec", "close");
            }
        });
        dialog.display();

        PermissionTracker.trackAuthority("rec", "open");
    }

    // 定位权限
    private static void showLocationSettingsDialog(final FragmentActivity activity, final PermissionRationaleListener listener) {
        // The right button opens the permission settings; the listener hears onDismiss if location
        // is allowed there. The left button does nothing, and the listener is not called.
        CommonDialog.create(activity)
                .setTitleRes(R.string.location_tips_title)
                .setContentRes(R.string.location_tips)
                .setLeftTextRes(R.string.g_cancel)
                .setRightTextRes(R.string.g_setting)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        PermissionSettingsLauncher.requestViaSettings(activity, new PermissionSettingsLauncher.SettingsResultCallback() {
                            @Override
                            public void onResult(boolean allow) {
                                if (allow && listener != null) {
                                    listener.onDismiss();
                                }
                            }
                        }, Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    @Override
                    public void onDismiss(boolean btnClick) {

                    }

                    @Override
                    public void onSingleButtonClick() {

                    }
                }).showUncancelable();
    }

    /**
     * Shown with display() rather than showUncancelable(), unlike the location and camera settings
     * dialogs. The close event is tied to the left button only.
     */
    private static void showRecordSettingsDialog(final FragmentActivity activity, final PermissionRationaleListener listener) {
        CommonDialog.create(activity)
                .setContentRes(R.string.permission_deny_dialog_camera)
                .setRightTextRes(R.string.permission_deny_dialog_confirm)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                        PermissionTracker.trackAuthority("rec_set", "close");
                    }

                    @Override
                    public void onRightClick() {
                        PermissionSettingsLauncher.requestViaSettings(activity, new PermissionSettingsLauncher.SettingsResultCallback() {
                            @Override
                            public void onResult(boolean allow) {
                                // If the settings screen returns without all three permissions,
                                // the storage-and-audio request starts again and can lead back
                                // here. An allowed result calls nothing, so the listener hears of
                                // success only through a later request.
                                if (!allow) {
                                    requestStorageAndAudio(activity, listener);
                                }
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                        // Recorded when the button is pressed, before the settings result is
                        // known.
                        PermissionTracker.trackAuthority("rec_set", "allow");
                    }

                    @Override
                    public void onDismiss(boolean btnClick) {

                    }

                    @Override
                    public void onSingleButtonClick() {

                    }
                }).display();

        PermissionTracker.trackAuthority("rec_set", "open");

    }

    /**
     * Checks each permission separately and keeps the argument order. A permission passed twice
     * and not held would appear twice.
     */
    private static ArrayList<String> filterUngrantedPermissions(FragmentActivity context, String... permissions) {
        final ArrayList<String> ungranted = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionHelper.hasPermissions(context, permission)) {
                ungranted.add(permission);
            }
        }
        return ungranted;
    }

    /**
     * Compares only the simple class name, so any class named ProfileEditActivity maps to "myedit"
     * and every other activity maps to an empty page name.
     */
    private static String getActivityTag(Activity activity){
        return "ProfileEditActivity".equals(activity.getClass().getSimpleName())?"myedit":"";
    }
}
