/*
 * Sends a blocking multipart/form-data POST through the UPLOAD call factory. Plain parameters
 * become form parts, and an optional file and an optional stream are each streamed in 8 KiB
 * chunks. After each chunk the sink is flushed and the listener is told the running total, so
 * progress tracks bytes handed to the connection. The call returns the body text on success and
 * throws MGException otherwise.
 */
package com.calbenor.base.net;

import com.calbenor.base.app.MGException;
import com.calbenor.base.net.policy.HttpPolicyFactory;
import com.calbenor.base.net.policy.MGHttpPriority;
import com.calbenor.base.net.policy.MGHttpType;
import com.calbenor.base.net.policy.RequestTag;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

class MultipartUploader {

    /**
     * Blocks the calling thread for the whole upload and must run off the main thread. Unlike
     * buildRequest, the tag here carries the UPLOAD type and a null request id.
     */
    static String upload(String url, RequestParams params, HttpClient.ProgressListener listener) throws MGException {
        MultipartBody body = createMultipartBody(params, listener);
        Request request = new Request.Builder().url(url).post(body)
                    .tag(new RequestTag(MGHttpType.UPLOAD, MGHttpPriority.HIGH, false, null)).build();
        try {
            Response response = HttpPolicyFactory.getCallFactory(MGHttpType.UPLOAD).newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody respBody = response.body();
                if (respBody != null) {
                    return respBody.string();
                }
            }
            ResponseBody errBody = response.body();
            if (errBody != null) {
                errBody.close();
            }
            // A 2xx response without a body reaches this throw as well, with its success code.
            throw new MGException(response.code(), response.message());
        } catch (IOException e) {
            throw new MGException(e);
        }
    }

    /**
     * Parameters are added first, then the file, then the stream, so text fields always come
     * before the binary parts in the body.
     */
    private static MultipartBody createMultipartBody(RequestParams params, HttpClient.ProgressListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        RequestParams.FileInfo fileInfo = params.getFile();
        if (fileInfo != null) {
            // The file's full path is sent as the part's filename.
            builder.addFormDataPart(fileInfo.fieldName, fileInfo.file.getPath(), createFileBody(fileInfo, listener));
        }

        RequestParams.StreamInfo streamInfo = params.getStream();
        if (streamInfo != null) {
            // streamInfo.fileName is passed as the form field name and streamInfo.name as the
            // part's filename.
            builder.addFormDataPart(streamInfo.fileName, streamInfo.name, createStreamBody(streamInfo, listener));
        }
        return builder.build();
    }

    private static RequestBody createFileBody(final RequestParams.FileInfo fileInfo, final HttpClient.ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(fileInfo.contentType);
            }

            @Override
            public long contentLength() {
                return fileInfo.file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(fileInfo.file);
                    long totalBytes = contentLength();
                    long sendBytes = 0;
                    // bytesRead is the chunk size requested per read, while readBytes is the
                    // running total passed to the listener.
                    long readBytes = 0, bytesRead = 8L * 1024;
                    // Reads until end of file, so more bytes than contentLength are sent if the
                    // file grows during the upload.
                    while ((sendBytes = source.read(sink.buffer(), bytesRead)) != -1) {
                        readBytes += sendBytes;
                        // Flushing after every chunk makes the progress callback follow bytes
                        // actually written rather than bytes buffered.
                        sink.flush();
                        if (listener != null) {
                            listener.onProgress(totalBytes, readBytes);
                        }
                    }
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }

    private static RequestBody createStreamBody(final RequestParams.StreamInfo streamInfo, final HttpClient.ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(streamInfo.contentType);
            }

            @Override
            public long contentLength() {
                long availableBytes = 0;
                try {
                    // A length of 0 or less is reported as -1, meaning unknown, and OkHttp then
                    // sends the body without a fixed length.
                    availableBytes = streamInfo.length > 0 ? streamInfo.length : -1;
                } catch (Exception ex) {
                }
                return availableBytes;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(streamInfo.stream);
                    long totalBytes = contentLength();
                    long sendBytes = 0;
                    long readBytes = 0, bytesRead = 8L * 1024;
                    // When a known length is under 8 KiB, the first read is shrunk to that length
                    // so no bytes beyond it are read.
                    if (totalBytes >= 0 && totalBytes < bytesRead) {
                        bytesRead = totalBytes;
                    }
                    while ((sendBytes = source.read(sink.buffer(), bytesRead)) != -1 && bytesRead > 0) {
                        readBytes += sendBytes;
                        sink.flush();
                        if (listener != null) {
                            listener.onProgress(totalBytes, readBytes);
                        }
                        // Stops once the declared length has been sent, even if the stream has
                        // more data. For example, with length 20000 the reads are 8192, 8192 and
                        // then 3616, after which readBytes equals 20000 and the loop breaks.
                        if (streamInfo.length > 0 && readBytes >= streamInfo.length) {
                            break;
                        }
                        // Shrinks the next read to the bytes still owed. After 16384 of 20000, the
                        // next chunk is 3616.
                        if (totalBytes >= 0 && totalBytes - readBytes < bytesRead) {
                            bytesRead = totalBytes - readBytes;
                        }
                    }
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }

}
