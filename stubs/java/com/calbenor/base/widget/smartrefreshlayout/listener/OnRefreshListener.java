// Stand-in for the pull-to-refresh library's refresh listener (no version is served).
package com.calbenor.base.widget.smartrefreshlayout.listener;

import com.calbenor.base.widget.smartrefreshlayout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout layout);
}
