/*
 * OkHttp interceptor that AES/CBC-encrypts outgoing request bodies for selected plain-HTTP gateway
 * paths and decrypts responses that come back marked as encrypted. intercept first calls
 * shouldBypass, which checks for a body, an existing extra-body-encoding header, debug mode and
 * isEncryptPath; matchesEncryptPath then applies the OnlineConfig level and path list. An
 * encrypted request carries the header extra-body-encoding: aes, and only responses with that same
 * header value are passed to decryptBody. One encrypt cipher and one decrypt cipher are built in
 * the constructor and shared by all calls.
 */
package com.calbenor.base.net.interceptor;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.MGException;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.net.ServerSettings;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.IoUtils;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * Class AesInterceptor
 * 请求参数加密拦截
 */
public class AesInterceptor implements Interceptor {

    /**
     * Passed, each with its setting name, to ServerSettings.bytes to produce the key and IV bytes
     * used below.
     */
    private static final byte[] key = new byte[]{};
    private static final byte[] iv = new byte[]{};

    /**
     * Field initializers run before the constructor body, so these specs exist when the
     * constructor calls createCipher.
     */
    private IvParameterSpec ivSpec = new IvParameterSpec(ServerSettings.bytes("http.aes.iv", iv));
    private SecretKeySpec keySpec = new SecretKeySpec(ServerSettings.bytes("http.aes.key", key), "AES");
    private Cipher encipher = null;
    private Cipher decipher = null;

    public AesInterceptor() {
        encipher = createCipher(Cipher.ENCRYPT_MODE);
        decipher = createCipher(Cipher.DECRYPT_MODE);
    }

