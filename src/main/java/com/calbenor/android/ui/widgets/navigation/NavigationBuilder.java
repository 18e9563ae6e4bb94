/*
 * Chained configuration steps for a tab bar; each returns a builder, and build() lays the tabs
 * out.
 */
package com.calbenor.android.ui.widgets.navigation;

import java.util.List;

public interface NavigationBuilder {

    NavigationBuilder addTab(TabItem item);

    NavigationBuilder setTabs(List<TabItem> items);

    NavigationBuilder build();

    NavigationBuilder setOnTabSelectListener(OnTabSelectListener listener);

    NavigationBuilder setCurrentIndex(int index);

}
