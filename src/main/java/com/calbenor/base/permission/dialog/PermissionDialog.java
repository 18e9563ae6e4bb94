/*
 * A full-screen dialog that lists the permissions a flow needs. showPermissions chooses which rows
 * are visible and which message is shown for a type, then dims every row and brightens only those
 * named in the given list. display sizes and centres the window, and wires confirm and close so
 * each dismisses the dialog before calling the listener. PermissionFlow calls showPermissions,
 * then setListener, then display.
 */
package com.calbenor.base.permission.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.base.R;
import com.calbenor.base.util.ScreenUtils;

import java.util.ArrayList;

public class PermissionDialog extends Dialog {

    /**
     * Type codes for showPermissions. Any other value leaves the layout's own row visibility,
     * message and cancelability untouched.
     */
    public static final int APP = 1000;
    public static final int RECORD_TALK = 1001;
    public static final int INVITE_TALK = 1002;

    private ImageView closeButton;
    private ImageView backgroundView;
    private LinearLayout storageLayout;
    private LinearLayout locationLayout;
    private LinearLayout cameraLayout;
    private LinearLayout microphoneLayout;
    private TextView confirmButton;
    private TextView messageView;

    private PermissionDialogListener listener;

    public interface PermissionDialogListener {
        void onConfirm();

        void onClose();
    }

    public PermissionDialog(Context context) {
        this(context, R.style.DialogFullscreen);
    }

    private PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Views are bound and the card is resized here in the constructor, so every view field is
        // set before any public method runs.
        setContentView(R.layout.ugc_dialog_permission);
        bindViews();
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.dialog_permission_close);
        backgroundView = (ImageView) findViewById(R.id.dialog_permission_bg);
        storageLayout = (LinearLayout) findViewById(R.id.dialog_permission_storage);
        locationLayout = (LinearLayout) findViewById(R.id.dialog_permission_location);
        cameraLayout = (LinearLayout) findViewById(R.id.dialog_permission_camera);
        microphoneLayout = (LinearLayout) findViewById(R.id.dialog_permission_microphone);
        confirmButton = (TextView) findViewById(R.id.dialog_permission_confirm);
        messageView = (TextView) findViewById(R.id.dialog_permission_message);

        adjustCardSize();
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Despite its name, the list only decides which rows are drawn fully opaque; PermissionFlow
     * passes denied permissions here.
     */
    public void showPermissions(int type, ArrayList<String> grantedPermissions) {
        applyPermissionType(type);
        applyGrantedStates(grantedPermissions);
    }

    private void adjustCardSize() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundView.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(80f);
        // Height keeps the background image at a 90:280 ratio to its width. On a 1080 px screen at
        // 3x density, the width is 1080 - 240 = 840 and the height is 840 * 270 / 840 = 270 px.
        // Multiplying before dividing avoids losing precision in integer division.
        params.height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(80f)) * ScreenUtils.dpToPx(90f) / ScreenUtils.dpToPx(280f);
        backgroundView.setLayoutParams(params);
    }

    private void applyPermissionType(int type) {
        switch (type) {
            case APP:
                // Only APP hides the close button and turns off cancel by touch and back, so the
                // user can leave only through confirm.
                closeButton.setVisibility(View.GONE);
                storageLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.GONE);
                microphoneLayout.setVisibility(View.GONE);

                messageView.setText(R.string.permission_dialog_app_message);

                setCanceledOnTouchOutside(false);
                setCancelable(false);
                break;
            case RECORD_TALK:
                // RECORD_TALK shows the camera and microphone rows and leaves the close button and
                // cancelability as they were.
                storageLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.VISIBLE);
                microphoneLayout.setVisibility(View.VISIBLE);

                messageView.setText(R.string.permission_dialog_record_message);
                break;
            case INVITE_TALK:
                // INVITE_TALK adds the storage row to the camera and microphone rows.
                storageLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.VISIBLE);
                microphoneLayout.setVisibility(View.VISIBLE);

                messageView.setText(R.string.permission_dialog_invite_message);
            break;
            default:
                break;
        }
    }

    private void applyGrantedStates(ArrayList<String> grantedPermissions) {
        // Every row starts at 30% alpha, so any row not named in the list stays dimmed.
        storageLayout.setAlpha(0.3f);
        locationLayout.setAlpha(0.3f);
        cameraLayout.setAlpha(0.3f);
        microphoneLayout.setAlpha(0.3f);

        // A null list throws here, and an empty list leaves every row dimmed.
        for (String permission : grantedPermissions) {
            switch (permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    storageLayout.setAlpha(1f);
                    break;
                // Only ACCESS_COARSE_LOCATION lights the location row.
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    locationLayout.setAlpha(1f);
                    break;
                case Manifest.permission.CAMERA:
                    cameraLayout.setAlpha(1f);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    microphoneLayout.setAlpha(1f);
                    break;
                default:
                    // Any other permission, such as READ_PHONE_STATE or ACCESS_FINE_LOCATION,
                    // has no row and lights none.
                    break;
            }
        }
    }

    public void display() {

        Window mWindow = getWindow();
        assert mWindow != null;
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Only the height is forced to WRAP_CONTENT; the width stays whatever the fullscreen theme
        // gives.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setAttributes(lp);

        // Each handler dismisses first, so when confirm makes PermissionFlow start a new request
        // or dialog, that happens after this one has closed. A null listener just closes the
        // dialog.
        confirmButton.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });

        closeButton.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onClose();
            }
        });

        show();
    }
}
