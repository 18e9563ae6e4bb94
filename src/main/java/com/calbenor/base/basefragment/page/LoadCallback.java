/*
 * Receives a loader's outcome for one operation: the new header with converted entities on
 * success, or an exception on failure.
 */
package com.calbenor.base.basefragment.page;

import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;

import java.util.List;

public interface LoadCallback {
  void onSuccess(DataObserver.Operate operate, FeedHead head, List<EntityWrapper> entities);

  void onFailure(DataObserver.Operate operate, Exception error);
}
