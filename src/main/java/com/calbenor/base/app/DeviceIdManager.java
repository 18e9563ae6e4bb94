/*
 * Provides a device id. Until a stored id exists, it falls back to a composite string built from
 * utdid, device uuid and the decrypted push registration id. While needsRefresh is set,
 * attachRequestId sends the AesCipher-encrypted fallback as the "k1-req" header. verifyResponseId
 * then decrypts that header and the "k1-res" response header, and on a worker thread takes the
 * response value as the device id, records whether a gaid was present, clears the flag and
 * persists both. init must run first to load stored values.
 */
package com.calbenor.base.app;

import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.network.AesCipher;
import com.calbenor.base.util.thread.WorkThreadPool;

import okhttp3.Request;
import okhttp3.Response;

public class DeviceIdManager {

    private static volatile String deviceId;
    /**
     * Read by getDeviceId when no device id is known, and sent by attachRequestId.
     */
    private static volatile String fallbackId;
    private static int deviceIdType; // 0 表示utdid_andid, 1 表示获取gaid失败， 2 表示获取gaid成功
    private static boolean initialized = false;

    // 是否需要在请求中携带 k1-req 以更新 deviceId
    private static volatile boolean needsRefresh = false;

    /**
     * Runs only once. A refresh is requested when no id is stored, or when the stored id was
     * obtained without a gaid (type not 2) and a push registration id now exists.
     */
    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;

        deviceIdType = SpUtil.getInt("dev_id_type", 0);
        deviceId = SpUtil.getString("dev_id_value", "");
        // Built before the checks so that attachRequestId has a value to send once needsRefresh is
        // set.
        buildFallbackId();
        if (CollectionUtils.isEmpty(deviceId)) {
            needsRefresh = true;
            deviceIdType = 0;
        } else if (deviceIdType != 2 && !CollectionUtils
                .isEmpty(AppSettings.getPushRegistrationId())) {
            needsRefresh = true;
        }

    }

    /**
     * A known device id always wins; otherwise the fallback is returned, rebuilt first if it is
     * empty.
     */
    public static String getDeviceId() {
        if (!CollectionUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        if (CollectionUtils.isEmpty(fallbackId)) {
            buildFallbackId();
        }

        return fallbackId;
    }

    /**
     * The header is added only while a refresh is pending and encryption gives a non-empty result.
     */
    public static void attachRequestId(Request.Builder builder) {
        if (needsRefresh) {
            String encryptResult = AesCipher.encrypt(fallbackId);
            if (!CollectionUtils.isEmpty(encryptResult)) {
                builder.header("k1-req", encryptResult);
            }
        }
    }

    /**
     * Acts only when a refresh is pending and both keyed headers decrypt to non-empty text;
     * otherwise nothing changes and the next request will try again.
     */
    public static void verifyResponseId(Request request, Response response) {
        if (!needsRefresh) {
            return;
        }

        if (request == null || request.headers() == null || response == null || response.headers() == null) {
            return;
        }

        String reqKey = request.header("k1-req");
        String resKey = response.header("k1-res");

        if (!CollectionUtils.isEmpty(reqKey) && !CollectionUtils.isEmpty(resKey)) {
            String dstReq = AesCipher.decrypt(reqKey);
            String dstRes = AesCipher.decrypt(resKey);

            if (!CollectionUtils.isEmpty(dstReq) && !CollectionUtils.isEmpty(dstRes)) {

                // The gaid check, state update and persistence run on a worker thread, so the
                // calling network thread returns without waiting.
                WorkThreadPool.execute(() -> {
                    // 从request中获取GAId
                    String gaid = StringUtils.substringBetweenExcludingStart(dstReq,
                            "_gaid_", "_");

                    if (CollectionUtils.isEmpty(gaid)) {
                        // 获取GAId失败
                        if (deviceIdType == 2) {
                            // 之前已获取成功，不再覆盖
                            return;
                        }
                        deviceIdType = 1;
                    } else {
                        // 获取gaid成功
                        deviceIdType = 2;
                    }

                    // The id is stored together with its type, so init can restore both on the
                    // next start.
                    deviceId = dstRes;
                    needsRefresh = false;
                    SpUtil.putInt("dev_id_type", deviceIdType);
                    SpUtil.putString("dev_id_value", deviceId);
                });
            }

        }
    }

    /**
     * Accepts an encrypted id and keeps it only if it decrypts to non-empty text. It does not
     * persist the id or clear needsRefresh.
     */
    public static void setDeviceId(String deviceId) {
        if (!CollectionUtils.isEmpty(deviceId)) {
            String __ = AesCipher.decrypt(deviceId);
            if (!CollectionUtils.isEmpty(__)) {
                DeviceIdManager.deviceId = __;
            }
        }
    }

    /**
     * Rebuilds the fallback so the next request sends the current registration id, but only while
     * no gaid-backed id is held.
     */
    static void refreshIfNeeded() {
        if (deviceIdType != 2 && !CollectionUtils.isEmpty(AppSettings.getPushRegistrationId())) {
            needsRefresh = true;
            buildFallbackId();
        }
    }

    /**
     * Missing parts become empty strings. For example, utdid "U", uuid "D" and no registration id
     * give "utdid_U_andid_D_gaid_".
     */
    private static void buildFallbackId() {
        fallbackId = "utdid_" + StringUtils.emptyIfNull(AppSettings.getUtdid()) + "_andid_" +
                StringUtils.emptyIfNull(AppSettings.getDeviceUuid()) + "_gaid_" + StringUtils
                .emptyIfNull(
                        AesCipher.decrypt(AppSettings.getPushRegistrationId()));
    }
}
