/*
 * Turns the Uri returned by a started picker activity into a local file path and hands it to a
 * PathCallback. pickFile launches the intent through ActivityResult. In onSuccess, a file-scheme
 * Uri gives its path directly; otherwise API 19 and below query the provider's data column, and
 * later versions go through getRealPathFromUri. That method branches on document authority
 * (external storage, downloads, media) or on plain content and file schemes, and its content
 * lookups share queryDataColumn. onResult reports null to the callback.
 */
package com.ali.android.record.nier.component;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.lifecycle.ActivityResult;
import com.calbenor.base.util.CollectionUtils;

public class FileChooser {

    public static void pickFile(FragmentActivity activity, Intent intent, PathCallback callback){
        ActivityResult.start(activity, intent, new ActivityResult.ResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                String path = "";
                Uri uri = data.getData();
                // Only a file-scheme Uri yields its path here; for other schemes path stays empty
                // and the lookup below runs.
                if (uri != null && "file".equalsIgnoreCase(uri.getScheme())){
                    path = uri.getPath();
                }
                if (CollectionUtils.isEmpty(path)) {
                    // API 19 and below read the Uri's data column directly, while later versions
                    // use the resolver that understands document ids.
                    if (Build.VERSION.SDK_INT <= 19) {
                        path = getDataColumn(uri);
                    } else {
                        path = getRealPathFromUri(AppContext.getAppContext(), uri);
                    }
                }
                if (callback != null){
                    callback.onPicked(path);
                }
            }

            // Any onResult delivery maps to a null path, so callers must treat null as nothing
            // picked.
            @Override
            public void onResult(int resultCode, Intent data) {
                if (callback != null){
                    callback.onPicked(null);
                }
            }
        });
    }
    private static String getDataColumn(Uri uri) {
        String path = null;
        String projection[] = {MediaStore.Images.Media.DATA};
        ContentResolver cr = AppContext.getAppContext().getContentResolver();
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return path;
    }

    /**
     * From pickFile this runs only above API 19, so isKitKat is true there. It returns null when
     * no branch matches or a lookup finds nothing.
     */
    @SuppressLint("NewApi")
    private static String getRealPathFromUri(Context context, Uri uri) {
        String filePath = null;
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {//External Storage
                // An id such as "primary:DCIM/a.mp4" splits into "primary" and "DCIM/a.mp4",
                // giving the external storage directory plus "/DCIM/a.mp4"; other volume types
                // leave filePath null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {//Download sources
                String id = DocumentsContract.getDocumentId(uri);
                // "raw:/storage/x.mp4" already holds the path after the 4-character prefix. A
                // numeric id is used as a download id; any other id queries the Uri itself.
                if (!CollectionUtils.isEmpty(id) && id.startsWith("raw:")){
                    filePath = id.substring(4);
                }else{
                    try {
                        final Uri fileUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(id));
                        filePath = queryDataColumn(context, fileUri, null, null);
                    } catch (NumberFormatException e) {
                        filePath = queryDataColumn(context, uri, null, null);
                    }
                }
            } else if (isMediaDocument(uri)) {// Gallery Resource
                // An id like "video:42" selects the video collection and queries the row whose _id
                // is 42; a type other than image, video or audio leaves realUri null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri realUri = null;
                if ("image".equals(type)) {
                    realUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    realUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    realUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                filePath = queryDataColumn(context, realUri,
                        "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content Uris try the provider's data column first; if that is empty, the Uri's
            // own path is normalized instead, e.g. "/root/Storage/A.mp4" becomes "/storage/a.mp4".
            filePath = queryDataColumn(context, uri, null, null);
            if (CollectionUtils.isEmpty(filePath)){
                filePath = normalizePath(uri.getPath());
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Returns the data column of the first matching row, or null when there is no row or the query
     * throws, since exceptions are printed and swallowed. The finally block closes the cursor even
     * after the early return.
     */
    private static String queryDataColumn(Context context, Uri contentUri, String selection,
                                   String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    // Lower-cases the path and strips a leading "/root".
    private static String normalizePath(String path) {
        if (!CollectionUtils.isEmpty(path)) {
            path = path.toLowerCase();
            // Lower-casing runs first, so "/ROOT" is stripped too; any path starting with these
            // five characters loses them, so "/rootfs/x" becomes "fs/x".
            if (path.startsWith("/root")) {
                path = path.substring(5);
            }
        }
        return path;
    }

    public interface PathCallback {
        void onPicked(String path);
    }
}
