/*
 * Keeps one CacheFile per path so that readers and writers of the same file share one instance,
 * with its locks and block caches. Each open first prunes entries with no open reader or writer,
 * then finds or creates the entry for the path. All access goes through the registry's monitor.
 */
package com.calbenor.android.player.exo.datasource.a;

import com.calbenor.android.player.exo.ExoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the read/write access to the CacheFile for each file to cache
 */
public class CacheFileRegistry {

    private HashMap<String, CacheFile> files;

    public CacheFileRegistry() {
        files = new HashMap<>();
    }

    public synchronized CacheFile.Reader openReader(String file) {
        return getOrCreate(file).newReader();
    }

    public synchronized CacheFile.Writer openWriter(String file) throws IOException {
        return getOrCreate(file).newWriter();
    }

    /**
     * Pruning first means that once every reader and writer of a file has closed, the next open on
     * any path drops that entry, and a later open of that file starts with empty per-instance
     * blocks.
     */
    private synchronized CacheFile getOrCreate(String file) {
        removeUnused();

        CacheFile cacheFile = files.get(file);
        if (cacheFile == null) {
            cacheFile = new CacheFile(file);
            files.put(file, cacheFile);
            ExoLog.logFile("total rwFiles -> " + files.size());
        }
        return cacheFile;
    }

    private void removeUnused() {
        Iterator<Map.Entry<String, CacheFile>> iterator = files.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CacheFile> entry = iterator.next();
            if (!entry.getValue().isInUse()) {
                iterator.remove();
            }
        }
    }

}
