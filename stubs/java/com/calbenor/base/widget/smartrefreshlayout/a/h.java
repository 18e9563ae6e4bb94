// Stand-in for the pull-to-refresh library's layout interface under its short name (no version is served).
package com.calbenor.base.widget.smartrefreshlayout.a;

import com.calbenor.base.widget.smartrefreshlayout.api.RefreshLayout;

public interface h extends RefreshLayout {
}
