/*
 * Actions a user can trigger on a comment at a given list position: resend, reply, delete and
 * copy.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;

public interface CommentOperationListener {
  void onResend(int position, CommentItem item);

  void onReply(int position, CommentItem item);

  void onDelete(int position, CommentItem item);

  void onCopy(int position, CommentItem item);
}
