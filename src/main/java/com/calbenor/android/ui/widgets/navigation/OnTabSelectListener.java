/*
 * Callback for a tab selection, receiving its index and the tab's tag.
 */
package com.calbenor.android.ui.widgets.navigation;

public interface OnTabSelectListener {
    void onTabSelect(int index, Object tag);
}
