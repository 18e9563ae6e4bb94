// Stand-in for the pull-to-refresh library's retry listener (no version is served): a retry runs as a refresh.
package com.calbenor.base.widget.smartrefreshlayout.listener;

public interface OnRetryListener extends OnRefreshListener {
}
