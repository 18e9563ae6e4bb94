/*
 * Keeps an in-memory list of log lines and shows them in a ListView through an internal adapter,
 * putting a time stamp before each line in the format chosen by the prefix type. attachList must
 * run before append, because the work that append posts uses the list view. On the main thread,
 * each append stores the line, refreshes the adapter and scrolls the list to the newest row.
 */
package com.calbenor.android.ui.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class PrefixedLogList {

    private ListView listView;
    private boolean styled;
    /**
     * Chooses the prefix in append: 1 gives a time string, 2 (the default) a date-time string, and
     * any other value no prefix.
     */
    private int prefixType = 2;
    private List<String> items = new ArrayList<>();
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(final int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // A recycled row is reused only if it is a TextView; otherwise a new one is created
            // with the list view's context.
            TextView textView = convertView instanceof TextView ? (TextView) convertView : null;
            if (textView == null) {
                textView = new TextView(listView.getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            textView.setText(items.get(position));
            if (styled) {
                textView.setTextSize(ScreenUtils.dpToPx(6f));
                int color = AppContext.getAppContext().getResources().getColor(R.color.white);
                textView.setTextColor(items.get(position).contains("http://") ?
                        AppContext.getAppContext().getResources().getColor(R.color.app_blue) : color);
            }
            return textView;
        }
    };

    /**
     * Returns the backing list itself, which the adapter reads directly.
     */
    public List<String> getItems() {
        return items;
    }

    public PrefixedLogList attachList(ListView listView) {
        this.listView = listView;
        this.listView.setAdapter(adapter);
        return this;
    }

    public PrefixedLogList setPrefixType(final int prefixType) {
        this.prefixType = prefixType;
        return this;
    }

    public PrefixedLogList setStyled(final boolean styled) {
        this.styled = styled;
        return this;
    }

    public PrefixedLogList append(final String text) {
        // The prefix is computed on the caller's thread when append is called, not when the line
        // is shown. With no prefix the stored line starts with a single space.
        final String prefix;
        switch (prefixType) {
            case 1:
                prefix = TimeUtils.currentTimeString();
                break;

            case 2:
                prefix = TimeUtils.currentDateTimeString();
                break;

            default:
                prefix = "";
        }
        AppContext.postToMain(() -> {
            items.add(prefix + " " + text);
            adapter.notifyDataSetChanged();
            listView.setSelection(items.size() - 1);
        });
        return this;
    }

    public interface TextListener {
        void onText(String text);
    }
}
