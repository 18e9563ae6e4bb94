package com.calbenor.android.ui.ugc.comment.treecomment.model;

import com.calbenor.android.ui.ugc.comment.LoadCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.DataCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.SendCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.StringCallback;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.base.model.play.MGMediaInfo;

/**
 * Actions hand results to the passed callbacks. Only getReplyShowCount returns its value directly.
 */
public interface CommentActionListener<T> {

    void loadComments(String videoId, LoadCallback<T> callback);

    void loadReplies(String videoId, String commentId, LoadCallback<T> callback);

    void sendGift(Gift gift, SendCallback<T> callback);

    void fetchPreviousReplies(int pos, T data, CommentListCallback<T> callback);

    void fetchNextReplies(int pos, T data, CommentListCallback<T> callback);

    void replyToComment(String videoId, String commentId, CommentItem item, String contentHtml, SendCallback<T> callback);

    void reportComment(CommentItem item, String postId, StringCallback callback);

    /**
     * Synchronous. The caller gets the number of replies shown for this item.
     */
    int getReplyShowCount(ReplyComment item);

    void onMediaSelected(MGMediaInfo media);

    void handleCommentClick(int position, CommentItem item, DataCallback<T> callback);
}
