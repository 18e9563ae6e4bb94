package com.calbenor.android.ui.ugc.comment.treecomment.model;

import java.util.List;

class CommentIndexFinder {
    /**
     * Returns the index of the first type-0 item whose commentId equals rootId, or -1 when none
     * matches.
     */
    static int indexOfRootComment(String rootId, List<CommentItem> list) {
        for (int i = 0; i < list.size(); i++) {
            CommentItem item = list.get(i);
            // type 0 is a root comment
            if (item.getType() == 0 && item.getCommentId().equals(rootId)) {
                return i;
            }
        }
        return -1;
    }
}
