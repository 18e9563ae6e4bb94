/*
 * Delivers a loaded list together with its total count, or the failure.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

import java.util.List;

public interface DataCallback<T> {
  void onLoaded(List<T> items, int totalCount);

  void onFailure(Exception e);
}
