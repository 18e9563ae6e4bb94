// Stand-in for the pull-to-refresh library's all-in-one listener (no version is served): each callback does nothing until overridden.
package com.calbenor.base.widget.smartrefreshlayout.listener;

import com.calbenor.base.widget.smartrefreshlayout.api.RefreshHeader;
import com.calbenor.base.widget.smartrefreshlayout.api.RefreshLayout;

public class SimpleRefreshListener implements OnRefreshListener {
    @Override
    public void onRefresh(RefreshLayout layout) {
    }

    public void onLoadMore(RefreshLayout layout) {
    }

    public void onHeaderMoving(RefreshHeader header, float percent, int offset, int headerHeight, int maxDragHeight) {
    }
}
