/*
 * Callback for a tab tap, receiving the tab's index and its view.
 */
package com.calbenor.android.ui.widgets.navigation;

import android.view.View;

public interface OnTabClickListener {
    void onTabClick(int index, View view);
}
