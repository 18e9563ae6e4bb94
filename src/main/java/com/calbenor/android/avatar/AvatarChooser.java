/*
 * Shows a two-item list dialog and hands the choice to AvatarPicker. The dialog is returned
 * already showing, so the caller can dismiss it.
 */
package com.calbenor.android.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.calbenor.android.R;

/**
 * Asks where a new avatar comes from: the camera or the gallery. The picked source is opened
 * through AvatarPicker, whose result comes back to the activity's onActivityResult.
 */
public class AvatarChooser {

    public static Dialog show(final Activity activity) {
        String[] items = {activity.getString(R.string.avatar_choose_camera),
                activity.getString(R.string.avatar_choose_gallery)};
        return new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    // which is the index into items: 0 is the camera, and any other index, here
                    // only 1, is the gallery. A list dialog dismisses itself after a tap.
                    if (which == 0) {
                        AvatarPicker.openCamera(activity);
                    } else {
                        AvatarPicker.openGallery(activity);
                    }
                })
                .show();
    }
}
