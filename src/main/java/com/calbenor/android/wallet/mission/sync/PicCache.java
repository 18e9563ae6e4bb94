/*
 * Downloads mission pictures and remembers their local file paths, grouped by mission name.
 * downloadPic hands a URL to WalletInviteManager.downloadAndCache, and when a non-empty path comes
 * back it is stored in that mission's group under a key built from the name and an order number.
 * getPic returns a path only once the group holds exactly the expected number of ready pictures,
 * and an empty string otherwise. Callers therefore see either all pictures of a group or none.
 */
package com.calbenor.android.wallet.mission.sync;

import com.calbenor.android.wallet.invite.WalletInviteManager;
import com.calbenor.base.util.CollectionUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

public class PicCache {
    private Map<String, PicGroup> groups = new ConcurrentHashMap<>();

    public static class PicGroup {
        private Map<String, PicEntry> entries = new ConcurrentHashMap<>();

        // A group is usable only once all of its expected pictures are cached.
        private boolean isComplete(int count) {
            if (this.entries.size() != count) {
                return false;
            }
            for (Map.Entry<String, PicEntry> entry : this.entries.entrySet()) {
                if (!entry.getValue().isReady()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns an empty string when the group is incomplete or does not contain the name.
         */
        private String pathOf(String name, int count) {
            PicEntry entry;
            if (isComplete(count) && (entry = this.entries.get(name)) != null) {
                return entry.getPath();
            }
            return "";
        }

        /**
         * A repeated download for the same name overwrites the existing entry's path and URL
         * instead of adding a new entry, so the entry count stays stable.
         */
        public void put(String path, String url, String name) {
            PicEntry entry = this.entries.get(name);
            if (entry == null) {
                entry = new PicEntry();
                this.entries.put(name, entry);
            }
            entry.setPath(path);
            entry.setUrl(url);
            entry.setReady(true);
        }
    }

    static class PicEntry {
        String path = "";
        String url = "";
        boolean ready = false;

        PicEntry() {
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPath() {
            return this.path;
        }

        public boolean isReady() {
            return this.ready;
        }
    }

    public void downloadPic(String url, String missionName, int order) {
        // An empty URL or mission name starts no download.
        if (!CollectionUtils.isEmpty(url) && !CollectionUtils.isEmpty(missionName)) {
            WalletInviteManager.downloadAndCache(url, path -> {
                storePic(path, url, missionName, picKey(missionName, order));
            });
        }
    }

    public String getPic(String missionName, int order, int size) {
        // For example, getPic("weekly", 1, 2) looks for the key weekly_1 in the weekly group and
        // returns its path only if that group holds exactly two ready entries.
        String key = picKey(missionName, order);
        PicGroup group = this.groups.get(missionName);
        if (group != null) {
            return group.pathOf(key, size);
        }
        return "";
    }

    /**
     * Throws NullPointerException for a null name; otherwise joins the name, an underscore and the
     * order, so ("day_1", 0) gives day_1_0.
     */
    private String picKey(@NonNull String name, int order) {
        if (name != null) {
            return name + '_' + order;
        }
        throw new NullPointerException("name");
    }

    private void storePic(String picCache, String originalUrl, String missionName, String key) {
        if (!CollectionUtils.isEmpty(picCache)) {
            PicGroup group = this.groups.get(missionName);
            if (group == null) {
                group = new PicGroup();
                this.groups.put(missionName, group);
            }
            group.put(picCache, originalUrl, key);
        }
    }
}
