/*
 * Tracks the latest and oldest comment ids seen; oldestId is the paging cursor for loading further
 * comments.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.model;

import android.text.TextUtils;

class ReplyCursor {
    private String latestId = "";
    private String oldestId = "";

    void setLatestId(String latestId) {
        this.latestId = latestId;
    }

    void setOldestId(String oldestId) {
        this.oldestId = oldestId;
    }

    /**
     * latestId always moves, but oldestId is filled only while empty.
     */
    void updateCursor(String cid) {
        setLatestId(cid);
        if (TextUtils.isEmpty(oldestId)) {
            oldestId = cid;
        }
    }

    String getOldestId() {
        return oldestId;
    }
}
