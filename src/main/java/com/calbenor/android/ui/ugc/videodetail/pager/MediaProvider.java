/*
 * Supplies media items by index with paging through hasMore and loadMore, plus PageObserver for
 * page request start, data change and error, and Listener for item removal.
 */
package com.calbenor.android.ui.ugc.videodetail.pager;

import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.model.play.MGMediaInfo;

public interface MediaProvider {
    void loadMore();

    void addObserver(PageObserver observer);

    boolean hasMore();

    int getCount();

    MGMediaInfo getMediaInfo(int position);

    void addListener(Listener listener);

    interface Listener {
        void onItemRemoved();
    }


    public interface PageObserver {
        void onRequestStart();

        void onDataChanged(DataObserver.PageRequest request);

        void onError();
    }


}
