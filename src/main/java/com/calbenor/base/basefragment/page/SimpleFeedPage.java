/*
 * Basic feed page: a refresh replaces the item list, a load-more appends to it, and each then
 * tells observers the affected range; failures reach observers as error requests. More data exists
 * only while the loader's last header says so.
 */
package com.calbenor.base.basefragment.page;

import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.DataObserver.PageRequest;

import java.util.List;

public class SimpleFeedPage extends FeedPage {

  @Override
  public boolean hasMore() {
    return loader != null && loader.hasMore();
  }


  @Override
  public void onScrolled(int visibleItemCount) {
    // Loads more once the argument comes within 3 of the item count, e.g. 17 or more with 20
    // items.
    if ((visibleItemCount + 3) >= getCount()) {
      // 上拉加载
      loadMore(false, "up");
    }
  }


  @Override
  protected void onRefreshSucceeded(FeedHead feedHead, List<EntityWrapper> entities) {
    items.clear();
    items.addAll(entities);
    // The list has just been replaced, so positions restart at 0.
    updateIndexes(entities, 0);

    dispatchDataChanged(PageRequest.forRefresh(entities.size()));
  }

  @Override
  protected void onLoadMoreSucceeded(FeedHead feedHead, List<EntityWrapper> entities) {
    final int startPosition = items.size();

    items.addAll(entities);
    // New items are numbered after the existing ones, e.g. 20, 21, 22 when 20 items were already
    // present.
    updateIndexes(entities, startPosition);

    dispatchDataChanged(PageRequest.forAdd(startPosition, entities.size()));
  }

  @Override
  protected void onLoadFailed(DataObserver.Operate operate, Exception error) {
    dispatchError(PageRequest.forError(operate, error));
  }

}
