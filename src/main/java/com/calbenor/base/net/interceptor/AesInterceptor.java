package com.calbenor.base.net.interceptor;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.MGException;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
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

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.t;
import okhttp3.u;
import okhttp3.y;
import okhttp3.z;

import okio.d;
import okio.k;

/**
 * Class AesInterceptor
 * 请求参数加密拦截
 */
public class AesInterceptor implements t {

    private static final byte[] key = new byte[]{};
    private static final byte[] iv = new byte[]{};

    private IvParameterSpec ivSpec = new IvParameterSpec(iv);
    private SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
    private Cipher encipher = null;
    private Cipher decipher = null;

    public AesInterceptor() {
        encipher = createCipher(Cipher.ENCRYPT_MODE);
        decipher = createCipher(Cipher.DECRYPT_MODE);
    }

    private Cipher createCipher(int opmode) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(opmode, keySpec, ivSpec);
        } catch (Throwable t) {
            ThrowableExtension.printStackTrace(t);
        }
        return cipher;
    }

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

    private boolean shouldBypass(y request) {
        if (request.d() == null) {
            return true;
        }

        if (request.a("extra-body-encoding") != null) {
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

    private boolean isEncryptPath(y request) {
        if (request.a() != null && !CollectionUtils.isEmpty(request.a().a().getPath())) {
            String prototcol = request.a().c();
            if (CollectionUtils.isEmpty(prototcol) || !prototcol.equalsIgnoreCase("https")) {
                String reqPath = request.a().a().getPath();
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
    private boolean matchesEncryptPath(String reqPath) {
        if (OnlineConfig.getEncryLevel2() == 0) {
            return false;
        }

        if (OnlineConfig.getEncryLevel2() == 2) {
            return true;
        }

        List<String> encryPathList2 = OnlineConfig.getEncryPList2();

        if (!CollectionUtils.isEmpty(encryPathList2)) {
            for (String encryP : encryPathList2) {
                if (reqPath.equalsIgnoreCase(encryP)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public aa a(t.a chain) throws IOException {
        y request = chain.a();

        if (shouldBypass(request)) {
            return chain.a(request);
        }

        y.a requestBuilder = request.f().a("extra-body-encoding", "aes");

        requestBuilder.a(request.b(), encryptBody(request.d()));


        y encodedRequest = requestBuilder.a();

        aa response = chain.a(encodedRequest);
        if (response == null) return null;
        String ext = response.a("extra-body-encoding");
        if (response.h() == null || CollectionUtils.isEmpty(ext) || !ext.equals("aes")) {
            return response;
        }
        ab decryptedBody = decryptBody(response.h());
        return response.i().a(decryptedBody).a();
    }

    /**
     * 加密Body
     *
     * @throws java.io.IOException
     */
    private z encryptBody(final z body) throws IOException {
        okio.c buffer = new okio.c();
        body.a(buffer);
        final byte[] encrypted;
        try {
            long start = TimeUtils.elapsedRealtime();
            encrypted = encrypt(buffer.r());
            Logger.debug("AES", "encrypt consume:" + (TimeUtils.elapsedRealtime() - start));
        } catch (Throwable t) {
            throw new IOException(t);
        }

        if (encrypted.length == 0) {
            throw new IOException("aes encoded null array");
        }

        z encipheredBody = new z() {

            @Override
            public u a() {
                return body.a();
            }

            @Override
            public long b() throws IOException {
                return encrypted.length;
            }

            @Override
            public void a(d sink) throws IOException {
                sink.c(encrypted);
            }
        };

        return encipheredBody;
    }

    /**
     * 解密Body
     *
     * @throws java.io.IOException
     */
    private ab decryptBody(final ab responseBody) throws IOException {
        final byte[] decrypted;
        try {
            long start = TimeUtils.elapsedRealtime();
            byte[] array = responseBody.e();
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
            ab decryptedBody;
            final ByteArrayInputStream finalSource = source;
            decryptedBody = new ab() {
                @Override
                public u a() {
                    return responseBody.a();
                }

                @Override
                public long b() {
                    return decrypted.length;
                }

                @Override
                public okio.e c() {
                    return k.a(k.a(finalSource));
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
