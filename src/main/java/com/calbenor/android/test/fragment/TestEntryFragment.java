/*
 * Test launcher with three input bars that open a user profile, a video detail page or a topic
 * page by id through NavigationUtils. Each bar is bound to its layout view once. On submit, an
 * empty input is replaced by the sample id shown in its hint, then a toast names the target and
 * navigation starts.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.widgets.InputBar;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;

public class TestEntryFragment extends Fragment {

    private InputBar uidEntry, vidEntry, hashTagEntry;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once, so the bars are created and bound only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_entry, container, false);
            initEntries();
        }
        return rootView;
    }

    private void initEntries() {
        initUidEntry();
        initVidEntry();
        initHashTagEntry();
    }

    private void initUidEntry() {
        uidEntry = new InputBar().bind(rootView.findViewById(R.id.input_uid))
                .setHint("input uid eg. 2000000938")
                .setButtonText("Launch")
                .setSubmitListener(input -> {
                    // Empty input falls back to the sample uid from the hint, so pressing Launch
                    // with no text still opens a profile; the fixed "test" string is passed as the
                    // third argument.
                    input = CollectionUtils.isEmpty(input) ? "2000000938" : input;
                    ToastUtils.showToast("launch uid " + input);
                    NavigationUtils.openUserInfoById(rootView.getContext(), input, "test");
                });
    }

    private void initVidEntry() {
        vidEntry = new InputBar().bind(rootView.findViewById(R.id.input_vid))
                .setHint("input vid eg. b00000000by8ll")
                .setButtonText("Play")
                .setSubmitListener(input -> {
                    // Same empty-input fallback, here to the sample video id from the hint.
                    input = CollectionUtils.isEmpty(input) ? "b00000000by8ll" : input;
                    ToastUtils.showToast("play vid " + input);
                    NavigationUtils.openVideoDetailById(rootView.getContext(), input);
                });
    }

    private void initHashTagEntry() {
        hashTagEntry = new InputBar().bind(rootView.findViewById(R.id.input_hash_tag))
                .setHint("input hash tag eg. I2Z1bg==")
                .setButtonText("Launch")
                .setSubmitListener(input -> {
                    // Falls back to the hint's sample tag, which is passed unchanged; the call
                    // also receives "test" and an empty string as its last two arguments.
                    input = CollectionUtils.isEmpty(input) ? "I2Z1bg==" : input;
                    ToastUtils.showToast("launch hash_tag " + input);
                    NavigationUtils.openTopicDetail(rootView.getContext(), input, "test", "");
                });
    }
}
