/*
 * Draws one time-effect interval as a coloured bar and lets the user drag it sideways when its
 * type is Repeat or SlowMotion. onTouchEvent decides on ACTION_DOWN whether the touch hit the
 * interval. Drags move it by incremental deltas, keep its width and clamp it to the view, and
 * report the new start through TimeChooseCallback. onDraw uses the type's colour and centres a 16
 * dp handle drawable on the draggable types.
 */
package com.ali.android.record.ui.widget.frameedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;

import java.beans.ConstructorProperties;
import java.io.Serializable;

public class TimeEffectEditChooseView extends View {

    /**
     * The x of the last handled event; it is updated after each move, so every delta is measured
     * from the previous move.
     */
    private float downX = 0;
    private boolean dragging = false;
    private TimeEffectInfo effectInfo;
    private Paint paint = new Paint();
    private Drawable selectBar = getResources().getDrawable(R.drawable.effect_time_select_bar);
    private TimeChooseCallback callback;

    public TimeEffectEditChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public TimeEffectEditChooseView(Context context) {
        this(context, null);
    }

    public TimeEffectEditChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTimeChooseCallBack(TimeChooseCallback callBack) {
        this.callback = callBack;
    }

    /**
     * The object is kept by reference, so drags change the caller's start and end directly.
     */
    public void setEffectInfo(TimeEffectInfo effectInfo) {
        this.effectInfo = effectInfo;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (effectInfo != null) {
            Rect intervalRect = new Rect(effectInfo.getStart(), 0,
                    effectInfo.getEnd(), getHeight() + 10);
            // Original uses a colour with alpha 0, so its bar is drawn fully transparent.
            paint.setColor(Color.parseColor(effectInfo.getTimeEffectType().getColor()));
            canvas.drawRect(intervalRect, paint);
            if (effectInfo.getTimeEffectType() == TimeEffectType.Repeat
                    || effectInfo.getTimeEffectType() == TimeEffectType.SlowMotion) {
                // Centres the 16 dp handle on the interval; e.g. start 100, end 300 with a 32 px
                // handle gives left 100 + (200 - 32)/2 = 184 and right 216.
                int left = effectInfo.getStart()
                        + (effectInfo.getEnd() - effectInfo.getStart() - ScreenUtils.dpToPx(16.0F)) / 2;
                int top = (getHeight() - ScreenUtils.dpToPx(16.0F)) / 2;
                int right = left + ScreenUtils.dpToPx(16.0F);
                int bottom = top + ScreenUtils.dpToPx(16.0F);
                Rect rect = new Rect(left, top, right, bottom);
                selectBar.setBounds(rect);
                selectBar.draw(canvas);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                // Dragging only begins for an adjustable effect touched inside its bounds, but
                // onDragStart fires on every down.
                this.dragging = isAdjustable() && event.getX() >= effectInfo.getStart() && event.getX() <= effectInfo.getEnd();
                if (callback != null) {
                    callback.onDragStart();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (callback != null) {
                    // onDragEnd is reported on every up, whether or not a drag happened.
                    callback.onDragEnd(effectInfo.getStart());
                }
                this.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float deltaX = event.getX() - downX;
                    // Pins the interval to the right edge while keeping its width; e.g. view width
                    // 1000, interval 800–950 and deltaX 80 give 850–1000.
                    if(effectInfo.getEnd() + deltaX > getWidth()) {
                        effectInfo.setStart(getWidth() - (effectInfo.getEnd() - effectInfo.getStart()));
                        effectInfo.setEnd(getWidth());
                    } else if (effectInfo.getStart() + deltaX < 0) {
                        // End is set before start because it is computed from the old start; e.g.
                        // 20–170 dragged left by 50 becomes 0–150.
                        effectInfo.setEnd(effectInfo.getEnd() - effectInfo.getStart());
                        effectInfo.setStart(0);
                    } else {
                        effectInfo.setStart((int)(effectInfo.getStart() + deltaX));
                        effectInfo.setEnd((int)(deltaX + effectInfo.getEnd()));
                    }
                    downX = event.getX();
                    if (callback != null) {
                        callback.onDragMove(effectInfo.getStart());
                    }
                    invalidate();
                }
                break;
        }
        // Returning false on ACTION_DOWN means Android sends no further events of that gesture to
        // this view, so only touches inside a draggable interval get moves and up.
        return dragging;
    }

    private boolean isAdjustable() {
        return effectInfo != null && (effectInfo.getTimeEffectType() == TimeEffectType.Repeat || effectInfo.getTimeEffectType() == TimeEffectType.SlowMotion);
    }

    public enum TimeEffectType {
        /**
         * Each type carries an ARGB colour string that onDraw passes to Color.parseColor.
         */
        Original("#00000000"), BackInTime("#80FF9511"), Repeat("#B325E7C6"), SlowMotion("#B328ADFF");
        private String color;

        TimeEffectType(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    /**
     * Holds the effect type and the interval's start and end in this view's x pixels.
     */
    public static class TimeEffectInfo implements Serializable {
        private static final long serialVersionUID = -2970334962807752790L;
        TimeEffectType timeEffectType;
        int start;
        int end;

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public void setTimeEffectType(TimeEffectType timeEffectType) {
            this.timeEffectType = timeEffectType;
        }

        @ConstructorProperties({"timeEffectType", "start", "end"})
        TimeEffectInfo(TimeEffectType timeEffectType, int start, int end) {
            this.timeEffectType = timeEffectType;
            this.start = start;
            this.end = end;
        }

        public static TimeEffectInfoBuilder builder() {
            return new TimeEffectInfoBuilder();
        }

        public TimeEffectType getTimeEffectType() {
            return timeEffectType;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        /**
         * Only the type can be set here; start and end build as 0.
         */
        public static class TimeEffectInfoBuilder {
            private TimeEffectType timeEffectType;
            private int start;
            private int end;

            TimeEffectInfoBuilder() {}

            public TimeEffectInfoBuilder timeEffectType(TimeEffectType timeEffectType) {
                this.timeEffectType = timeEffectType;
                return this;
            }

            public TimeEffectInfo build() {
                return new TimeEffectInfo(timeEffectType, start, end);
            }

            @Override
            public String toString() {
                return "TimeEffectEditChooseView.TimeEffectInfo.TimeEffectInfoBuilder(timeEffectType=" + timeEffectType + ", start="
                        + start + ", end=" + end + ")";
            }
        }
    }

    public interface TimeChooseCallback {
        void onDragMove(int start);
        void onDragStart();
        void onDragEnd(int start);
    }
}
