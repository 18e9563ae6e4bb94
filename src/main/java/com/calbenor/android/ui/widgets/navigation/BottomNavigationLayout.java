/*
 * A LinearLayout that hosts a row of TabItem views and tracks which one is selected. Callers get a
 * NavigationBuilder from builder(), fill the shared tabItems list, optionally set a select
 * listener and a starting index, then call build(). build() lays out the tabs, attaches a click
 * handler to each and selects currentIndex. A click selects the tapped tab, deselects the rest and
 * reports the tab's index and tag to the listeners. setCurrentItem changes only the visual
 * selection and notifies no one.
 */
package com.calbenor.android.ui.widgets.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.calbenor.base.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationLayout extends LinearLayout {

    /**
     * Shared by the outer view and every builder instance. build() iterates it and click handlers
     * look up indices in it, so its order defines each tab's index.
     */
    private List<TabItem> tabItems = new ArrayList<TabItem>();
    private OnTabClickListener tabClickListener;
    private OnTabSelectListener tabSelectListener;
    /**
     * Starts at 0 and changes only through setCurrentIndex, which accepts a value only if it is
     * below the current tab count. Call it after the tabs are added.
     */
    private int currentIndex = 0;

    public BottomNavigationLayout(Context context) {
        super(context);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Changes appearance only and invokes no listener. An index outside the list leaves every tab
     * deselected.
     */
    public void setCurrentItem(int posIndex) {
        for (int i = 0; i < tabItems.size(); i++) {
            TabItem tabItem = tabItems.get(i);
            if (i == posIndex) {
                tabItem.setTabItemSelected(true);
            } else {
                tabItem.setTabItemSelected(false);
            }
        }
    }

    /**
     * Each call returns a new builder, but every builder writes to this view's single tab list and
     * listener fields.
     */
    public NavigationBuilder builder() {
        return new NavigationBuilderImpl();
    }

    /**
     * Expects at least one tab. It marks the current tab selected without clearing the others, so
     * it relies on running right after build() has laid the tabs out again.
     */
    private void dispatchCurrentSelection() {
        tabItems.get(currentIndex).setTabItemSelected(true);
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelect(currentIndex, tabItems.get(currentIndex).getTag());
        }
    }

    class NavigationBuilderImpl implements NavigationBuilder {

        @Override
        public NavigationBuilder addTab(TabItem item) {
            tabItems.add(item);
            return this;
        }

        @Override
        public NavigationBuilder setTabs(List<TabItem> items) {
            // Replaces the tabs instead of appending. The elements are copied into tabItems, so
            // later changes to the caller's list don't reach the layout.
            tabItems.clear();
            tabItems.addAll(items);
            return this;
        }

        /**
         * 单次有效
         * @return
         */
        @Override
        public NavigationBuilder build() {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            params.weight = 1;
            params.width = ScreenUtils.getScreenWidth() / tabItems.size() > 0 ? tabItems.size() : 1;
            params.gravity = Gravity.CENTER;
            // Removes any previously added tab views before adding the current list again.
            BottomNavigationLayout.this.removeAllViews();
            // Every tab is added with the same LayoutParams instance.
            for (TabItem tabItem : tabItems) {
                tabItem.setLayoutParams(params);
                BottomNavigationLayout.this.addView(tabItem, params);
                // At click time the handler finds the clicked view's index by identity in
                // tabItems. It selects that tab, deselects every other one, and reports the tag
                // stored on the clicked view.
                tabItem.setOnClickListener(view -> {
                    for (int i = 0; i < tabItems.size(); i++) {
                        TabItem item = tabItems.get(i);
                        if (tabItems.get(i) == view) {
                            item.setTabItemSelected(true);
                            if (tabClickListener != null) {
                                tabClickListener.onTabClick(i, view);
                            }
                            if (tabSelectListener != null) {
                                tabSelectListener.onTabSelect(i, view.getTag());
                            }
                        } else {
                            item.setTabItemSelected(false);
                        }
                    }
                });
            }
            // Applies the initial selection and fires the select listener once, so the listener
            // must be set before build() to see this first event.
            dispatchCurrentSelection();
            return this;
        }

        @Override
        public NavigationBuilder setOnTabSelectListener(OnTabSelectListener listener) {
            tabSelectListener = listener;
            return this;
        }

        @Override
        public NavigationBuilder setCurrentIndex(int index) {
            // An index at or above the tab count is ignored and the previous value is kept.
            if (index < tabItems.size()) {
                currentIndex = index;
            }
            return this;
        }
    }

}
