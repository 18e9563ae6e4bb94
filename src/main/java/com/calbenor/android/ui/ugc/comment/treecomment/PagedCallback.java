/*
 * Delivers one page by start, count and total with a more flag, or the failure.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

public interface PagedCallback<T> {
  void onPage(int start, int count, int total, T items, boolean hasMore);

  void onFailure(Exception e);
}
