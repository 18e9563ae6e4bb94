/*
 * Debug screen with one seek bar that sets the speed value of SpeedWaterfallLayoutManager and
 * labels the current setting. The value is read and written through static methods on that class
 * rather than on an instance. The view is inflated and wired only on the first onCreateView.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.calbenor.android.R;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.SpeedWaterfallLayoutManager;
import com.calbenor.base.util.ViewUtils;

public class ScrollSpeedTestFragment extends Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_scroll_speed, container, false);
            setupSeekBar();
        }
        return rootView;
    }

    private void setupSeekBar() {
        getActivity().setTitle("Test list scroll speed");
        SeekBar seekBar = rootView.findViewById(R.id.list_scroll_speed);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ViewUtils.setTextById(rootView, R.id.tv_list_scroll_speed, String.format("List scroll speed:%s", progress));
                // Progress is scaled by 1/100, so 150 gives a speed of 1.5 and 100 gives 1.0.
                SpeedWaterfallLayoutManager.setSpeed(progress * 1.0f / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // This is set after the listener is attached, so a change from the bar's starting progress
        // also refreshes the label. The int cast truncates, so a speed of 0.555 shows as 55.
        seekBar.setProgress((int) (SpeedWaterfallLayoutManager.getSpeed() * 100));
    }
}
