/*
 * Delivers a raw string response, or the exception that stopped it.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

public interface StringCallback {
  void onSuccess(String response);

  void onFailure(Exception e);
}
