/*
 * Resolves the log directory, creates it if needed, and writes one timestamped line per call to
 * the named file; setLogDir overrides the directory that StoragePaths supplies.
 */
package com.calbenor.base.util.log;

import com.calbenor.base.app.StoragePaths;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines, each stamped with its time, to files in the log directory.
 */
public class LogFileWriter {
    private static String logDir;

    public static synchronized void setLogDir(String dir) {
        logDir = dir;
    }

    private static synchronized String getLogDir() {
        // A null override falls back to StoragePaths on every call.
        return logDir != null ? logDir : StoragePaths.getLogDir();
    }

    /**
     * Appends the line to fileName, or replaces the file's content when overwrite is set.
     */
    public static void writeLog(String fileName, String line, boolean overwrite, long time) throws IOException {
        File dir = new File(getLogDir());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
        // FileWriter's append flag is the inverse of overwrite; try-with-resources closes the file
        // even when the write throws.
        try (Writer writer = new FileWriter(new File(dir, fileName), !overwrite)) {
            writer.write(stamp + " " + line + "\n");
        }
    }
}
