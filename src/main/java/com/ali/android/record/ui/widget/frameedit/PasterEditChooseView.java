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

/**
 * Draws each paster's interval as a bar of one fixed color, using x pixels of this view.
 */
public class PasterEditChooseView extends View {
    private List<PasterInfo2> pasterInfos = new ArrayList<>();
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

    /**
     * The timestamp acts as the key. A paster already holding it only gets new bounds and no entry
     * is added, so adding through here keeps one entry per timestamp.
     */
    public void addPaster(PasterInfo2 pasterInfo) {
        for (PasterInfo2 info : pasterInfos) {
            if (info.getTimeStamp() == pasterInfo.getTimeStamp()) {
                info.setStart(pasterInfo.getStart());
                info.setEnd(pasterInfo.getEnd());
                invalidate();
                return;
            }
        }
        this.pasterInfos.add(pasterInfo);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!CollectionUtils.isEmpty(pasterInfos)) {
            for (PasterInfo2 pasterInfo2 : pasterInfos) {
                Rect rect2 = new Rect(pasterInfo2.getStart(), 0, pasterInfo2.getEnd(), getHeight());
                paint.setColor(Color.parseColor("#80ff9511"));
                canvas.drawRect(rect2, paint);
            }
        }
    }

    /**
     * Only the first match is removed, after the loop ends, so the list is never changed during
     * iteration. An unknown timestamp just redraws.
     */
    public void removePaster(long timeStamp) {
        PasterInfo2 tmp = null;
        for (PasterInfo2 info : pasterInfos) {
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
     * One paster's interval in x pixels of PasterEditChooseView. Equal timestamps mean the same
     * paster.
     */
    public static class PasterInfo2 {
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
        PasterInfo2(long timeStamp, int start, int end) {
            this.timeStamp = timeStamp;
            this.start = start;
            this.end = end;
        }

        public static PasterInfo2Builder builder() {
            return new PasterInfo2Builder();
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

        public static class PasterInfo2Builder {
            private long timeStamp;
            private int start;
            private int end;

            PasterInfo2Builder() {}

            public PasterInfo2Builder start(int start) {
                this.start = start;
                return this;
            }

            public PasterInfo2Builder timeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
                return this;
            }

            /**
             * Fields that were never set stay 0, so an interval missing start or end begins or
             * ends at x = 0.
             */
            public PasterInfo2 build() {
                return new PasterInfo2(timeStamp, start, end);
            }

            public PasterInfo2Builder end(int end) {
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
