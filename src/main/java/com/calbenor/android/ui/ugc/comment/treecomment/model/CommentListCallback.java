package com.calbenor.android.ui.ugc.comment.treecomment.model;

import java.util.List;

/**
 * Positions are adapter positions. len counts consecutive items from that position.
 */
public interface CommentListCallback<T> {

    /**
     * @param startPos start pos in adapter
     * @param len length from start pos
     */
    void onItemsInserted(int startPos, int len, List<T> items);

    /**
     * @param start   the first pos inserted
     * @param len     the number of items inserted
     * @param newTail new tail pos after insert
     */
    void onItemsLoaded(int start, int len, int newTail, List<T> data);

}
