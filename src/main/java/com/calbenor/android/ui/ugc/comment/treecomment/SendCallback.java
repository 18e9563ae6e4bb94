/*
 * Reports a send's outcome; onAfterSuccess is where CommentInputHelper resets the draft and
 * scrolls.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

public interface SendCallback<T> {
  void onSuccess(int position, T msg);

  void onError(int position, Exception e);

  void onAfterSuccess(int position, T msg);
}
