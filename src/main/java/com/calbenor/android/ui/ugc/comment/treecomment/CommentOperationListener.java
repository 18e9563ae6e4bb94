package com.calbenor.android.ui.ugc.comment.treecomment;

import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;

/**
 * User actions on one comment, each with its adapter position.
 */
public interface CommentOperationListener {
  void onResend(int position, CommentItem heapItem);

  void onReply(int position, CommentItem heapItem);

  void onDelete(int position, CommentItem heapItem);

  void onCopy(int position, CommentItem heapItem);
}
