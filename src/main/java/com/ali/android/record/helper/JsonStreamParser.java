/*
 * Reads the whole input stream into memory, then maps it onto the requested type with fastjson.
 */
package com.ali.android.record.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * json解析
 */
public class JsonStreamParser extends StreamParser {

    @Override
    public <T> T parse(InputStream stream, Class<? extends T> type) throws Exception {
        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies the stream in 4096-byte chunks until read returns -1, writing only the n bytes
        // actually read each time.
        for (int n; (n = stream.read(b)) != -1; ) {
            builder.write(b, 0, n);
        }

        // 读完后整体解码，避免多字节字符在缓冲区边界被截断
        return com.alibaba.fastjson.JSON.parseObject(new String(builder.toByteArray()), type);
    }

}
