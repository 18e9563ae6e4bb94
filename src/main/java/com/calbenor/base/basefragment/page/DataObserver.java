/*
 * Base observer for feed loading events; every hook is an empty no-op, so a subclass overrides
 * only the ones it needs. PageRequest describes one load operation or its result: FeedPage builds
 * one with create when a load starts, and with forAdd, forRefresh or forError when it reports the
 * outcome to observers.
 */
package com.calbenor.base.basefragment.page;

import com.calbenor.base.app.TimeFormatter;
import com.calbenor.base.util.IdGenerator;

/**
 * 当需要有针对数据加载过程的通知点时，可继承该类
 */
public class DataObserver {

  // region enum
  public enum Operate {
    ADD, // 更多
    REFRESH, // 刷新
    HISTORY,
  }
  // endregion


  // region method
  protected void onRequestStart(PageRequest request) {}

  protected void onDataChanged(PageRequest request) {}

  protected void onError(PageRequest request) {}

  protected void onLoadSkipped() {}

  protected void onStateChanged(int position, boolean isVisible) {}

  protected void onItemRemoved(int position) {}

  protected void onItemInserted(int position) {}
  // endregion


  public static class PageRequest {
    public Operate operate;
    public int position = 0;
    public int count = 0;
    public boolean manual = false;
    public String reason = "";
    public Exception error;
    public long requestTime = 0L;
    public long requestId = 0L;

    /**
     * Used when a load starts; position and count stay 0, and each call gets a fresh id from
     * IdGenerator and the current wall-clock time in milliseconds.
     */
    public static PageRequest create(Operate operate, boolean manual, String reason) {
      PageRequest request = new PageRequest();
      request.operate = operate;
      request.manual = manual;
      request.reason = reason;
      request.requestId = IdGenerator.nextId();
      request.requestTime = System.currentTimeMillis();
      return request;
    }

    /**
     * Describes appended data: position is the index of the first new item and count how many were
     * added, e.g. 20 items already present plus 10 loaded gives position 20, count 10.
     */
    public static PageRequest forAdd(int position, int count) {
      PageRequest request = new PageRequest();
      request.operate = Operate.ADD;
      request.position = position;
      request.count = count;
      request.requestId = IdGenerator.nextId();
      request.requestTime = System.currentTimeMillis();
      return request;
    }

    public static PageRequest forRefresh(int count) {
      PageRequest request = new PageRequest();
      request.operate = Operate.REFRESH;
      request.count = count;
      request.requestId = IdGenerator.nextId();
      request.requestTime = System.currentTimeMillis();
      return request;
    }

    /**
     * Only operate and error are set here; requestId and requestTime keep their default 0.
     */
    public static PageRequest forError(Operate operate, Exception error) {
      PageRequest request = new PageRequest();
      request.operate = operate;
      request.error = error;
      return request;
    }

    /**
     * FeedLoader sends this string as the request_id parameter, so the id sent to the server is
     * derived from requestTime, not from requestId.
     */
    public String formatTime() {
      return TimeFormatter.format(requestTime);
    }
  }

}
