// Stand-in for the Android-PickerView time picker (vendored, no version served): a panel at the bottom of the screen with one wheel per chosen date/time field; Confirm hands the chosen date to the callback.
package com.calbenor.base.widget.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private String[] labels = new String[0];
        private boolean centerLabel = true;
        private int contentSize = 18;
        private Calendar date;
        private String title = "";
        private Calendar start;
        private Calendar end;
        private int backgroundColor = 0x60000000;
        private ViewGroup decorView;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int titleBgColor = 0xFFF5F5F5;
        private int bgColor = Color.WHITE;
        private boolean outsideCancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        // Which wheels show: year, month, day, hours, minutes, seconds.
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String... labels) {
            this.labels = labels;
            return this;
        }

        // true: each label once beside its wheel; false: after every value.
        public Builder setCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        // Wheel placement offset of the original; the wheels here are laid out evenly.
        public Builder setOffset(int offset) {
            return this;
        }

        public Builder setContentSize(int sp) {
            this.contentSize = sp;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setRangeDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        // Colour of the shade behind the panel.
        public Builder setBackgroundId(int color) {
            this.backgroundColor = color;
            return this;
        }

        // Where the picker is shown; null: the activity's content.
        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            this.titleBgColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            this.bgColor = color;
            return this;
        }

        // Line spacing of the original's wheels; the platform wheels keep their own.
        public Builder setLineSpacing(float multiplier) {
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outsideCancelable = cancelable;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder b;
    private final ViewGroup parent;
    private final FrameLayout root;
    private final Calendar current = Calendar.getInstance();
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    private TimePickerView(Builder builder) {
        b = builder;
        Context context = builder.context;
        parent = builder.decorView != null ? builder.decorView
                : (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (builder.start != null) {
            start.setTimeInMillis(builder.start.getTimeInMillis());
        } else {
            start.set(1900, 0, 1, 0, 0, 0);
        }
        if (builder.end != null) {
            end.setTimeInMillis(builder.end.getTimeInMillis());
        } else {
            end.set(2100, 11, 31, 23, 59, 59);
        }
        if (builder.date != null) {
            current.setTimeInMillis(builder.date.getTimeInMillis());
        }
        float density = context.getResources().getDisplayMetrics().density;

        root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundColor);
        root.setClickable(true);
        root.setOnClickListener(v -> {
            if (b.outsideCancelable) {
                dismiss();
            }
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(builder.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * density);
        TextView cancel = button(context, android.R.string.cancel, builder.cancelColor, pad);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        TextView submit = button(context, android.R.string.ok, builder.submitColor, pad);
        submit.setOnClickListener(v -> {
            dismiss();
            if (b.listener != null) {
                b.listener.onTimeSelect(current.getTime(), v);
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(builder.bgColor);
        row.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= builder.type.length || !builder.type[i]) {
                continue;
            }
            String label = i < builder.labels.length && builder.labels[i] != null ? builder.labels[i] : "";
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setWrapSelectorWheel(false);
            // Below API 29 the text size is never applied, since NumberPicker has no setTextSize
            // there, unlike Android-PickerView, whose wheels take the content size on every
            // version.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(builder.contentSize * context.getResources().getDisplayMetrics().scaledDensity);
            }
            final int field = FIELDS[i];
            wheel.setFormatter(value -> format(field, value) + (b.centerLabel ? "" : label));
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                setField(field, newVal);
                refresh();
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (builder.centerLabel && !label.isEmpty()) {
                TextView labelView = new TextView(context);
                labelView.setText(label);
                labelView.setTextColor(Color.BLACK);
                row.addView(labelView);
            }
        }
        panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
        refresh();
    }

    private static TextView button(Context context, int text, int color, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private static String format(int field, int value) {
        if (field == Calendar.YEAR) {
            return String.valueOf(value);
        }
        return String.format(Locale.US, "%02d", field == Calendar.MONTH ? value + 1 : value);
    }

    // Sets one field, keeping the day inside the month it lands in.
    private void setField(int field, int value) {
        if (field == Calendar.DAY_OF_MONTH) {
            current.set(field, value);
            return;
        }
        int day = current.get(Calendar.DAY_OF_MONTH);
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.set(field, value);
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    // Each field runs over its whole range, or from/to the range's value while every larger field equals the range's end.
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = atStart ? start.get(field) : current.getActualMinimum(field);
            int max = atEnd ? end.get(field) : current.getActualMaximum(field);
            int value = Math.max(min, Math.min(max, current.get(field)));
            if (value != current.get(field)) {
                setField(field, value);
            }
            NumberPicker wheel = wheels[i];
            if (wheel != null) {
                wheel.setMinValue(Math.min(min, wheel.getMaxValue()));
                wheel.setMaxValue(max);
                wheel.setMinValue(min);
                wheel.setValue(value);
            }
            atStart &= value == start.get(field);
            atEnd &= value == end.get(field);
        }
    }

    /**
     * Adds the panel at once, without the slide-in animation that Android-PickerView plays.
     */
    public void show() {
        if (root.getParent() == null && parent != null) {
            parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Private here and removed without animation, unlike Android-PickerView, where dismiss is
     * public and slides the panel out.
     */
    private void dismiss() {
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
