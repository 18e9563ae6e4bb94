// Stand-in for the app's branded refresh header of the pull-to-refresh library (no version is served): a spinner.
package com.calbenor.base.widget.smartrefreshlayout.header;

import android.content.Context;

public class MaGeRefreshViewTranslate extends DefaultRefreshHeader {
    public MaGeRefreshViewTranslate(Context context) {
        super(context);
    }
}
