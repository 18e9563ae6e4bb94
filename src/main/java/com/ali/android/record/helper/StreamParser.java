package com.ali.android.record.helper;

import java.io.InputStream;

/**
 * 流解析
 */
public abstract class StreamParser {

    /**
     * 解析流
     *
     * @param stream 流
     * @param type   最终类型
     * @param <T>    具体类型参数
     * @return 最终对象
     */
    public abstract <T> T parse(InputStream stream, Class<? extends T> type) throws Exception;
}
