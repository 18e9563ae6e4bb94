/*
 * Declares the operations a comment tree screen asks of its data layer: loading and paging
 * comments, sending gifts and replies, resending, deleting and fetching pages of replies. Most of
 * them report back through a callback typed with the item type T.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.model;

import com.calbenor.android.ui.ugc.comment.LoadCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.DataCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.SendCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.StringCallback;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.base.model.play.MGMediaInfo;

public interface CommentActionListener<T> {

    void loadComments(String rootCid, LoadCallback<T> callback);

    void loadMoreComments(String lastCid, String rootCid, LoadCallback<T> callback);

    void sendGift(Gift gift, SendCallback<T> callback);

    void fetchPreviousReplies(int pos, T data, CommentListCallback<T> callback);

    void fetchNextReplies(int pos, T data, CommentListCallback<T> callback);

    void replyToComment(String content, String atUids, CommentItem parent, String pbData, SendCallback<T> callback);

    void resendComment(CommentItem item, String pbData, StringCallback callback);

    /**
     * Returns its count directly, unlike the operations that answer through callbacks.
     */
    int getReplyShowCount(ReplyComment item);

    void onMediaSelected(MGMediaInfo media);

    void deleteComment(int position, CommentItem item, DataCallback<T> callback);
}
