/*
 * Shows a full-screen preview of an avatar image that grows out of the thumbnail rectangle passed
 * in the intent, and shrinks back into it on close. The screen also lets the user replace the
 * avatar. onCreate binds the best cached bytes at once, starts the full load, and after layout
 * builds a mask rectangle and matrix that finish() later plays in reverse. Tapping the hint asks
 * for storage permission and opens the avatar chooser. The picked or captured picture comes back
 * through onActivityResult to the crop step, and the cropped result is shown and sent to the user
 * profile on a worker thread.
 */
package com.calbenor.android.ui.ugc.preview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.avatar.AvatarChooser;
import com.calbenor.android.avatar.AvatarPicker;
import com.calbenor.android.ui.widgets.PinchImageView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.app.MonkeyChecker;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.AvatarResponse;
import com.calbenor.base.model.user.User;
import com.calbenor.base.permission.PermissionFlow;
import com.calbenor.base.permission.component.callback.PermissionDialogCallback;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageLoadManager;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.network.NetworkUtils;

import java.io.File;

public class Picture2Activity extends BaseLifeCycleActivity {

    private PinchImageView imageView;
    private View background;
    private TextView tapHint;

    /**
     * The starting mask and matrix are built once after layout in onCreate. finish() reuses them
     * so the image returns to the thumbnail position.
     */
    private Matrix matrix;
    private RectF rectF;
    /**
     * Holds the current background fade. finish() checks it so that a close request made while a
     * fade is running is dropped.
     */
    private ObjectAnimator animator;

    private AvatarResponse avatarResponse;
    private Dialog loadingDialog;
    private String imageUrl;

