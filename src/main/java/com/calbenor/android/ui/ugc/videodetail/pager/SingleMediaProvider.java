/*
 * A fixed one-item MediaProvider: the count is 1, hasMore is false, every index returns the same
 * media info, and loadMore, observer and listener registrations do nothing since the content never
 * changes.
 */
package com.calbenor.android.ui.ugc.videodetail.pager;

import com.calbenor.base.model.play.MGMediaInfo;

public class SingleMediaProvider implements MediaProvider {
    MGMediaInfo mediaInfo;

    public SingleMediaProvider(MGMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void addObserver(PageObserver observer) {

    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public MGMediaInfo getMediaInfo(int position) {
        return mediaInfo;
    }

    @Override
    public void addListener(Listener listener) {

    }
}
