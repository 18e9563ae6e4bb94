// Stand-in for the UTDID SDK's settings file kept on external storage (not served by any registry): typed values in a properties file.
package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class b_2 {
    private final File file;
    private final Map<String, Object> values = new HashMap<>();

    b_2(File file) {
        this.file = file;
        if (file.exists()) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException ignored) {
            }
            for (String key : props.stringPropertyNames()) {
                String v = props.getProperty(key);
                if (v.length() < 2) {
                    continue;
                }
                String raw = v.substring(2);
                switch (v.charAt(0)) {
                    case 'i': values.put(key, Integer.valueOf(raw)); break;
                    case 'l': values.put(key, Long.valueOf(raw)); break;
                    case 'f': values.put(key, Float.valueOf(raw)); break;
                    case 'b': values.put(key, Boolean.valueOf(raw)); break;
                    default: values.put(key, raw); break;
                }
            }
        }
    }

    // Whether the file still holds what was read: false once it has been removed.
    public boolean a() {
        return file.exists();
    }

    public long a(String key, long defValue) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : defValue;
    }

    public String a(String key, String defValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defValue;
    }

    public Map<String, ?> b() {
        return new HashMap<>(values);
    }

    public a_2 c() {
        return new a_2();
    }

    public class a_2 {
        private final Map<String, Object> changes = new HashMap<>();
        private boolean clear;

        public a_2 a(String key, String value) {
            changes.put(key, value);
            return this;
        }

        public a_2 a(String key, int value) {
            changes.put(key, value);
            return this;
        }

        public a_2 a(String key, long value) {
            changes.put(key, value);
            return this;
        }

        public a_2 a(String key, float value) {
            changes.put(key, value);
            return this;
        }

        public a_2 a(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        public a_2 a(String key) {
            changes.put(key, this);
            return this;
        }

        public a_2 a() {
            clear = true;
            changes.clear();
            return this;
        }

        public boolean b() {
            synchronized (b_2.this) {
                if (clear) {
                    values.clear();
                    clear = false;
                }
                for (Map.Entry<String, Object> change : changes.entrySet()) {
                    if (change.getValue() == this) {
                        values.remove(change.getKey());
                    } else {
                        values.put(change.getKey(), change.getValue());
                    }
                }
                changes.clear();
                Properties props = new Properties();
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    Object v = entry.getValue();
                    char type = v instanceof Integer ? 'i' : v instanceof Long ? 'l' : v instanceof Float ? 'f'
                            : v instanceof Boolean ? 'b' : 's';
                    props.setProperty(entry.getKey(), type + ":" + v);
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    props.store(out, null);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }
}
