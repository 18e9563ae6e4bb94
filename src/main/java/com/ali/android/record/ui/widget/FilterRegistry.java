/*
 * Keeps a fixed list of three filters, each pairing a name string resource with an icon drawable,
 * filled once when the class loads. findByName resolves each name resource through the app context
 * and returns the first filter whose text equals the given string, or null if none does.
 */
package com.ali.android.record.ui.widget;

import com.ali.android.R;
import com.calbenor.base.app.AppContext;

import java.util.ArrayList;
import java.util.List;

public class FilterRegistry {

    private static List<FilterItem> filters = new ArrayList<>();

    static {
        filters.add(new FilterItem(R.string.filter_original, R.drawable.ugc_icon_origin));
        filters.add(new FilterItem(R.string.filter_lolita, R.drawable.ugc_icon_lolita));
        filters.add(new FilterItem(R.string.filter_japan, R.drawable.ugc_icon_japan));
    }

    public static FilterItem findByName(String name) {
        if(filters != null && filters.size() > 0) {
            for(int i=0; i<filters.size(); i++) {
                FilterItem item = filters.get(i);
                // The comparison is against the localized string, so the lookup text must be in
                // the current locale; a null name throws here.
                if(name.equals(AppContext.getAppContext().getString(item.nameResId))) {
                    return filters.get(i);
                }
            }
        }
        return null;
    }


    public static class FilterItem {
        int nameResId;
        int iconResId;

        FilterItem(int name, int icon) {
            nameResId = name;
            iconResId = icon;
        }

        public int getIconResId() {
            return iconResId;
        }
    }
}
