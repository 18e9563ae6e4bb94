package com.calbenor.base.net;

import com.calbenor.base.app.MGException;
import com.calbenor.base.net.policy.HttpPolicyFactory;
import com.calbenor.base.net.policy.MGHttpPriority;
import com.calbenor.base.net.policy.MGHttpType;
import com.calbenor.base.net.policy.RequestTag;

import java.io.IOException;
import java.util.Map;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.internal.c_2;
import okhttp3.u;
import okhttp3.v;
import okhttp3.y;
import okhttp3.z;

import okio.d;
import okio.k;
import okio.q;

class MultipartUploader {

    static String upload(String url, RequestParams params, HttpClient.ProgressListener listener) throws MGException {
        v body = createMultipartBody(params, listener);
        y request = new y.a_2().a(url).a(body)
                    .a(new RequestTag(MGHttpType.UPLOAD, MGHttpPriority.HIGH, false, null)).a();
        try {
            aa response = HttpPolicyFactory.getCallFactory(MGHttpType.UPLOAD).a(request).b();
            if (response.d()) {
                ab respBody = response.h();
                if (respBody != null) {
                    return respBody.g();
                }
            }
            throw new MGException(response.c(), response.e());
        } catch (IOException e) {
            throw new MGException(e);
        }
    }

    private static v createMultipartBody(RequestParams params, HttpClient.ProgressListener listener) {
        v.a_2 builder = new v.a_2().a(v.e);
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }

        RequestParams.FileInfo fileInfo = params.getFileInfo();
        if (fileInfo != null) {
            builder.a(fileInfo.name, fileInfo.file.getPath(), createFileBody(fileInfo, listener));
        }

        RequestParams.StreamInfo streamInfo = params.getStreamInfo();
        if (streamInfo != null) {
            builder.a(streamInfo.name, streamInfo.fileName, createStreamBody(streamInfo, listener));
        }
        return builder.a();
    }

    private static z createFileBody(final RequestParams.FileInfo fileInfo, final HttpClient.ProgressListener listener) {
        return new z() {
            @Override
            public u a() {
                return u.a(fileInfo.contentType);
            }

            @Override
            public long b() {
                return fileInfo.file.length();
            }

            @Override
            public void a(d sink) throws IOException {
                q source = null;
                try {
                    source = k.a(fileInfo.file);
                    long totalBytes = b();
                    long sendBytes = 0;
                    long readBytes = 0, bytesRead = 8L * 1024;
                    while ((sendBytes = source.a(sink.c(), bytesRead)) != -1) {
                        readBytes += sendBytes;
                        sink.v();
                        if (listener != null) {
                            listener.onProgress(totalBytes, readBytes);
                        }
                    }
                } finally {
                    c_2.a(source);
                }
            }
        };
    }

    private static z createStreamBody(final RequestParams.StreamInfo streamInfo, final HttpClient.ProgressListener listener) {
        return new z() {
            @Override
            public u a() {
                return u.a(streamInfo.contentType);
            }

            @Override
            public long b() {
                long availableBytes = 0;
                try {
                    availableBytes = streamInfo.length > 0 ? streamInfo.length : streamInfo.stream.available();
                } catch (Exception ex) {
                }
                return availableBytes;
            }

            @Override
            public void a(d sink) throws IOException {
                q source = null;
                try {
                    source = k.a(streamInfo.stream);
                    long totalBytes = b();
                    long sendBytes = 0;
                    long readBytes = 0, bytesRead = 8L * 1024;
                    if (totalBytes < bytesRead) {
                        bytesRead = totalBytes;
                    }
                    while ((sendBytes = source.a(sink.c(), bytesRead)) != -1 && bytesRead > 0) {
                        readBytes += sendBytes;
                        sink.v();
                        if (listener != null) {
                            listener.onProgress(totalBytes, readBytes);
                        }
                        if (streamInfo.length > 0 && readBytes >= streamInfo.length) {
                            break;
                        }
                        if (totalBytes - readBytes < bytesRead) {
                            bytesRead = totalBytes - readBytes;
                        }
                    }
                } finally {
                    c_2.a(source);
                }
            }
        };
    }

}
