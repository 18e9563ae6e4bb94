// Stand-in for the pull-to-refresh library's header type (no version is served): a View shown above the content while it is pulled down.
package com.calbenor.base.widget.smartrefreshlayout.api;

public interface RefreshHeader {
}
