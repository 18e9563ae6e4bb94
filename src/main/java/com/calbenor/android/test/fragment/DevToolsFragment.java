/*
 * Reusable developer screen, configured by chained setters before it is shown: a title, a log
 * limit and labelled buttons. When the view is first created, each registered button up to three
 * is bound to a preset layout button and made visible. On click, its action receives a callback
 * that appends text to the on-screen PrefixedLogList. A copy button joins all logged items into
 * one string and puts it on the clipboard. Title and buttons must be set before onCreateView runs,
 * because initViews reads them only once.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.calbenor.android.R;
import com.calbenor.android.ui.widgets.PrefixedLogList;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DevToolsFragment extends Fragment {

    private String title;
    private List<ButtonEntry> buttons = new ArrayList<>();
    private View rootView;
    private PrefixedLogList logger = new PrefixedLogList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dev_common, container, false);
            initViews();
        }
        return rootView;
    }

    public DevToolsFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Forwards maxItems to logger.setPrefixType and returns this for chaining.
     */
    public DevToolsFragment setLogLimit(int maxItems) {
        logger.setPrefixType(maxItems);
        return this;
    }

    public interface ButtonAction {
        void onAction(PrefixedLogList.TextListener log);
    }

    /**
     * Pairs a label with its action; the list order decides which preset button an entry fills.
     */
    private static class ButtonEntry {
        String label;
        ButtonAction action;

        ButtonEntry(String label, ButtonAction action) {
            this.label = label;
            this.action = action;
        }
    }

    /**
     * A fourth or later entry is stored but never shown, because only three preset buttons exist.
     */
    public DevToolsFragment addButton(String title, ButtonAction action) {
        buttons.add(new ButtonEntry(title, action));
        return this;
    }

    private void initViews() {
        ViewUtils.setActivityTitle(getActivity(), this.title);
        logger.attachList((ListView) rootView.findViewById(R.id.lv_log));

        // only as many buttons as the layout provides are shown
        int[] buttonIds = new int[] {R.id.btn_dev_1, R.id.btn_dev_2, R.id.btn_dev_3};
        int presetLimit = Math.min(buttonIds.length, buttons.size());
        for (int i = 0; i < presetLimit; i++) {
            Button b = rootView.findViewById(buttonIds[i]);
            b.setText(buttons.get(i).label);
            // A per-iteration copy of i, so each listener calls its own entry's action.
            final int index = i;
            b.setOnClickListener(view ->
                    buttons.get(index).action.onAction(textList -> logger.append(textList))
            );
            b.setVisibility(View.VISIBLE);
        }

        ViewUtils.setOnClickById(rootView, R.id.btn_dev_copy, view -> {
            ViewUtils.showToast("Copy to clipboard");
            StringBuilder sb = new StringBuilder();
            // Items are concatenated with no separator between them.
            for (String item : logger.getItems()) {
                sb.append(item);
            }
            AndroidUtil.copyToClipboard(sb.toString());
        });
    }
}
