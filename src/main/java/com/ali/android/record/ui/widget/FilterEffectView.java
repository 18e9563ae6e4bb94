/*
 * A pressable filter item that takes its name, background and Lottie icon from XML attributes and
 * drives an EffectEditView while it is held. Touches are watched but not consumed. A press held
 * for 300 ms starts an effect edit at the bound position and notifies the listener; lifting or
 * cancelling finishes the edit. Until bindEffect supplies an EffectEditView, the edit start is
 * skipped. bindEffect also resizes the item so four and a half items fit across the screen.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.ui.widget.frameedit.EffectEditView;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.ImageLottieView;

public class FilterEffectView extends LinearLayout implements View.OnTouchListener {

    private RelativeLayout itemBackground;
    private TextView nameView;
    private ImageLottieView lottieView;

    private EffectEditView effectEditView;
    private int position;

    private SelectEffectListener selectListener;

    public FilterEffectView(Context context) {
        this(context, null);
    }

    public FilterEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        applyAttributes(attrs);
    }

    /**
     * A value of -1 marks an attribute that was not set. The array is recycled before the values
     * are applied, since they have already been copied out.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FilterEffectView);
            int itemBgResId = array.getResourceId(R.styleable.FilterEffectView_filter_background, -1);
            int lottieResId = array.getResourceId(R.styleable.FilterEffectView_filter_icon, -1);
            int nameResId = array.getResourceId(R.styleable.FilterEffectView_filter_name, -1);
            String lottieFile = array.getString(R.styleable.FilterEffectView_filter_lottie_json);
            array.recycle();
            if (itemBgResId != -1) {
                itemBackground.setBackgroundResource(itemBgResId);
            }
            if (nameResId != -1) {
                nameView.setText(nameResId);
            }
            // The icon animation plays only when a JSON file name was given, and the icon resource
            // is passed along with it.
            playLottie(lottieFile, lottieResId);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.effect_item_layout, this, true);
        itemBackground = findViewById(R.id.effect_item_bg);
        nameView = findViewById(R.id.effect_name);
        lottieView = findViewById(R.id.effect_lottie_view);
        setOrientation(VERTICAL);
        setClickable(true);
        setOnTouchListener(this);
    }

    public void bindEffect(EffectEditView effectView, int index) {
        this.effectEditView = effectView;
        this.position = index;
        adjustWidth();
    }

    public void setSelectEffectListener(SelectEffectListener listener) {
        this.selectListener = listener;
    }

    private void playLottie(String lottieName, int lottieResId) {
        if (!CollectionUtils.isEmpty(lottieName)) {
            lottieView.setLottieSource(lottieName, lottieResId);
            // Plays three times instead of looping.
            lottieView.playTimes(3);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start is delayed so that only a press held for 300 ms counts. A shorter tap
                // removes the runnable on ACTION_UP before it runs.
                AppContext.postToMainDelayed(pressRunnable, 300L);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release is reported on every up or cancel, even when the delayed start never
                // ran. So finishEffectEdit and onPressEnd can be called without a matching start.
                AppContext.removeFromMain(pressRunnable);
                onItemReleased();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // receives it.
        return false;
    }

    private Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            if (effectEditView != null) {
                ViewUtils.performHaptic(effectEditView);
                // The edit is stamped with the current wall-clock time and this item's bound
                // position.
                effectEditView.startEffectEdit(System.currentTimeMillis(), position);
                if (selectListener != null) {
                    selectListener.onPressStart();
                }
            }
        }
    };

    private void onItemReleased() {
        if (effectEditView != null) {
            effectEditView.finishEffectEdit();
        }
        if (selectListener != null) {
            selectListener.onPressEnd();
        }
    }

    /**
     * 保证列表完整显示(显示4.5个，第四个完整显示，第五个显示一半)
     */
    private void adjustWidth() {
        // Example: a 1080 px screen at density 3 has a 216 px margin, so each item is (1080 - 216)
        // / 4.5 = 192 px wide. The view must already have layout params, for instance from being
        // in a parent, before bindEffect calls this.
        int marginWidth = ScreenUtils.dpToPx(72.0F);
        int screenWidth = ScreenUtils.getScreenWidth();
        int itemWidth = (int) ((screenWidth - marginWidth) / 4.5);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = itemWidth;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }

    public interface SelectEffectListener {
        void onPressStart();

        void onPressEnd();
    }
}
