/*
 * A custom view draws lyrics through its own LrcRenderer and scrolls the highlighted line into
 * place as playback time is pushed in. setData hands the list to the renderer, and onSizeChanged
 * supplies the paints and size. updateCurrentTime writes the shared static time, asks the renderer
 * for the current line and starts a one-second Scroller animation. computeScroll then applies that
 * animation frame by frame.
 */
package com.calbenor.base.widget.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词显示控件
 *
 */
public class LrcView extends View {
    private List<LrcBean> lrcBeans = new ArrayList<>();

    private LrcRenderer lrcRenderer;
    /**
     * Static, so every LrcView and renderer reads the same playback time in ms.
     */
    public static volatile long currentTime = 0L;


    public LrcView(Context context) {
        super(context);
        initPaints();
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private Paint normalPaint;
    private Paint highlightPaint;
    private int viewWidth;
    private int viewHeight;
    int lineHeight;

    private void initPaints() {
        normalPaint = new Paint();
        normalPaint.setStrokeWidth(3);
        normalPaint.setTextSize(ScreenUtils.dpToPx(16));
        normalPaint.setColor(Color.WHITE);
        normalPaint.setShadowLayer(ScreenUtils.dpToPx(2), 0, 0, Color.parseColor("#80000000"));
        normalPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setTextSize(ScreenUtils.dpToPx(16));
        highlightPaint.setStrokeWidth(3);
        highlightPaint.setColor(Color.parseColor("#FFD728"));
        highlightPaint.setShadowLayer(ScreenUtils.dpToPx(2), 0, 0, Color.parseColor("#cc000000"));
        highlightPaint.setAntiAlias(true);

        lineHeight = ScreenUtils.dpToPx(24);
        // A separate renderer per view, not the getInstance() one.
        lrcRenderer = new LrcRenderer();
        scroller = new Scroller(getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the sizes that onMeasure stored. Lyrics set before this first call are stored but
        // not laid out until setData runs again.
        lrcRenderer.configure(normalPaint, highlightPaint, viewWidth, viewHeight, lineHeight);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, so the view takes all the
        // space offered.
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        centerY = viewHeight / 2;
    }

    int centerY;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != lrcRenderer) {
            lrcRenderer.draw(canvas);
        }
    }


    private Scroller scroller;
    private int currentLine = -1;

    public void updateCurrentTime(long t) {
        currentTime = t;
        Logger.debug("LrcView", "currentTime:" + t);
        if (null != scroller && null != lrcRenderer) {
            int line = lrcRenderer.findCurrentIndex();//-1-没找到歌词
            // Scrolls only when the line changes, so repeated updates within one line cause no
            // redraw.
            if (line != -1 && currentLine != line) {
                int scrollY = getScrollY();
                smoothScrollTo((lineHeight * line) - scrollY + ScreenUtils.dpToPx(4), scrollY);
                currentLine = line;
                invalidate();
            }
        }
    }

    public void resetCurrentTime() {
        // Only sets the time; nothing scrolls or redraws until the next update.
        currentTime = 0;
    }

    private void smoothScrollTo(int destX, int destY) {
        // Starts from the current scroll Y and moves by destX over 1000 ms; computeScroll applies
        // only the Y value.
        scroller.startScroll(getScrollX(), destY, getScrollX(), destX, 1000);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (null != scroller && scroller.computeScrollOffset()) {
            int oldY = getScrollY();
            int y = scroller.getCurrY();
            if (oldY != y) {
                scrollTo(getScrollX(), y);
            }
            invalidate();
        }
        super.computeScroll();
    }

    public void setData(List<LrcBean> datas) {
        if (lrcBeans == null) {
            lrcBeans = datas;
        } else {
            // The view keeps its own copy of the references, while the renderer receives the
            // caller's list and writes positions and end times into its beans.
            lrcBeans.clear();
            lrcBeans.addAll(datas);
        }
        if (null != lrcRenderer) {
            lrcRenderer.setLyrics(datas);
        }
        invalidate();
    }

}