    /**
     * True from the moment a cropped avatar is shown until the profile register call reports
     * success.
     */
    private boolean avatarUpdating;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_picture2);

        Intent i = getIntent();
        boolean showTapToChange = i.getBooleanExtra("show_tap_change", false);
        imageUrl = i.getStringExtra("image_url");
        Rect imageRect = i.getParcelableExtra("image_rect");
        ScaleType scaleType = (ScaleType) i.getSerializableExtra("image_scale");
        // Both sides are 60dp, so the content is treated as a square image when it is fitted into
        // the thumbnail and into the full view.
        int width = ScreenUtils.dpToPx(60.0F);
        int height = ScreenUtils.dpToPx(60.0F);

        imageView = findViewById(R.id.pic);
        background = findViewById(R.id.background);
        tapHint = findViewById(R.id.tap_to_change_avatar);
        tapHint.setVisibility(showTapToChange ? View.VISIBLE : View.GONE);

        // Bytes already cached for the full URL are used first. Otherwise a cached 80dp square
        // variant, or the default header drawable, fills the view while the full image loads.
        byte[] cachedBytes = ImageLoadManager.getInstance().getCachedBytes(imageUrl);
        if (cachedBytes != null) {
            ImageBinder.bindBytes(imageView, cachedBytes);
        } else {
            byte[] bytes80 = ImageLoadManager.getInstance().getCachedBytes(ImageUrlBuilder.buildSquareUrl(imageUrl, ScreenUtils.dpToPx(80.0F)));

            if (bytes80 != null) {
                ImageBinder.bindBytes(imageView, bytes80);
            } else {
                imageView.setImageResource(R.drawable.home_user_header_default);
            }

            // The tag records which URL the view expects, and the listener binds a result only
            // when its URL still equals the tag.
            imageView.setTag(imageUrl);
            ImageLoadManager.getInstance().loadImage(ImageLoadManager.ImageRequest.newBuilder()
                    .setUrl(imageUrl)
                    .setPriority(1)
                    .setObserver(new ImageLoadManager.ImageLoadListener() {
                        @Override
                        public void onLoadSuccess(String url, byte[] bytes) {
                            if (url.equals(imageView.getTag())) {
                                ImageBinder.bindBytes(imageView, bytes);
                            }
                        }

                        @Override
                        public void onLoadFailed() {

                        }
                    })
                    .build());
        }

        // Posted so that the view has been laid out and its size and on-screen position are known.
        imageView.post(() -> {
            try {
                imageView.setAlpha(1.0f);
                animator = ObjectAnimator.ofFloat(background, "alpha", 0.0f, 1.0f);
                animator.setDuration(200);
                animator.start();

                // The thumbnail rectangle arrives in screen coordinates. Subtracting the view's
                // top on screen moves it into the view's frame, vertically only. For example, a
                // thumbnail top of 300px with the view starting at 75px becomes 225px.
                Rect rect = new Rect();
                imageView.getGlobalVisibleRect(rect);
                imageRect.top -= rect.top;
                imageRect.bottom -= rect.top;

                rectF = new RectF(imageRect);
                RectF rectF2 = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());

                // Jumps the mask to the thumbnail rectangle with zero duration, then opens it to
                // the whole view over 200ms, in step with the background fade.
                imageView.animateMaskTo(rectF, 0);
                imageView.animateMaskTo(rectF2, 200);

                RectF start = new RectF();
                PinchImageView.Geometry.fitRect(new RectF(imageRect), width, height, scaleType, start);

                RectF end = new RectF();
                PinchImageView.Geometry.fitRect(new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), width, height, ScaleType.FIT_CENTER, end);

                // start is where a square image sits inside the thumbnail under its original scale
                // type, and end is where it sits when fitted to the full view. The matrix maps end
                // onto start, so applying it first lines the full-size image up with the thumbnail
                // before it eases to the identity matrix.
                matrix = new Matrix();
                PinchImageView.Geometry.rectToRect(end, start, matrix);

                imageView.animateMatrixTo(matrix, 0);
                imageView.animateMatrixTo(new Matrix(), 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Tapping the image closes the screen through the animated finish().
        imageView.setOnClickListener(v -> {
            imageView.playSoundEffect(SoundEffectConstants.CLICK);
            finish();
        });

        tapHint.setOnClickListener(v -> {
            // The permission request, the chooser and the analytics click report all run only when
            // the MonkeyChecker check returns false.
            if (!MonkeyChecker.logIfMonkeyRun("Test version disable edit profile.")) {
                PermissionFlow.requestStorage(this, new PermissionDialogCallback() {
                    @Override
                    public void onGranted() {
                        // The returned dialog is kept so onDestroy can cancel it.
                        loadingDialog = AvatarChooser.show(Picture2Activity.this);
                    }

                    @Override
                    public void onDenied() {

                    }
                });

                ClickEvent clickEvent = new ClickEvent();
                clickEvent.setActionAndRecord("change");
                clickEvent.setModuleAndRecord("avatar");
                AnalyticsReporter.reportTask(clickEvent);
            }
        });
    }


    @Override
    public void finish() {
        try {
            // The exit runs only when no fade is running, so repeated calls during the entry fade
            // or during an exit already under way are ignored.
            if (animator == null || !animator.isRunning()) {
                // Fades from the background's current alpha, so a partly faded background does not
                // jump back to opaque.
                animator = ObjectAnimator.ofFloat(background, "alpha", background.getAlpha(), 0.0f);
                animator.setDuration(200);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The real finish happens only after the fade ends. The window transition
                        // is turned off so the custom animation is the only one seen.
                        Picture2Activity.super.finish();
                        Picture2Activity.this.overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                animator.start();
                // The mask and matrix return to the values stored in onCreate, shrinking the image
                // back onto the thumbnail.
                imageView.animateMaskTo(rectF, 200);
                imageView.animateMatrixTo(matrix, 200);
                tapHint.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results come in three steps. Code 101 carries a picked content Uri, and code 102 means a
        // camera shot was written to the avatar file; both go to the crop screen tagged with their
        // source. Code 103 is the crop result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null && data.getData() != null) {
                        AvatarPicker.openCrop(this, data.getData(), "gallery");
                    }
                    break;

                case 102:
                    File file = AvatarPicker.getAvatarFile();
                    if (file != null && file.isFile()) {
                        AvatarPicker.openCrop(this, FileUtils.getUri(file), "camera");
                    }
                    break;

                case 103:
                    if (imageView != null) {
                        avatarUpdating = true;
                        imageView.setImageBitmap(AvatarPicker.loadAvatarBitmap());

                        if (NetworkUtils.isNetworkAvailable()) {
                            User user = ServiceRegistry.getUserManager().getUser();
                            if (user != null) {
                                // The network calls run on a new thread. The user's current avatar
                                // URL is the fallback when getAvatar returns no usable data.
                                new Thread(() -> {
                                    String url = user.getAvatarUrl();
                                    avatarResponse = ServiceRegistry.getUserManager().getAvatar();
                                    if (avatarResponse != null && avatarResponse.getData() != null) {
                                        url = avatarResponse.getData().getAvatarUrl();
                                    }

                                    updateAvatar(user, url);
                                }).start();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Re-registers the profile with every current field unchanged except the avatar URL.
     */
    private void updateAvatar(User user, String url) {
        ServiceRegistry.getUserManager().register(
                user.getNickname(),
                user.getGender(),
                user.getBiography(),
                user.getBirthday(),
                user.getAddress(),
                url,
                user.getEmail(),
                user.getWhatsAccount(),
                user.getInsAccount(),
                new IUserManager.LoginCallback() {

                    @Override
                    public void onSuccess() {
                        avatarUpdating = false;
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsReporter.reportPageView("avatar_preview");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage("avatar_preview");
        AnalyticsReporter.report(pageViewEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a still-open chooser dialog and asks the loader to cancel the full-size request
        // for imageUrl.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        ImageLoadManager.getInstance().cancelLoad(imageUrl);
    }
}
