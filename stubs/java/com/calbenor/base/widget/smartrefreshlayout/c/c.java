// Stand-in for the pull-to-refresh library's refresh listener under its short name (no version is served).
package com.calbenor.base.widget.smartrefreshlayout.c;

import com.calbenor.base.widget.smartrefreshlayout.a.h;

public interface c {
    void a(h layout);
}
