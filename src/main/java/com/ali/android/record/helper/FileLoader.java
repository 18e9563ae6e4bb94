/*
 * Reads the file at the path given at construction on a new thread and parses its whole content as
 * JSON into the requested class. It then posts the object, or null, to the main thread through the
 * callback. hasData lets a caller first check that the file exists and is not empty.
 */
package com.ali.android.record.helper;

import com.alibaba.fastjson.JSON;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.IoUtils;
import com.calbenor.base.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;

public class FileLoader<T> {

    private static final String TAG = FileLoader.class.getSimpleName();

    private File file;

    public FileLoader(String path) {
        file = new File(path);
    }

    public boolean hasData() {
        return file != null && file.exists() && file.length() > 0;
    }

    // Parses the file as JSON on a background thread and delivers the result on the main thread.
    public void loadAsync(final LoadCallback<T> callback, final Class<T> cls) {
        new Thread(() -> {
            readFile(callback, cls);
        }).start();
    }

    private void readFile(final LoadCallback<T> callback, final Class<T> cls) {
        FileInputStream inputStream = null;
        try {
            try {
            inputStream = new FileInputStream(file);
            // The buffer is sized from available(), and a single read fills it. The bytes are then
            // decoded with the platform default charset.
            byte bytes[] = new byte[inputStream.available()];
            int read = inputStream.read(bytes);
            if(read == -1) {
                Logger.error(TAG, "there is no more data");
            }
            final T data = JSON.parseObject(new String(bytes), cls);
            AppContext.postToMain(() -> callback.onLoaded(data));
          } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file or bad JSON, still reaches the callback, which
            // gets null.
            AppContext.postToMain(() -> callback.onLoaded(null));
          }
        } finally {
            IoUtils.close(inputStream);
        }

    }

    public interface LoadCallback<T> {

        void onLoaded(T data);

    }



}
