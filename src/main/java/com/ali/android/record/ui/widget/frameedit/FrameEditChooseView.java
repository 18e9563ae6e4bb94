/*
 * Keeps a list of highlighted spans, each keyed by a timestamp and given as start and end x
 * positions in pixels, and paints each as a translucent full-height rectangle. addOrUpdate and
 * removeByTime edit the list by timestamp and redraw; FrameEditChooseInfo carries one span and is
 * built through its builder.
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

public class FrameEditChooseView extends View {

    /**
     * Drawing follows insertion order, so later spans paint over earlier ones where they overlap.
     */
    private List<FrameEditChooseInfo> infos = new ArrayList<>();

    public FrameEditChooseView(Context context) {
        this(context, null);
    }

    public FrameEditChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameEditChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Matches on timestamp: the first entry with the same stamp takes the new start and end in
     * place and the passed object is not stored; otherwise it is appended. So each stamp appears
     * once as long as all entries come through here.
     */
    public void addOrUpdate(FrameEditChooseInfo choose) {
        boolean isFind = false;
        for (FrameEditChooseInfo info : infos) {
            if (info.getTimeStamp() == choose.getTimeStamp()) {
                isFind = true;
                info.setStart(choose.getStart());
                info.setEnd(choose.getEnd());
                break;
            }
        }
        if (!isFind) {
            infos.add(choose);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!CollectionUtils.isEmpty(infos)) {
            for (FrameEditChooseInfo info : infos) {
                // start and end are pixel x positions within this view, not times; every span runs
                // the full view height.
                Rect rect = new Rect(info.getStart(), 0, info.getEnd(), getHeight());

                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#80ff9511"));

                canvas.drawRect(rect, paint);
            }
        }
    }

    /**
     * An unknown stamp removes nothing but still triggers a redraw.
     */
    public void removeByTime(long timeStamp) {
        FrameEditChooseInfo removeInfo = null;
        for (FrameEditChooseInfo info : infos) {
            if (info.getTimeStamp() == timeStamp) {
                removeInfo = info;
                break;
            }
        }
        if (removeInfo != null) {
            infos.remove(removeInfo);
        }
        invalidate();
    }

    public static class FrameEditChooseInfo {

        long timeStamp;
        int start;
        int end;

        public void setStart(int start) {
            this.start = start;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        /**
         * Names the constructor parameters for java.beans tools; the constructor is
         * package-private, so outside code goes through builder.
         */
        @ConstructorProperties({"timeStamp", "start", "end"})
        FrameEditChooseInfo(long timeStamp, int start, int end) {
            this.timeStamp = timeStamp;
            this.start = start;
            this.end = end;
        }

        public static FrameEditChooseInfoBuilder builder() {
            return new FrameEditChooseInfoBuilder();
        }

        public long getTimeStamp() {
            return this.timeStamp;
        }

        public int getStart() {
            return this.start;
        }

        public int getEnd() {
            return this.end;
        }

        /**
         * Fields left unset build as 0; the setters may be called in any order before build.
         */
        public static class FrameEditChooseInfoBuilder {
            private long timeStamp;
            private int start;
            private int end;

            FrameEditChooseInfoBuilder() {
            }

            public FrameEditChooseInfoBuilder start(int start) {
                this.start = start;
                return this;
            }

            public FrameEditChooseInfoBuilder timeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
                return this;
            }

            public FrameEditChooseInfo build() {
                return new FrameEditChooseInfo(timeStamp, start, end);
            }

            public FrameEditChooseInfoBuilder end(int end) {
                this.end = end;
                return this;
            }

            @Override
            public String toString() {
                return "FrameEditChooseView.FrameEditChooseInfo.FrameEditChooseInfoBuilder(timeStamp=" + this.timeStamp + ", start=" + this.start + ", end=" + this.end + ")";
            }
        }
    }
}