    /**
     * Returns null instead of throwing when the transformation or the key/IV is rejected, e.g. a
     * key length AES does not accept. encrypt and decrypt try to create the cipher again and throw
     * MGException if it is still null.
     */
    private Cipher createCipher(int opmode) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(opmode, keySpec, ivSpec);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return cipher;
    }

    /**
     * doFinal processes the whole array and resets the cipher to its initialized key and IV, so
     * one instance can be reused. Calls are synchronized on this because a Cipher is not safe for
     * concurrent use. Any failure, including bad padding caused by a wrong key, is logged and
     * rethrown as MGException.
     */
    public byte[] decrypt(byte[] bytes) throws MGException {
        try {
            if (decipher != null)
                synchronized (this) {
                    return decipher.doFinal(bytes);
                }
            else {
                decipher = createCipher(Cipher.DECRYPT_MODE);
                if (decipher == null)
                    throw new MGException("decipher == null");
                else
                    synchronized (this) {
                        return decipher.doFinal(bytes);
                    }
            }
        } catch (Exception ex) {
            Logger.error("AES decrypt ex, " +
                    "iv={" + Arrays.toString(ivSpec.getIV()) + "}, " + ex.getMessage());
            throw new MGException("AES decrypt ex", ex);
        }
    }

    /**
     * Mirrors decrypt using the encrypt cipher. PKCS5 padding rounds the output up to whole
     * 16-byte blocks, e.g. 20 input bytes become 32.
     */
    public byte[] encrypt(byte[] bytes) throws MGException {
        try {
            if (encipher != null)
                synchronized (this) {
                    return encipher.doFinal(bytes);
                }
            else {
                encipher = createCipher(Cipher.ENCRYPT_MODE);
                if (encipher == null)
                    throw new MGException("encipher == null");
                else
                    synchronized (this) {
                        return encipher.doFinal(bytes);
                    }
            }
        } catch (Exception ex) {
            Logger.error("AES encrypt ex, " +
                    "iv={" + Arrays.toString(ivSpec.getIV()) + "}, " + ex.getMessage());
            throw new MGException("AES encrypt ex", ex);
        }

    }

    /**
     * Returns true, leaving the request untouched, when there is no body, when the request already
     * declares a body encoding, when the app is in debug mode, or when the path is not selected
     * for encryption.
     */
    private boolean shouldBypass(Request request) {
        if (request.body() == null) {
            return true;
        }

        if (request.header("extra-body-encoding") != null) {
            return true;
        }

        if (AppContext.isDebug()) {
            return true;
        }

        if (!isEncryptPath(request)) {
            return true;
        }
        return false;
    }

    /**
     * Only non-HTTPS URLs whose path contains the gateway path can qualify. The settings config
     * path is excluded, so it always goes out in plain text; every other qualifying path is
     * decided by matchesEncryptPath.
     */
    private boolean isEncryptPath(Request request) {
        if (request.url() != null && !CollectionUtils.isEmpty(request.url().url().getPath())) {
            String prototcol = request.url().scheme();
            if (CollectionUtils.isEmpty(prototcol) || !prototcol.equalsIgnoreCase("https")) {
                String reqPath = request.url().url().getPath();
                if (reqPath.contains(UrlConfig.getGatewayPath())) {
                    if(reqPath.equalsIgnoreCase("/gateway/settings/v1/config")){ //过滤线上服务
                        return false;
                    }
                    return matchesEncryptPath(reqPath);
                }
            }
        }
        return false;
    }
    /**
     * Level 0 turns encryption off, and level 2 encrypts every gateway path. Any other level
     * encrypts only paths that equal an entry of the OnlineConfig list, ignoring case; e.g. with
     * level 1 and list ["/gateway/a"], "/GATEWAY/A" matches but "/gateway/a/b" does not.
     */
    private boolean matchesEncryptPath(String reqPath) {
        if (OnlineConfig.getEncryLevel() == 0) {
            return false;
        }

        if (OnlineConfig.getEncryLevel() == 2) {
            return true;
        }

        List<String> encryPathList = OnlineConfig.getEncryPList();

        if (!CollectionUtils.isEmpty(encryPathList)) {
            for (String encryP : encryPathList) {
                if (reqPath.equalsIgnoreCase(encryP)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        if (shouldBypass(request)) {
            return chain.proceed(request);
        }

        // header replaces any existing value and marks the body as encrypted. method is set again
        // to attach the encrypted body while keeping the original HTTP method.
        Request.Builder requestBuilder = request.newBuilder().header("extra-body-encoding", "aes");

        requestBuilder.method(request.method(), encryptBody(request.body()));


        Request encodedRequest = requestBuilder.build();

        Response response = chain.proceed(encodedRequest);
        if (response == null) return null;
        String ext = response.header("extra-body-encoding");
        // Responses without a body or without the aes marker are returned unchanged, so each
        // response's header decides whether it is decrypted.
        if (response.body() == null || CollectionUtils.isEmpty(ext) || !ext.equals("aes")) {
            return response;
        }
        ResponseBody decryptedBody = decryptBody(response.body());
        return response.newBuilder().body(decryptedBody).build();
    }

    /**
     * 加密Body
     *
     * @throws java.io.IOException
     */
    private RequestBody encryptBody(final RequestBody body) throws IOException {
        // The whole body is buffered in memory so it can be encrypted in one doFinal call. Crypto
        // errors are wrapped in IOException because intercept may only throw IOException.
        okio.Buffer buffer = new okio.Buffer();
        body.writeTo(buffer);
        final byte[] encrypted;
        try {
            long start = TimeUtils.elapsedRealtime();
            encrypted = encrypt(buffer.readByteArray());
            Logger.debug("AES", "encrypt consume:" + (TimeUtils.elapsedRealtime() - start));
        } catch (Throwable t) {
            throw new IOException(t);
        }

        // An empty result is treated as a failure instead of sending an empty body.
        if (encrypted.length == 0) {
            throw new IOException("aes encoded null array");
        }

        // contentLength reports the exact encrypted size, so OkHttp can send a fixed
        // Content-Length rather than a chunked body.
        RequestBody encipheredBody = new RequestBody() {

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return encrypted.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(encrypted);
            }
        };

        return encipheredBody;
    }

    /**
     * 解密Body
     *
     * @throws java.io.IOException
     */
    private ResponseBody decryptBody(final ResponseBody responseBody) throws IOException {
        // responseBody.bytes() reads the whole body and closes it, so the original body cannot be
        // read again. The read time and the decrypt time are logged separately.
        final byte[] decrypted;
        try {
            long start = TimeUtils.elapsedRealtime();
            byte[] array = responseBody.bytes();
            long readEnd = TimeUtils.elapsedRealtime();
            long decryptedStart = TimeUtils.elapsedRealtime();
            decrypted = decrypt(array);
            Logger.debug("AES", "read consume:" + (readEnd - start) + "\ndecrypt consume:" + (TimeUtils.elapsedRealtime() - decryptedStart));
        } catch (Throwable t) {
            throw new IOException(t);
        }
        if (decrypted.length == 0) {
            throw new IOException("aes decoded null array");
        }
        ByteArrayInputStream source = null;
        try {
            source = new ByteArrayInputStream(decrypted);
            ResponseBody decryptedBody;
            final ByteArrayInputStream finalSource = source;
            // contentType is copied from the encrypted response, while contentLength reports the
            // size of the decrypted data.
            decryptedBody = new ResponseBody() {
                @Override
                public MediaType contentType() {
                    return responseBody.contentType();
                }

                @Override
                public long contentLength() {
                    return decrypted.length;
                }

                @Override
                public okio.BufferedSource source() {
                    return Okio.buffer(Okio.source(finalSource));
                }
            };
            return decryptedBody;
        } catch (Throwable t) {
            throw new IOException(t);
        } finally {
            IoUtils.closeQuietly(source);
        }
    }
}
