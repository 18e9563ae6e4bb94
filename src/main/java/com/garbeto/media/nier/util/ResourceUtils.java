/*
 * Teardown helpers for surfaces, streams, codec wrappers, audio recorders, extractors and
 * retrievers, plus a whole-file copy. Each release helper does nothing on null and catches what
 * the release throws, so callers can run several in a row during cleanup without one failure
 * stopping the rest.
 */
package com.garbeto.media.nier.util;

import android.media.AudioRecord;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.Surface;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.mediacodec.AudioDecoder;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.mediacodec.MediaEncoder;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtils {

    public static void releaseSurface(Surface surface) {
        if (surface != null) {
            try {
                surface.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only IOException is caught here; any other exception from close propagates to the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseEncoder(AudioDecoder encoder) {
        if (encoder != null) {
            try {
                encoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseRecorder(MediaEncoder recorder) {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseAudioRecord(AudioRecord recorder) {
        if (recorder != null) {
            try {
                // stop and release share one try, so an exception from stop also skips release.
                recorder.stop();
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseExtractor(MediaExtractor extractor) {
        if (extractor != null) {
            try {
                extractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failure here is swallowed without printing a stack trace, unlike the other helpers, and
     * stop runs before release in the same try.
     */
    public static void releaseWorker(CodecWrapper worker) {
        if (worker != null) {
            try {
                worker.stop();
                worker.release();
            } catch (Exception e) {
            }
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
            return false;
        }

        File srcFile = new File(srcPath);
        File destFile = new File(destPath);
        // The destination is deleted before the source is checked, so a missing source still
        // removes an existing destination and then returns false; a failed delete is only logged,
        // and the copy then tries to overwrite the file.
        if (destFile.exists()) {
            if (!destFile.delete()) {
                Logger.log("failed to delete file(%s)", destPath);
            }
        }
        if (!srcFile.exists()) {
            return false;
        }

        InputStream is = null;
        OutputStream os = null;
        // Copies in 8 KiB chunks until read returns -1; returns true only after the whole stream
        // is written, and false on any exception.
        try {
            is = new FileInputStream(srcPath);
            os = new FileOutputStream(destPath);
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the output before the input; if closing the output throws, the input close is
            // skipped and the error is only printed.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
