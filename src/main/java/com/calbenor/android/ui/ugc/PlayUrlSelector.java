/*
 * Looks up a play url by quality label. When that returns null, it retries with the "BACKUP" key,
 * and it returns null if neither lookup finds an entry.
 */
package com.calbenor.android.ui.ugc;

import com.calbenor.base.model.play.VideoUri;

import java.util.HashMap;

/**
 * Picks the play url of a given quality label, falling back to "BACKUP" as UgcVideoHelper does.
 */
public class PlayUrlSelector {

    public static VideoUri select(String label, HashMap<String, VideoUri> urlsMap) {
        VideoUri entity = UgcVideoHelper.getVideoUri(label, urlsMap);
        if (entity == null) {
            entity = UgcVideoHelper.getVideoUri("BACKUP", urlsMap);
        }
        return entity;
    }
}
