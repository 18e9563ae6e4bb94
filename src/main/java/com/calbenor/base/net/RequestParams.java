/*
 * Collects the parameters of one request: text name/value pairs in a map, plus optional file and
 * stream descriptors. The typed put methods convert their values to text and pass them through
 * putParam, so its empty-key and empty-value rules apply to them. putAll skips those rules.
 * setStream builds a StreamInfo only when both a file name and a stream are supplied.
 */
package com.calbenor.base.net;

import android.text.TextUtils;

import com.calbenor.base.util.CollectionUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Class RequestParams
 * 请求参数封装类
 */
public class RequestParams {


    public RequestParams() {
    }

    /** File 请求参数 */
    public class FileInfo {
        public String fieldName;    // 字段名
        public String fileName;     // 文件名
        public File file;           // 文件
        public String contentType;
    }

    /**
     * Describes an upload read from an InputStream. length is -1 when the four-argument setStream
     * is used, and contentType is never empty because setStream substitutes a default.
     */
    public class StreamInfo {
        public String fileName    ;
        public String name        ;
        public InputStream stream ;
        public long length        ;
        public String contentType ;
    }

    //String 请求参数
    private Map<String, String> params = new HashMap<String, String>();

    private FileInfo file;

    private StreamInfo stream;

    /**
     * Returns a new HashMap holding the current entries, so callers can change the result without
     * touching this object; later puts do not show up in a copy taken earlier.
     */
    public Map<String, String> getParams() {
        Map<String, String> copy = new HashMap<String, String>(
                params.size());
        copy.putAll(params);
        return copy;
    }

    /**
     * This method is used to add a simple String param. An empty value is
     * stored as an empty string; an empty key is ignored.
     *
     * @param key
     *            is the name of the parameter you want to send
     * @param value
     *            the value of the parameter
     */
    public void putParam(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        // A repeated key replaces the earlier value.
        params.put(key, value);
    }

    /**
     * Stored as decimal text through String.valueOf, e.g. putInt("n", 7) stores "7"; an empty key
     * is dropped by putParam.
     */
    public void putInt(String key, int value) {
        putParam(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        putParam(key, String.valueOf(value));
    }

    public void putFloat(String key, float value) {
        putParam(key, String.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        putParam(key, String.valueOf(value));
    }

    /**
     * Entries are copied directly without putParam, so empty keys or null values in the argument
     * are kept as they are; an argument that CollectionUtils reports as empty is skipped.
     */
    public void putAll(Map<String, String> params) {
        if (!CollectionUtils.isEmpty(params)) {
            this.params.putAll(params);
        }
    }

    public FileInfo getFile() {
        return file;
    }



    public void setStream(String fileName, String name, InputStream stream,
                          long length, String contentType) {
        // Without a file name or a stream nothing is stored, and any earlier stream info is left
        // unchanged.
        if (TextUtils.isEmpty(fileName) || stream == null) {
            return ;
        }

        this.stream = new StreamInfo();
        this.stream.fileName = fileName;
        this.stream.name = name;
        this.stream.stream = stream;
        this.stream.length = length;

        if (!TextUtils.isEmpty(contentType)) {
            this.stream.contentType = contentType;
        } else {
            // Generic binary type used when the caller gives no content type.
            this.stream.contentType = "application/octet-stream";
        }
    }

    /**
     * Records a length of -1.
     */
    public void setStream(String fileName, String name, InputStream stream, String contentType) {
        setStream(fileName, name, stream, -1, contentType);
    }

    public StreamInfo getStream() {
        return stream;
    }
}
