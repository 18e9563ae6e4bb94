/*
 * Loads an image from the Intent's data Uri, shrinks it to about screen width, rotates it to match
 * its EXIF orientation and shows it in a crop view. On submit, a background task writes the
 * cropped bitmap as JPEG to the Uri in the "output" extra, and the activity finishes with
 * RESULT_OK or RESULT_CANCELED. onCreate has to run first because it sets screenWidth, which
 * loadBitmap divides by, and outputUri, which saveCroppedImage writes to.
 */
package com.calbenor.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.calbenor.android.R;
import com.calbenor.android.ui.widgets.CropImageView;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.util.IoUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends BaseLifeCycleActivity implements OnClickListener {
	private ImageButton backButton;
	private ImageButton submitButton;
	private CropImageView cropImageView;
	
	private Uri outputUri;
	private String sourceFrom;

	/**
	 * Width of the default display in pixels, set in onCreate before any image is loaded.
	 * loadBitmap compares the image's longest side against it.
	 */
	private int screenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		backButton = (ImageButton) this.findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		submitButton = (ImageButton) this.findViewById(R.id.btnCropSubmit);
		submitButton.setOnClickListener(this);
		cropImageView = (CropImageView) this.findViewById(R.id.cropImageView);
		final Intent intent = getIntent();
		if (intent != null) {
			this.sourceFrom = intent.getStringExtra("key_from");
			final Uri imagePath = intent.getData();
			// Destination for saveCroppedImage. If the extra is absent, saving returns false and
			// the caller gets RESULT_CANCELED.
			outputUri = (Uri) intent.getParcelableExtra("output");
			if (imagePath != null && !imagePath.equals("")) {
				// Any decode failure, including OutOfMemoryError, is caught so the activity still
				// opens, just with an empty crop view.
				try {
					final Bitmap bitmap = loadBitmap(imagePath);
					if (bitmap != null) {
						cropImageView.setImageBitmap(bitmap);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Decodes in two passes over two separately opened streams: a bounds-only pass to measure the
	 * image, then a pixel pass with a power-of-two inSampleSize. The EXIF rotation is applied
	 * last. Returns null when the bounds pass can't read the dimensions.
	 */
	public Bitmap loadBitmap(Uri imagePath) throws Exception {
		Bitmap myBitmap = null;
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(imagePath);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeStream(is, null, options);
			// BitmapFactory leaves the width or height at -1 when the stream isn't a decodable
			// image.
			if (options.outWidth == -1 || options.outHeight == -1) {
				return null;
			}
			int longestSide = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
			// This is integer division. A 4000px longest side on a 1080px screen gives 4000/1080 =
			// 3, which calculateSampleSize turns into 2. Images that fit within the screen width
			// keep 1.
			double sampleSize = longestSide > screenWidth ? longestSide / screenWidth : 1D;
			options.inJustDecodeBounds = false;
			options.inSampleSize = calculateSampleSize(sampleSize);
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The bounds pass consumed the first stream, so a fresh one is opened for the real
			// decode.
			IoUtils.closeQuietly(is);
			is = getContentResolver().openInputStream(imagePath);
			myBitmap = BitmapFactory.decodeStream(is, null, options);
			Logger.error("CropActivity", "uri:" + imagePath);
			int degree;
			// From API 24, ExifInterface can read from a FileDescriptor, which works for content
			// Uris that have no file path. Older versions read from a filesystem path looked up
			// through MediaStore.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				final ParcelFileDescriptor pfd = openDescriptor(this, imagePath);
				degree = getExifRotation(pfd.getFileDescriptor());
			} else {
				degree = getExifRotation(getFilePath(this, imagePath));
			}
			if (degree != 0) {
				myBitmap = rotateBitmap(myBitmap, degree);
			}
		} finally {
			IoUtils.closeQuietly(is);
		}
		return myBitmap;
	}

	/**
	 * Opens the Uri read-only through the ContentResolver. Returns null if the content can't be
	 * found.
	 */
	public static ParcelFileDescriptor openDescriptor(Context context, Uri mediaUri) {
		ParcelFileDescriptor pfd = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			pfd = resolver.openFileDescriptor(mediaUri, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return pfd;
	}

	/**
	 * For content Uris, reads the MediaStore DATA column from the first row of the query. For any
	 * other scheme, returns the Uri's path component.
	 */
	public static String getFilePath(Context context, Uri uri) {
		String path;
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				String[] projection = {MediaStore.MediaColumns.DATA};
				ContentResolver cr = context.getContentResolver();
				cursor = cr.query(uri, projection, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				cursor.moveToFirst();
				path = cursor.getString(columnIndex);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			path = uri.getPath();
		}
		return path;
	}
	/**
	 * BitmapFactory works best with powers of two, so the value is floored and reduced to its
	 * highest set bit. For example, 3.0 becomes 3, then 2; 5.0 becomes 5, then 4. A result of 0 is
	 * raised to 1.
	 */
	private int calculateSampleSize(double sampleSize) {
        int iSampleSize = (int) Math.floor(sampleSize);
        iSampleSize = Integer.highestOneBit(iSampleSize);
        if (iSampleSize == 0)
            return 1;
        else
            return iSampleSize;
    }

	@SuppressLint("NewApi")
	@Override
	public void onClick(View clickView) {
		if (clickView == backButton) {
			finish();
		} else if (clickView == submitButton) {
			// Non-cancelable, so the user can't leave while the file is still being written.
			final ProgressDialog progressDialog = new ProgressDialog(CropActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.ugc_me_profile_avatar_saveing));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					progressDialog.show();
				}

				@Override
                protected Boolean doInBackground(String... params) {
					return saveCroppedImage();
				}

				@Override
				protected void onPostExecute(Boolean save) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (save) {
						setResult(RESULT_OK);
					} else {
						ToastUtils.showToastRes(R.string.ugc_me_profile_avatar_saving_fail);
						setResult(RESULT_CANCELED);
					}
					finish();
				}
			};
			// From Honeycomb on, execute() queues tasks on a single serial thread. The thread pool
			// executor lets this task start without waiting behind others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}

	/**
	 * Compresses to JPEG at quality 90 into memory first, then writes all the bytes to outputUri
	 * in one call. Returns false when outputUri is null, the crop view returns no bitmap, or any
	 * step throws.
	 */
	private boolean saveCroppedImage() {
		final Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
		if (outputUri == null || outputUri.equals("")) {
			return false;
		}
		if (croppedBitmap == null) {
			return false;
		}
		OutputStream os = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			os = getContentResolver().openOutputStream(outputUri);
			os.write(baos.toByteArray());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(os);
			IoUtils.closeQuietly(baos);
		}
		return false;
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270. A normal, missing or
	 * flipped tag gives 0, and so does an IOException.
	 */
	private int getExifRotation(String imgPath) {
		try {
			// 根据图片的filepath获取到一个ExifInterface的对象
			final ExifInterface exif = new ExifInterface(imgPath);
			// 获取图片的旋转角度
			final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int res = 0;
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					res = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					res = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					res = 270;
					break;
			}
			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Uses the same mapping as the path-based overload, but reads EXIF through an already open
	 * descriptor.
	 */
	private int getExifRotation(FileDescriptor fd) {
		try {
			// 根据图片的文件描述符获取到一个ExifInterface的对象
			final ExifInterface exif = new ExifInterface(fd);
			// 获取图片的旋转角度
			final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int res = 0;
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					res = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					res = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					res = 270;
					break;
			}
			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Rotates through a Matrix into a new filtered bitmap. If that allocation runs out of memory,
	 * the original is returned unrotated. When a new bitmap is produced, the source is recycled,
	 * so callers must not use b afterwards.
	 */
	public static Bitmap rotateBitmap(Bitmap b, int degrees) {
		final Matrix m = new Matrix();
		m.postRotate(degrees);
		Bitmap res = null;
		try {
			res = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
		}
		if (res == null) {
			res = b;
		}
		if (b != res) {
			b.recycle();
		}
		return res;
	}
	
}
