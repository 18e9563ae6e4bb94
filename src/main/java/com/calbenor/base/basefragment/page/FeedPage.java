/*
 * Base class for a paged feed that tracks its items, a loading flag and a set of DataObservers.
 * refresh and loadMore gate requests (one in flight at a time, at most one per 1000 ms, and for
 * loadMore only while more data exists) before startRequest marks loading and hands a PageRequest
 * to the FeedLoader. The loader's callback, bound in the constructor, clears loading and routes
 * the outcome to the abstract success or failure hooks, which subclasses use to update items and
 * notify observers. Item insertion and removal renumber every item's position so it matches its
 * index.
 */
package com.calbenor.base.basefragment.page;

import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.page.DataObserver.Operate;
import com.calbenor.base.basefragment.page.DataObserver.PageRequest;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FeedPage {
  // region fields
  public abstract void onScrolled(int position);

  protected abstract void onLoadMoreSucceeded(FeedHead feedHead, List<EntityWrapper> entities);

  protected abstract void onLoadFailed(DataObserver.Operate operate, Exception error);

  protected abstract void onRefreshSucceeded(FeedHead feedHead, List<EntityWrapper> entities);

  public abstract boolean hasMore();

  private boolean loading = false;
  /**
   * 请求太过频繁，间隔时间小于1000ms的请求会被忽略
   */
  private long lastRequestTime = 0;
  /**
   * Copy-on-write so an observer can add or remove observers during a dispatch without breaking
   * the iteration.
   */
  private List<DataObserver> observers = new CopyOnWriteArrayList<DataObserver>();
  protected List<EntityWrapper> items = new ArrayList<EntityWrapper>();
  /**
   * Each page owns its own loader, and the constructor binds its callback to this page.
   */
  protected FeedLoader loader = new FeedLoader();
  // endregion


  // region construct
  public FeedPage() {
    bindLoader();
  }

  public FeedLoader getLoader() {
    return loader;
  }
  // endregion


  // region api
  /**
   * Binds the callback of the loader.
   */
  private void bindLoader() {
    loader.setCallback(new LoadCallback() {
      @Override
      public void onSuccess(DataObserver.Operate operate, FeedHead feedHead,
          List<EntityWrapper> entities) {
        // Cleared before the subclass hook runs, so the hook may start another load.
        loading = false;

        switch (operate) {
          case ADD:
            onLoadMoreSucceeded(feedHead, entities);
            break;

          case REFRESH:
            onRefreshSucceeded(feedHead, entities);
            break;

          // HISTORY results are dropped apart from clearing loading.
          default:
        }
      }

      @Override
      public void onFailure(DataObserver.Operate operate, Exception error) {
        loading = false;
        onLoadFailed(operate, error);
      }
    });

  }

  /**
   * Null and already registered observers are ignored, so each observer is notified at most once
   * per event.
   */
  public final void addObserver(DataObserver observer) {
    if (observer != null && !observers.contains(observer)) {
      observers.add(observer);
    }
  }

  public final void removeObserver(DataObserver observer) {
    if (observers.contains(observer)) {
      observers.remove(observer);
    }
  }

  protected void dispatchRequestStart(DataObserver.PageRequest request) {
    for (DataObserver observer : observers) {
      observer.onRequestStart(request);
    }
  }

  protected final void dispatchDataChanged(DataObserver.PageRequest request) {
    for (DataObserver observer : observers) {
      observer.onDataChanged(request);
    }
  }

  protected void dispatchStateChanged(int position, boolean manual) {
    for (DataObserver observer : observers) {
      observer.onStateChanged(position, manual);
    }
  }

  protected void dispatchLoadSkipped() {
    for (DataObserver observer : observers) {
      observer.onLoadSkipped();
    }
  }

  private void dispatchItemInserted(int position) {
    for (DataObserver observer : observers) {
      observer.onItemInserted(position);
    }
  }

  private void dispatchItemRemoved(int position) {
    for (DataObserver observer : observers) {
      observer.onItemRemoved(position);
    }
  }

  protected void dispatchError(DataObserver.PageRequest request) {
    for (DataObserver observer : observers) {
      observer.onError(request);
    }
  }

  public int getCount() {
    return items.size();
  }

  public EntityWrapper getItem(int index) {
    if (index >= 0 && index < items.size()) {
      return items.get(index);
    }

    return null;
  }

  public List<EntityWrapper> getItems() {
    return items;
  }

  /**
   * Renumbers every item from 0 so each wrapper's position matches its index; an out-of-range
   * index throws from ArrayList before observers are told.
   */
  public void addItem(int index, EntityWrapper item) {
    items.add(index, item);
    updateIndexes(items, 0);
    dispatchItemInserted(index);
  }

  /**
   * Does nothing on an empty list; otherwise it renumbers all items from 0 and tells observers
   * which index was removed.
   */
  public void removeItem(int index) {
    if (!CollectionUtils.isEmpty(items)) {
      items.remove(index);
      updateIndexes(items, 0);
      dispatchItemRemoved(index);
    }
  }

  /**
   * True when less than 1000 ms have passed since the last accepted request, and observers are
   * told of the skip; otherwise now becomes the last request time. A rejected call does not move
   * the window: calls at 0, 600 and 1100 ms skip only the one at 600.
   */
  private boolean isRequestTooFrequent() {
    boolean result = false;
    if ((System.currentTimeMillis() - lastRequestTime) < 1000L) {
      result = true;

      dispatchLoadSkipped();
    } else {
      lastRequestTime = System.currentTimeMillis();
    }
    return result;
  }

  /**
   * 请求加载更多数据
   *
   * @param manual 是否是手动触碰
   */
  public final void loadMore(boolean manual, String reason) {
    // 上一个请求没有回来或没有更多数据时，不会再发请求
    if (loading || !hasMore()) {
      dispatchLoadSkipped();
      return;
    }

    if (isRequestTooFrequent()) {
      dispatchLoadSkipped();
      return;
    }
    // Reached only when no load is running, more data exists and the rate check passed.
    startRequest(PageRequest.create(Operate.ADD, manual, reason));
  }

  /**
   * 请求刷新全部数据
   *
   * @param manual 是否是手动触发的请求
   */
  public final void refresh(boolean manual, String reason) {
    // Unlike loadMore, an in-flight load makes refresh return without a skip notice, and refresh
    // does not check hasMore.
    if (loading) {
      return;
    }

    // 防止下拉刷新非常频繁
    if (isRequestTooFrequent()) {
      return;
    }

    PageRequest request = PageRequest.create(Operate.REFRESH, manual, reason);
    // The rate check has already recorded the time, so a refresh refused here still starts a new
    // 1000 ms window.
    if (isRequestAllowed(request)) {
      startRequest(request);
    }
  }

  /**
   * Sets positions startIndex, startIndex+1 and so on, on the given list only; e.g. start 20 with
   * three entities gives 20, 21, 22.
   */
  protected void updateIndexes(List<EntityWrapper> entities, int startIndex) {
    for (EntityWrapper entity : entities) {
      entity.setPosition(startIndex);
      startIndex++;
    }
  }

  private void startRequest(PageRequest request) {
    if (loader != null) {
      // Set before observers and the loader run, so a load started from onRequestStart is skipped;
      // only the loader's callback clears it.
      loading = true;

      dispatchRequestStart(request);
      loader.load(request);
    }
  }

  public boolean isLoading() {
    return loading;
  }

  public boolean isEmpty() {
    return CollectionUtils.isEmpty(items);
  }
  // endregion


  // region method
  protected boolean isRequestAllowed(PageRequest request) {
    return true;
  }
  // endregion

}
