/*
 * Hook letting FeedLoader rewrite the request url for each operation before sending.
 */
package com.calbenor.base.basefragment.page;

import com.calbenor.base.net.RequestParams;

public interface UrlBuilder {
  String buildUrl(String url, RequestParams params, DataObserver.Operate operate);
}
