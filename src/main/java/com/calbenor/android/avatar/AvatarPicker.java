/*
 * Starts the gallery, camera and crop screens used to set a profile picture, and reads the result
 * back as a Bitmap. The camera and the crop both write to one fixed file, avatar.jpg in the user
 * avatar directory, which loadAvatarBitmap decodes. A typical order is to pick or capture an
 * image, crop it, then load it. The calling Activity receives each outcome in onActivityResult
 * under request codes 101, 102 and 103.
 */
package com.calbenor.android.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.calbenor.android.R;
import com.calbenor.android.ui.activity.CropActivity;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.FileUtils;

import java.io.File;

public class AvatarPicker {

    /**
     * Avatar directory path.
     */
    private static String getAvatarDir() {
        // mkdirs is called only when the directory is missing, so repeated calls leave an existing
        // directory alone.
        String dirPath = StoragePaths.getUserAvatarDir();
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirPath;
    }

    /**
     * Avatar file path.
     */
    public static File getAvatarFile() {
        String dirPath = getAvatarDir();
        // Every call returns the same file name, so each new capture or crop overwrites the
        // previous avatar.jpg.
        return new File(dirPath, "avatar.jpg");
    }

    /**
     * Create an intent to open a gallery.
     */
    private static Intent createGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Open a gallery for picking an image and return it when finished.
     */
    public static void openGallery(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // The picked image comes back to the activity under request code 101. If the activity
            // cannot be started, the exception is caught and the gallery failure toast is shown.
            activity.startActivityForResult(createGalleryIntent(), 101);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastRes(R.string.ugc_me_profile_call_gallery_failure);
        }
    }

    /**
     * Create an intent to open camera.
     */
    private static Intent createCameraIntent(File outFile) {
        if (outFile == null) {
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Newer and older API levels get different sets of extras asking the camera app to open
        // with the front lens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) { // Default camera front.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        } else {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        // With EXTRA_OUTPUT set, the camera writes the photo to outFile through the URI from
        // FileUtils.getUri instead of returning it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(outFile));
        return intent;
    }

    /**
     * Open the camera to capture an image.
     */
    public static void openCamera(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Request code 102; the photo lands in avatar.jpg, and a failure to start shows the
            // camera failure toast.
            activity.startActivityForResult(createCameraIntent(getAvatarFile()), 102);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastRes(R.string.ugc_me_profile_call_camera_failure);
        }
    }

    /**
     * Crop an image.
     */
    public static void openCrop(Activity activity, Uri sourceUri, String requestKey) {
        if (activity == null || sourceUri == null) {
            return;
        }
        Intent intent = new Intent(activity, CropActivity.class);
        // The crop writes back into the same avatar.jpg, and requestKey is passed as key_from. The
        // result arrives under request code 103, and unlike the other two launchers a failure to
        // start is not caught here.
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(getAvatarFile()));
        intent.putExtra("key_from", requestKey);
        activity.startActivityForResult(intent, 103);
    }

    /**
     * Load the avatar image file as a bitmap.
     */
    public static Bitmap loadAvatarBitmap() {
        Bitmap bitmap = null;
        try {
            // Returns null when the file cannot be decoded or is absent; any exception is printed
            // and swallowed.
            bitmap = BitmapFactory.decodeFile(getAvatarFile().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
