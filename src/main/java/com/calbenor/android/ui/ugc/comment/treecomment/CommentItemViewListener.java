package com.calbenor.android.ui.ugc.comment.treecomment;

import android.view.View;

import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;

/**
 * Item-level events; pressed tells whether the item is pressed or released.
 */
public interface CommentItemViewListener {
  void onItemClick(int position, CommentItem heapItem);

  void onItemStateChanged(int position, CommentItem heapItem, boolean pressed);

  void onItemView(int position, View v, CommentItem item);
}
