/*
 * Debug screen that reads and edits HttpPolicyManager settings: an enable switch, per-type delay
 * values, a concurrency choice, per-type pool limits, latency statistics and a pause flag. Each
 * control is first filled from the manager's current value and then wired so that user changes are
 * written straight back. The root view is inflated once and kept, so setup runs only on the first
 * onCreateView. A listener registered in the constructor rebuilds the pool seek bars whenever the
 * manager calls back with an open flag. onDestroyView removes that listener.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.net.policy.MGHttpType;
import com.calbenor.base.net.policy.HttpPolicyManager;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ViewUtils;

import java.util.Locale;

public class MGHttpTestFragment extends Fragment {
    protected View rootView;

    /**
     * Every control on this screen reads from and writes to this one manager.
     */
    private HttpPolicyManager httpManager = HttpPolicyManager.getInstance();

    public MGHttpTestFragment() {
        // When the flag reports closed, all recorded latencies are cleared before the seek bars
        // are rebuilt from the manager's limits.
        httpManager.setListener(isOpen -> {
            if (!isOpen) {
                httpManager.clearAllLatencies();
            }
            setupPoolSeekBars();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView means setupViews runs once per fragment instance, not once per view
        // creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mghttp, container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the callback stops the manager from touching this fragment's views after they
        // are detached.
        httpManager.setListener(null);
    }

    private void setupViews() {
        if (getActivity() != null) {
            getActivity().setTitle("MGHttp Test Setting");
        }
        setupControls();
    }

    private void setupControls() {
        CheckBox switchEnable = rootView.findViewById(R.id.debug_switch);

        // The listener is attached before setChecked. If the stored state differs from the
        // checkbox's current state, the toggle writes that same state back to the manager.
        switchEnable.setOnCheckedChangeListener((buttonView, isChecked) -> httpManager.setEnabled(isChecked));
        switchEnable.setChecked(httpManager.isEnabled());
        setupDelayInputs();
        setupNetConfig();
        bindOneStats();
        bindStats();
        bindCurStats();
        setupPoolSeekBars();
        setupAutoCancel();
        // Reset clears the latency records and refreshes all three statistic rows so the screen
        // shows the cleared values.
        Button btnReset = rootView.findViewById(R.id.reset);
        btnReset.setOnClickListener(v -> {
            httpManager.clearAllLatencies();
            bindOneStats();
            bindCurStats();
            bindStats();
        });
    }

    private void saveDelays() {
        EditText etImageDelay = rootView.findViewById(R.id.image_delay);
        EditText etLogDelay = rootView.findViewById(R.id.log_delay);
        EditText etCommonDelay = rootView.findViewById(R.id.common_delay);
        EditText etUploadDelay = rootView.findViewById(R.id.upload_delay);

        // Each field falls back to 0 when its text is not an integer; for example, "abc", "1.5" or
        // an empty field all save as 0.
        int imageDelay = 0;
        try {
            imageDelay = Integer.parseInt(etImageDelay.getText().toString());
        } catch (NumberFormatException e) {
            // ignore
        }
        int logDelay = 0;
        try {
            logDelay = Integer.parseInt(etLogDelay.getText().toString());
        } catch (NumberFormatException e) {
            // ignore
        }
        int commonDelay = 0;
        try {
            commonDelay = Integer.parseInt(etCommonDelay.getText().toString());
        } catch (NumberFormatException e) {
            // ignore
        }
        int uploadDelay = 0;
        try {
            uploadDelay = Integer.parseInt(etUploadDelay.getText().toString());
        } catch (NumberFormatException e) {
            // ignore
        }

        // The values are passed in image, log, common, upload order, matching the fields read
        // above.
        HttpPolicyManager.getInstance().setTypeLimits(imageDelay, logDelay, commonDelay, uploadDelay);
    }

    private void setupDelayInputs() {

        // One listener is shared by all four delay fields, so a Done action on any of them saves
        // all four at once. It returns true for every action, so the event is consumed whatever
        // key was pressed.
        TextView.OnEditorActionListener onDelaySetListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveDelays();
                ViewUtils.showToast("延迟设置成功");
                KeyboardUtils.hideKeyboardFromActivity(getActivity());
            }
            return true;
        };

        ((EditText) rootView.findViewById(R.id.image_delay)).setOnEditorActionListener(onDelaySetListener);
        ((EditText) rootView.findViewById(R.id.image_delay)).setText(String.valueOf(httpManager.limitFor(MGHttpType.IMAGE)), TextView.BufferType.NORMAL);
        ((EditText) rootView.findViewById(R.id.log_delay)).setOnEditorActionListener(onDelaySetListener);
        ((EditText) rootView.findViewById(R.id.log_delay)).setText(String.valueOf(httpManager.limitFor(MGHttpType.LOG)), TextView.BufferType.NORMAL);
        ((EditText) rootView.findViewById(R.id.common_delay)).setOnEditorActionListener(onDelaySetListener);
        ((EditText) rootView.findViewById(R.id.common_delay)).setText(String.valueOf(httpManager.limitFor(MGHttpType.COMMON)), TextView.BufferType.NORMAL);
        ((EditText) rootView.findViewById(R.id.upload_delay)).setOnEditorActionListener(onDelaySetListener);
        ((EditText) rootView.findViewById(R.id.upload_delay)).setText(String.valueOf(httpManager.limitFor(MGHttpType.UPLOAD)), TextView.BufferType.NORMAL);

        // This pushes the four displayed values into the manager once at setup, before the user
        // edits anything.
        saveDelays();
    }

    /**
     * Maps a stored concurrency value to a radio button: 2 to low, 3 to weak, and anything else to
     * good.
     */
    private int typeToRadioId(int type) {
        switch (type) {
            case 2:
                return R.id.low;
            case 3:
                return R.id.weak;
            default:
                return R.id.good;
        }
    }

    /**
     * This is the inverse of typeToRadioId, except that every button other than low and weak
     * yields 1.
     */
    private int radioIdToType(int radioId) {
        switch (radioId) {
            case R.id.low:
                return 2;
            case R.id.weak:
                return 3;
            default:
                return 1;
        }
    }

    private void setupNetConfig() {
        RadioGroup rg = rootView.findViewById(R.id.netconfig);
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            httpManager.setConcurrency(radioIdToType(checkedId));
        });
        // check() fires the group listener only when the selection actually changes, so the
        // explicit call after it makes sure the manager is set even when no callback fires. For
        // example, a stored 5 selects good and is written back as 1.
        rg.check(typeToRadioId(httpManager.getConcurrency()));
        httpManager.setConcurrency(radioIdToType(rg.getCheckedRadioButtonId()));
    }

    private void bindOneStats() {
        // The three statistic rows differ only in the argument passed to the manager: 3 here, 2 in
        // bindStats and 1 in bindCurStats.
        TextView t = rootView.findViewById(R.id.one_max);
        t.setText(String.format("max:%sms", httpManager.maxLatency(3)));
        t = rootView.findViewById(R.id.one_avg);
        t.setText(String.format("avg:%sms", httpManager.averageLatency(3)));
        t = rootView.findViewById(R.id.one_min);
        t.setText(String.format("min:%sms", httpManager.minLatency(3)));
    }

    private void bindCurStats() {
        TextView t = rootView.findViewById(R.id.cur_max);
        t.setText(String.format("max:%sms", httpManager.maxLatency(1)));
        t = rootView.findViewById(R.id.cur_avg);
        t.setText(String.format("avg:%sms", httpManager.averageLatency(1)));
        t = rootView.findViewById(R.id.cur_min);
        t.setText(String.format("min:%sms", httpManager.minLatency(1)));
    }

    private void bindStats() {
        TextView t = rootView.findViewById(R.id.max);
        t.setText(String.format("max:%sms", httpManager.maxLatency(2)));
        t = rootView.findViewById(R.id.avg);
        t.setText(String.format("avg:%sms", httpManager.averageLatency(2)));
        t = rootView.findViewById(R.id.min);
        t.setText(String.format("min:%sms", httpManager.minLatency(2)));
    }

    private void setupPoolSeekBars() {
        final SeekBar imageBar = rootView.findViewById(R.id.image_pool);
        final SeekBar commonBar = rootView.findViewById(R.id.common_pool);
        final TextView imageHint = rootView.findViewById(R.id.image_pool_hint);
        final TextView commonHint = rootView.findViewById(R.id.common_pool_hint);
        // One listener serves both bars and tells them apart by view id. The hints follow the
        // thumb live, but the manager is updated only when the thumb is released.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.image_pool:
                        imageHint.setText(String.format(Locale.CHINA, "图片：%d", progress));
                        break;
                    case R.id.common_pool:
                        commonHint.setText(String.format(Locale.CHINA, "通用：%d", progress));
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                switch (seekBar.getId()) {
                    case R.id.image_pool:
                        // The bar's progress is passed together with a fixed second value of 5.
                        httpManager.setLimitsFor(MGHttpType.IMAGE, seekBar.getProgress(), 5);
                        break;
                    case R.id.common_pool:
                        httpManager.setLimitsFor(MGHttpType.COMMON, seekBar.getProgress(), 5);
                        break;
                }
            }
        };
        // Progress is set before this listener is attached, which is why the hint texts are
        // written by hand just below.
        imageBar.setProgress(httpManager.getLimit(MGHttpType.IMAGE));
        commonBar.setProgress(httpManager.getLimit(MGHttpType.COMMON));
        imageBar.setOnSeekBarChangeListener(listener);
        commonBar.setOnSeekBarChangeListener(listener);
        imageHint.setText(String.format(Locale.CHINA, "图片：%d", imageBar.getProgress()));
        commonHint.setText(String.format(Locale.CHINA, "通用：%d", commonBar.getProgress()));
    }

    private void setupAutoCancel() {
        final CheckBox cb = rootView.findViewById(R.id.auto_cancel);
        // The checked state mirrors isPaused, and attaching the listener only afterwards keeps
        // this initial setChecked from writing back.
        cb.setChecked(httpManager.isPaused());
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> httpManager.setPaused(isChecked));
    }
}
