/*
 * Draws half-transparent orange bars for sticker intervals, each keyed by timestamp, using start
 * and end as x pixels across the full view height. addPaster updates the interval with a matching
 * timestamp or appends a new one, and removePaster deletes the first match. Both methods redraw.
 * PasterInterval is the value type, built through its nested builder.
 */
package com.ali.android.record.ui.widget.frameedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.base.util.CollectionUtils;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

public class PasterEditChooseView extends View {
    private List<PasterInterval> pasterInfos = new ArrayList<>();
    private Paint paint = new Paint();


    public PasterEditChooseView(Context context) {
        this(context, null);
    }

    public PasterEditChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasterEditChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPaster(PasterInterval pasterInfo) {
        // The timestamp identifies an interval, so adding through this method keeps at most one
        // entry per timestamp, as long as timestamps are not changed after adding.
        for (PasterInterval info : pasterInfos) {
            if (info.getTimeStamp() == pasterInfo.getTimeStamp()) {
                info.setStart(pasterInfo.getStart());
                info.setEnd(pasterInfo.getEnd());
                invalidate();
                return;
            }
        }
        // The caller's object is stored by reference, so later changes to it show up on the next
        // draw.
        this.pasterInfos.add(pasterInfo);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!CollectionUtils.isEmpty(pasterInfos)) {
            for (PasterInterval interval : pasterInfos) {
                Rect rect = new Rect(interval.getStart(), 0, interval.getEnd(), getHeight());
                // The colour is the same for every interval: an ARGB string with alpha 0x80.
                paint.setColor(Color.parseColor("#80ff9511"));
                canvas.drawRect(rect, paint);
            }
        }
    }

    /**
     * Removes only the first interval with this timestamp, and redraws even when none matched.
     */
    public void removePaster(long timeStamp) {
        PasterInterval tmp = null;
        for (PasterInterval info : pasterInfos) {
            if (info.getTimeStamp() == timeStamp) {
                tmp = info;
                break;
            }
        }

        if (tmp != null) {
            pasterInfos.remove(tmp);
        }

        invalidate();
    }

    /**
     * An interval is identified by its timestamp; start and end are x positions in the choose
     * view's pixels.
     */
    public static class PasterInterval {
        long timeStamp;
        int start;
        int end;

        public void setStart(int start) {
            this.start = start;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        @ConstructorProperties({"timeStamp", "start", "end"})
        PasterInterval(long timeStamp, int start, int end) {
            this.timeStamp = timeStamp;
            this.start = start;
            this.end = end;
        }

        public static PasterIntervalBuilder builder() {
            return new PasterIntervalBuilder();
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        /**
         * Fields left unset by the chained setters build as 0.
         */
        public static class PasterIntervalBuilder {
            private long timeStamp;
            private int start;
            private int end;

            PasterIntervalBuilder() {}

            public PasterIntervalBuilder start(int start) {
                this.start = start;
                return this;
            }

            public PasterIntervalBuilder timeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
                return this;
            }

            public PasterInterval build() {
                return new PasterInterval(timeStamp, start, end);
            }

            public PasterIntervalBuilder end(int end) {
                this.end = end;
                return this;
            }

            @Override
            public String toString() {
                return "PasterEditChooseView.FrameEditChooseInfo.FrameEditChooseInfoBuilder(timeStamp=" + timeStamp + ", start="
                        + start + ", end=" + end + ")";
            }
        }
    }
}
