/*
 * Classifies the source string once, at construction, into a type and a value with the prefix
 * removed. A loader can later attach the opened stream with updateToStream, after which getType
 * reports STREAM and getData returns that stream.
 */
package com.uc.falcon.base.model;

import java.io.InputStream;

/**
 * A resource named by a string: "assets://" for an asset, "file://" or an absolute path for a
 * file, anything else is the content itself. Once opened it can be switched to its stream.
 */
public class Input {

    public enum Type {
        FILE("file://"),
        ASSET("assets://"),
        /**
         * STREAM and STRING never match by prefix: STREAM is set only by updateToStream, and
         * STRING is the fallback when nothing else matches.
         */
        STREAM(""),
        STRING("");

        private final String prefix;

        Type(String prefix) {
            this.prefix = prefix;
        }

        public String value() {
            return prefix;
        }
    }

    private final String source;
    private Type type;
    private String value;
    private InputStream data;

    public Input(String source) {
        this.source = source;
        if (source.startsWith(Type.ASSET.value())) {
            type = Type.ASSET;
            value = source.substring(Type.ASSET.value().length());
        } else if (source.startsWith(Type.FILE.value())) {
            type = Type.FILE;
            value = source.substring(Type.FILE.value().length());
        } else if (source.startsWith("/")) {
            type = Type.FILE;
            value = source;
        } else {
            type = Type.STRING;
            value = source;
        }
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public InputStream getData() {
        return data;
    }

    public void updateToStream(InputStream stream) {
        this.data = stream;
        this.type = Type.STREAM;
    }

    @Override
    public String toString() {
        return source;
    }
}
