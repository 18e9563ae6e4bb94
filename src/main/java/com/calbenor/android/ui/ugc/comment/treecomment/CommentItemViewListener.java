/*
 * Callback contract through which a comment item view reports taps, user taps and long presses.
 * Each callback carries the position and the CommentItem, and long presses also pass the pressed
 * View.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

import android.view.View;

import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;

/**
 * Item-level events; ownUser is true for a tap on the item's own user, false for the replied-to user.
 */
public interface CommentItemViewListener {
  void onItemClick(int position, CommentItem item);

  void onUserClick(int position, CommentItem item, boolean ownUser);

  void onItemLongClick(int position, View v, CommentItem item);
}
