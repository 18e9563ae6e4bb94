/*
 * Answers what this device's media stack can do: fixed SDK version values, GL strings that other
 * code places in the shared KeyValueCache, and whether a MediaCodec encoder can be built. The
 * surface-input check runs a real codec probe only when needed. It keeps the answer in a static
 * field for the rest of the process and in the "lfsdk" SharedPreferences for up to 24 hours, so
 * most later calls do no codec work.
 */
package com.garbeto.media.facade;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.util.KeyValueCache;
import com.garbeto.media.util.Logger;

public class DeviceCapability {

    /**
     * Process-wide memo for isSurfaceFormatSupported; null means not yet decided in this process,
     * and once set the method neither reads preferences nor probes again.
     */
    private static Boolean sPreCheckSupportSurfaceFormat;

    public static int getVersionCode() {
        return 1297;
    }

    public static String getVersionName() {
        return "1.190402.105215.6a722f7a";
    }

    public static String getGlRenderer() {
        // Returns null until some caller has stored a value under this key in the shared cache.
        return KeyValueCache.getInstance().get("gl-renderer");
    }

    public static String getGlVersion() {
        return KeyValueCache.getInstance().get("gl-ver");
    }

    /**
     * Builds a 360x640 config at bitrate 4000 and returns true only when CodecFactory.create
     * returns without throwing an Exception. Any codec created is released in finally, and a
     * failure while releasing is only printed, so it never changes the result.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean canUseMediaCodec() {
        CodecWrapper wrapper = null;
        try {
            VideoConfig config = new VideoConfig.Builder()
                .setSize(360, 640)
                .setBitRate(4000)
                .build();
            wrapper = CodecFactory.create(config);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (wrapper != null) {
                try {
                    wrapper.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isSurfaceFormatSupported(Context context) {
        boolean isSupported = false;
        if (sPreCheckSupportSurfaceFormat != null) {
            isSupported = sPreCheckSupportSurfaceFormat;
        } else {
            SharedPreferences sharedPreferences =
                context.getSharedPreferences("lfsdk", Context.MODE_PRIVATE);
            final String key = "pre_support_surface_format";
            final String keyValid = "pre_support_surface_format_valid_before";
            // Both keys must exist, and the stored flag is trusted only when its expiry lies after
            // now but less than 24 hours ahead. An expired entry falls through to a fresh probe,
            // and so does one left too far ahead after the clock was moved back, say by two days.
            if (sharedPreferences.contains(key) && sharedPreferences.contains(keyValid)) {
                long validBefore =sharedPreferences.getLong(keyValid, 0);
                long now = System.currentTimeMillis();
                if (validBefore > now && validBefore < now + 24 * 60 * 60 * 1000) {
                    isSupported = sharedPreferences.getBoolean(key, true);
                    sPreCheckSupportSurfaceFormat = isSupported;
                }
            }

            // Reached when preferences gave no usable answer: supported means the default config
            // both builds a codec and yields an input surface; any Throwable leaves isSupported
            // false.
            if (sPreCheckSupportSurfaceFormat == null) {
                CodecWrapper wrapper = null;
                Surface surface = null;
                try {

                    VideoConfig config = VideoConfig.createDefault();
                    wrapper = CodecFactory.create(config);
                    surface = wrapper.getInputSurface();
                    isSupported = true;
                } catch (Throwable e) {
                    Logger.error("VideoMediaCodec", Log.getStackTraceString(e));
                } finally {
                    // The surface is released before the codec that produced it.
                    if (surface != null) {
                        surface.release();
                    }

                    if (wrapper != null) {
                        wrapper.release();
                    }
                }

                // The outcome is stored even when false, so a failed probe is also reused for the
                // next 24 hours (86,400,000 ms).
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(key, isSupported);
                editor.putLong(keyValid, System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                editor.apply();
            }

            sPreCheckSupportSurfaceFormat = isSupported;
        }
        return isSupported;
    }
}
