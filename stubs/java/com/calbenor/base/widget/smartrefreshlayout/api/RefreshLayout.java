// Stand-in for the pull-to-refresh library's layout interface (no version is served): what a refresh listener may call back.
package com.calbenor.base.widget.smartrefreshlayout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
