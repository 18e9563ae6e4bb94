/*
 * Finds config.json inside an unpacked paster directory and turns it into the requested type
 * through the StreamParser given at construction.
 */
package com.ali.android.record.helper;

import com.calbenor.base.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the config.json of an unpacked paster directory.
 */
public class PasterConfigLoader {

    private static final String CONFIG_FILE = "config.json";

    private StreamParser parser;

    public PasterConfigLoader(StreamParser parser) {
        this.parser = parser;
    }

    /**
     * Null when the directory has no readable config.
     */
    public <T> T load(String dirPath, Class<T> type) {
        File file = new File(dirPath, CONFIG_FILE);
        // Also returns null when config.json is a directory or missing.
        if (!file.isFile()) {
            return null;
        }
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return parser.parse(stream, type);
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and failure alike, so the file stream is always released.
            IoUtils.close(stream);
        }
    }
}
