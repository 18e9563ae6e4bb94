// Stand-in for the pull-to-refresh library's default header (no version is served): a spinner.
package com.calbenor.base.widget.smartrefreshlayout.header;

import android.content.Context;
import android.widget.ProgressBar;

import com.calbenor.base.widget.smartrefreshlayout.api.RefreshHeader;

public class DefaultRefreshHeader extends ProgressBar implements RefreshHeader {
    public DefaultRefreshHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
