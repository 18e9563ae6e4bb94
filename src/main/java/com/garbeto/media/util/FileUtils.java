/*
 * Static file helpers: reading asset text and bitmaps, deleting single files or whole trees, and
 * choosing an output location. That location is the directory configured in NierConfig when it has
 * an instance; otherwise it is a timestamped file under external storage or the app cache.
 */
package com.garbeto.media.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * Returns the asset's full contents, or an empty string if opening or reading throws.
     */
    public static String readAssetText(Context context, String path) {
        String result = "";
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(path);
            result = readStreamToString(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String readStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte b[] = new byte[4096];
        for (int n; (n = is.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        // Bytes are decoded with the platform default charset.
        return new String(out.toByteArray());
    }

    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        AssetManager am = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Asks for type 1, so without a NierConfig instance the result is a new .aac file path under
     * the audio directory rather than a directory; with one, it is the configured directory
     * itself.
     */
    public static File getOutputDir(Context context) {
        return createOutputFile(context, StoragePaths.audioDir,1);
    }

    private static File createOutputFile(Context context, String dir,int outputFileType) {
        File file = null;
        File outputFile;
        // A configured output directory is returned as it is, with no file name added and no
        // directory created.
        if (NierConfig.getInstance() != null) {
            String path = NierConfig.getInstance().getOutputDir();
            file = new File(path);
        } else {
            File dcim;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dcim = Environment.getExternalStorageDirectory();
            } else {
                dcim = context.getCacheDir();
            }
            // dir is appended to the base path as plain text, so it must carry its own leading
            // separator.
            outputFile = new File(dcim.getAbsolutePath()+dir);
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
            String date = simpleDateFormat.format(new Date());
            // Names are yyyyMMdd_HHmmss, an underscore and the current milliseconds modulo 1000
            // (0–999), so two files made in the same second differ only if that remainder differs.
            String extension = date + "_" + System.currentTimeMillis() % 1000;
            // Any type other than 1, 2 or 3 leaves the result null.
            switch (outputFileType) {
                case 1:
                    file = new File(outputFile, extension + ".aac");
                    break;
                case 2:
                    file = new File(outputFile, extension + ".mp4");
                    break;
                case 3:
                    file = new File(outputFile, extension + ".jpg");
                    break;
            }
        }
        return file;
    }

    /**
     * Deletes depth-first, children before their directory; a path that is neither a file nor a
     * directory, such as one that does not exist, is left alone.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isFile()){
            fileOrDirectory.delete();
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            File[] childFile = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error; the directory is then deleted directly,
            // which succeeds only if it is empty.
            if (childFile == null || childFile.length == 0) {
                fileOrDirectory.delete();
                return;
            }

            for (File child : childFile) {
                deleteRecursively(child);
            }
            fileOrDirectory.delete();
        }
    }
}
