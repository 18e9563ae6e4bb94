/*
 * Performs the HTTP request behind one feed page load and turns the reply into wrapped entities
 * for a LoadCallback. load builds parameters (for ADD, the pagination pairs from the last
 * successful header), lets an optional UrlBuilder rewrite the url, and sends it asynchronously;
 * the reply returns through a callback that holds the loader only weakly. On status 0 the response
 * header replaces head, which drives hasMore and the next ADD's parameters; any other status or a
 * transport error goes to onFailure. The constructor is package-private, so only this package,
 * e.g. FeedPage, creates instances.
 */
package com.calbenor.base.basefragment.page;

import android.text.TextUtils;

import com.calbenor.base.basefragment.helper.EventTracker;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public final class FeedLoader {

  // region fields
  @Getter
  @Setter
  private boolean enabled = false;
  @Setter
  private String tag;
  @Setter
  private FeedHead head;
  @Setter
  private String url;
  @Setter
  private UrlBuilder urlBuilder;
  @Setter
  private LoadCallback callback;
  // endregion


  // region construct
  FeedLoader() {}
  // endregion


  public boolean hasMore() {
    // False until a successful response has stored a header, so with no header yet there is no
    // more data to load.
    return head != null && head.isHasMore();
  }

  public void load(DataObserver.PageRequest request) {
    // With no url set nothing is sent and the callback is never called.
    if (!TextUtils.isEmpty(url)) {
      RequestParams params = createRequestParams(request);

      if (urlBuilder != null) {
        // The builder's result is stored back into url, so it becomes the input of the next load's
        // builder call and is also what the tracker logs.
        url = urlBuilder.buildUrl(url, params, request.operate);
      }
      params.putParam("request_id", request.formatTime());

      EventTracker.logRequestStart(request, url, tag);

      // The callback captures this request, so the reply is matched to the operation that issued
      // it.
      HttpClient.requestCommonAsync(url, params, new ResponseCallback(this, request));

      Logger.debug("Pancake", "request reason=" + request.reason);
    }
  }


  /**
   * Splits an a=b&c=d string into a map; a pair that does not split into exactly two parts, such
   * as a or a=b=c, is dropped, and a repeated key keeps its last value.
   */
  private static Map<String, String> parseQuery(String query) {
    Map<String, String> param = new HashMap<>();
    String[] pairs = query.split("&");
    if (pairs.length > 0) {
      String[] parts;
      for (String pair : pairs) {
        parts = pair.split("=");
        if (parts.length == 2) {
          param.put(parts[0], parts[1]);
        }
      }
    } else {
      String[] parts = query.split("=");
      if (parts.length == 2) {
        param.put(parts[0], parts[1]);
      }
    }

    return param;
  }

  /**
   * Returns an empty map when there is no header or its next-params string is empty.
   */
  private static Map<String, String> buildQueryParams(FeedHead header) {
    Map<String, String> params = new HashMap<>();
    if (header != null && !TextUtils.isEmpty(header.getNextParams())) {
      params = parseQuery(header.getNextParams());
    }

    return params;
  }


  // region method
  private void onResponse(DataObserver.PageRequest request, FeedResponse response) {
    deliverResponse(request, response);
  }

  private void deliverResponse(DataObserver.PageRequest request, FeedResponse response) {
    List<EntityWrapper> entities = convertEntities(request, response);
    // A null result from conversion becomes an empty list, so callbacks never receive null
    // entities.
    if (entities == null) {
      entities = new ArrayList<>();
    }

    if (callback != null) {
      // Only a status-0 reply replaces head; on failure the previous header stays, so hasMore and
      // the next ADD's parameters are unchanged.
      if (response.status == 0) {
        head = response.header;

        callback.onSuccess(request.operate, response.header, entities);
      } else {
        callback.onFailure(request.operate, new Exception(response.msg));
      }
    }
  }
  // endregion


  // region sub method
  private RequestParams createRequestParams(DataObserver.PageRequest request) {
    RequestParams params = new RequestParams();

    // Only ADD gets parameters here; REFRESH and HISTORY start with an empty set and carry none of
    // the previous header's pairs.
    switch (request.operate) {
      case ADD:
        // 从 feedHeader 中获取对应参数
        Map<String, String> queryParams = buildQueryParams(head);
        if (!CollectionUtils.isEmpty(queryParams)) {
          params.putAll(queryParams);
        }
        break;
      default:
    }

    return params;
  }

  private void handleSuccess(FeedResponse response, DataObserver.PageRequest request) {
    EventTracker.logRequestEnd(request, url, tag, response);
    onResponse(request, response);
  }

  private void handleError(Throwable e, DataObserver.PageRequest request) {
    // The throwable is wrapped for the tracker, while the callback receives the original cast to
    // Exception.
    request.error = new Exception(e);
    EventTracker.logRequestEnd(request, url, tag, null);
    if (callback != null) {
      callback.onFailure(request.operate, (Exception) e);
    }
  }

  /**
   * Keeps entities in response order, skipping any that is null or has an empty templateType, and
   * stamps each wrapper with the response's recoid and the request time; returns null when the
   * response has no entity list.
   */
  private List<EntityWrapper> convertEntities(DataObserver.PageRequest request,
      FeedResponse response) {
    List<EntityWrapper> wrappers = null;
    if (response.entities != null) {
      wrappers = new ArrayList<>(response.entities.size());

      Entity entity;
      EntityWrapper wrapper;
      for (int i = 0, n = response.entities.size(); i < n; i++) {
        entity = response.entities.get(i);
        if (isValidEntity(entity)) {
          wrapper = new EntityWrapper(entity);
          wrapper.getCustomInfo().setRecoid(response.recoid);
          wrapper.setTimestamp(request.requestTime);

          wrappers.add(wrapper);
        }
      }
    }

    return wrappers;
  }
  // endregion


  // region static nested class
  private static class ResponseCallback extends com.calbenor.base.net.ResponseCallback<FeedResponse> {
    /**
     * Held weakly so an in-flight request does not keep the loader alive; if the loader is already
     * gone when the reply arrives, the reply is dropped and no callback runs.
     */
    private WeakReference<FeedLoader> loaderRef;
    private DataObserver.PageRequest request;

    ResponseCallback(FeedLoader loader, DataObserver.PageRequest request) {
      this.loaderRef = new WeakReference<>(loader);
      this.request = request;
    }

    @Override
    public void onSuccess(FeedResponse response) {
      FeedLoader loader = loaderRef.get();
      if (loader != null) {
        loader.handleSuccess(response, request);
      }
    }

    @Override
    public void onError(Throwable e) {
      FeedLoader loader = loaderRef.get();
      if (loader != null) {
        loader.handleError(e, request);
      }
    }

  }
  // endregion

  // region helper
  private static boolean isValidEntity(Entity entity) {
    return entity != null && !TextUtils.isEmpty(entity.templateType);
  }
  // endregion

}
