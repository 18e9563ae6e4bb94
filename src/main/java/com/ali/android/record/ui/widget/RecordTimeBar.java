/*
 * Custom Android view that draws a recording progress bar. The bar sits along the top padding edge
 * and the time label along the bottom edge. Construction reads styled attributes into the time,
 * size and color fields and builds one Paint per element. Each onDraw then paints the background,
 * the recorded span, the pause dividers, and finally the label and markers, all scaled by the
 * content width divided by maxTime. Time comes either from the setters or from refreshTask, which
 * polls a TimeSource and reschedules itself until maxTime. Pause points live in gapList;
 * getGapList and setGapList convert them to and from a list that ends with the current time.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ali.android.R;
import com.garbeto.media.util.HandlerDispatcher;

import java.util.LinkedList;
import java.util.List;

public class RecordTimeBar extends View {

    // paints
    private Paint backgroundPaint;
    private Paint recordedPaint;
    private Paint lastClipPaint;
    private Paint gapPaint;
    private Paint minFlagPaint;
    private Paint currentPaint;
    private Paint textPaint;
    private Paint textBackgroundPaint;
    private Paint invalidPaint;

    // values for drawing
    private boolean resetPending = true;
    private boolean drawText = true;
    private boolean finished = false; // 只有录制的时间达到录制的最大时间时，设置为true
    private RectF backgroundRect = new RectF();
    private RectF recordedRect = new RectF();
    private RectF lastClipRect = new RectF();
    private RectF gapRect = new RectF();
    private RectF minFlagRect = new RectF();
    private RectF currentRect = new RectF();
    private RectF textRect = new RectF();
    private boolean showLastClip = false;

    private boolean drawMinFlag = true;
    private boolean drawGap = true;
    // 每次暂停后的总时长，记录暂停次数
    private LinkedList<Long> gapList = new LinkedList<>();

    /**
     * Times are in milliseconds, as formatCurrentTime shows by dividing by 1000 and 100. The
     * attribute defaults are a 3 s minimum, a 15 s maximum and a 32 ms refresh.
     */
    private long minTime;
    private long maxTime;
    private long currentTime;
    private long refreshTime;

    private float progressHeight;
    private float backgroundHeight;

    private float currentWidth;
    private float gapWidth;
    private float minFlagWidth;

    private int backgroundColor;
    private int recordedColor;
    private int lastClipColor;
    private int gapColor;
    private int currentColor;
    private int minFlagColor;
    private int textColor;
    private int textBackgroundColor;

    private float textSize;
    private float textMargin;
    private float textPaddingX;
    private float textPaddingY;

    public RecordTimeBar(Context context) {
        this(context, null);
    }

    public RecordTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTimeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Theme theme = context.getTheme();
        // Every attribute below falls back to a hard default when it is absent, so the view works
        // with no XML attributes at all. Dimension defaults go through dpToPx so they scale with
        // screen density.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.RecordProgressBar, defStyle, 0);
        refreshTime = typedArray.getInt(R.styleable.RecordProgressBar_progress_refresh_time, 32);
        currentTime = typedArray.getInt(R.styleable.RecordProgressBar_progress_current_time, 0);
        maxTime = typedArray.getInt(R.styleable.RecordProgressBar_progress_max_time, 15 * 1000);
        minTime = typedArray.getInt(R.styleable.RecordProgressBar_progress_min_time, 3 * 1000);

        progressHeight = typedArray.getDimension(R.styleable.RecordProgressBar_progress_height, dpToPx(context, 6));
        backgroundHeight = typedArray.getDimension(R.styleable.RecordProgressBar_progress_bg_height, dpToPx(context, 3));

        currentWidth = typedArray.getDimension(R.styleable.RecordProgressBar_progress_current_width, dpToPx(context, 2.5f));
        gapWidth = typedArray.getDimension(R.styleable.RecordProgressBar_progress_gap_width, dpToPx(context, 2));
        minFlagWidth = typedArray.getDimension(R.styleable.RecordProgressBar_progress_min_flag_width, dpToPx(context, 2));

        recordedColor = typedArray.getColor(R.styleable.RecordProgressBar_progress_recorded_color, 0xFFFFD855);
        lastClipColor = typedArray.getColor(R.styleable.RecordProgressBar_progress_last_clip_color, 0xFFFF6060);
        backgroundColor = typedArray.getColor(R.styleable.RecordProgressBar_progress_background_color, 0x4C000000);
        gapColor = typedArray.getColor(R.styleable.RecordProgressBar_progress_gap_color, Color.WHITE);
        currentColor = typedArray.getColor(R.styleable.RecordProgressBar_progress_current_color, Color.WHITE);

        minFlagColor = typedArray.getColor(R.styleable.RecordProgressBar_progress_min_flag_color, Color.WHITE);

        textColor = typedArray.getColor(R.styleable.RecordProgressBar_progress_text_color, Color.WHITE);
        textBackgroundColor = typedArray.getColor(R.styleable.RecordProgressBar_progress_text_background_color, 0x80000000);
        textSize = typedArray.getDimension(R.styleable.RecordProgressBar_progress_text_size, dpToPx(context, 12));
        textMargin = typedArray.getDimension(R.styleable.RecordProgressBar_progress_text_margin, dpToPx(context, 6));
        textPaddingX = typedArray.getDimension(R.styleable.RecordProgressBar_progress_text_padding_x, dpToPx(context, 12));
        textPaddingY = typedArray.getDimension(R.styleable.RecordProgressBar_progress_text_padding_y, dpToPx(context, 6));

        // Must run after the color and text-size fields are read, because each Paint copies those
        // values once and later field changes are not re-applied.
        initPaints();
    }

    private Context context;

    @Override
    protected int getSuggestedMinimumWidth() {
        // Approximates the label width as textSize plus horizontal padding, since the real text is
        // not known at measure time.
        return drawText ? (int) (textPaddingX * 2 + textSize) : 0;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Stacks the label bubble, the margin and the bar vertically.
        return (int) (textPaddingY * 2 + textSize + textMargin + progressHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawRecorded(canvas);
        drawGaps(canvas);
        drawIndicators(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // 当View从Window解除时清理数据
        // 清除Handler队列中的所有消息
        handler.removeAllCallbacks(null);
        // Resetting the gaps and time means a view that is reattached starts from an empty bar.
        gapList.clear();
        currentTime = 0;
        resetPending = true;
        super.onDetachedFromWindow();
    }

    private HandlerDispatcher handler = new HandlerDispatcher();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // With no TimeSource the task does nothing and does not reschedule, so polling stops.
            // Otherwise it repeats every refreshTime ms while currentTime is below maxTime;
            // reaching maxTime sets finished and ends the loop.
            if (timeSource != null) {
                currentTime = timeSource.getTime();
                invalidate();
                if (currentTime >= maxTime) {
                    if (!finished) {
                        // 处理时间结束
                        finished = true;
                    }
                } else {
                    handler.postDelayed(refreshTask, refreshTime);
                }
            }
        }
    };

    private int measureSize(int measureSpec, boolean isWidth) {
        int result;
        final int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);
        final int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // In EXACTLY mode the parent's size wins. Otherwise the suggested minimum plus padding is
        // used. Under AT_MOST, width takes the larger of that value and the available size, so it
        // fills the offered width, while height is capped at the limit.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight()) + padding;
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    private void initPaints() {
        // 无效颜色
        invalidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Used for the recorded span until minTime is reached; its color comes from a resource,
        // not from an attribute.
        invalidPaint.setColor(context.getResources().getColor(R.color.app_red));
        // 已录制的
        recordedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        recordedPaint.setColor(recordedColor);
        // 最后一段
        lastClipPaint = new Paint();
        lastClipPaint.setColor(lastClipColor);
        // 背景
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        // Gap
        gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gapPaint.setColor(gapColor);
        // 当前
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setColor(currentColor);
        // 最短录制时间的标记
        minFlagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minFlagPaint.setColor(minFlagColor);

        textBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBackgroundPaint.setColor(textBackgroundColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
    }

    private void drawBackground(Canvas canvas) {
        backgroundRect.left = getPaddingLeft();
        backgroundRect.top = getPaddingTop();
        // The left padding terms cancel, so the right edge is simply getWidth() minus right
        // padding.
        backgroundRect.right = getWidth() - getPaddingLeft()
                - getPaddingRight() + getPaddingLeft();
        backgroundRect.bottom = getPaddingTop() + progressHeight;
        drawRect(canvas, backgroundRect, backgroundPaint);
    }

    private void drawRecorded(Canvas canvas) {
        recordedRect.left = getPaddingLeft();
        recordedRect.top = getPaddingTop();
        // With showLastClip, the main span stops at the last pause and the rest up to currentTime
        // is drawn separately in lastClipPaint. For a width of 1000 with no padding, maxTime
        // 15000, last gap 5000 and currentTime 7000, the main span runs 0..333.3 and the last clip
        // runs 333.3..466.7. An empty gapList gives a right edge of 0.
        if (showLastClip) {
            recordedRect.right = gapList.isEmpty() ? 0 : (float) ((getWidth() - getPaddingLeft() - getPaddingRight())
                    * gapList.getLast()) / maxTime + getPaddingLeft();
        } else {
            recordedRect.right = (float) ((getWidth() - getPaddingLeft()
                    - getPaddingRight()) * currentTime) / maxTime + getPaddingLeft();
        }
        recordedRect.bottom = getPaddingTop() + progressHeight;
        // A zero right edge means nothing is recorded yet, so no span is drawn.
        if (recordedRect.right > 0) {
            if (isMinTimeReached()) {
                drawRect(canvas, recordedRect, recordedPaint);
            } else {
                drawRect(canvas, recordedRect, invalidPaint);
            }
        }
        if (showLastClip) {
            lastClipRect.left = recordedRect.right;
            lastClipRect.right = (float) ((getWidth() - getPaddingLeft() - getPaddingRight())
                    * currentTime) / maxTime + getPaddingLeft();
            lastClipRect.top = recordedRect.top;
            lastClipRect.bottom = recordedRect.bottom;
            drawRect(canvas, lastClipRect, lastClipPaint);
        }
    }

    private void drawGaps(Canvas canvas) {
        if (drawGap) {
            for (Long gap : gapList) {
                // Each divider is centered on its pause time. In a 1000 px wide bar with maxTime
                // 15000, a gap at 3000 spans 199..201 px when gapWidth is 2.
                float left = (float) (gap * (getWidth() - getPaddingLeft()
                        - getPaddingRight())) / maxTime + getPaddingLeft();
                gapRect.left = left - gapWidth / 2.0f;
                gapRect.top = getPaddingTop();
                gapRect.right = left + gapWidth / 2.0f;
                gapRect.bottom = getPaddingTop() + progressHeight;
                drawRect(canvas, gapRect, gapPaint);
            }
        }
    }

    private void drawIndicators(Canvas canvas) {
        // Drawing order sets layering: the label first, then the minimum-time flag, then the
        // current marker on top. The flag disappears once minTime is reached, and the marker is
        // hidden at 0 and from maxTime onward.
        if (drawText && currentTime > 0) {
            drawTimeText(canvas);
        }
        if (currentTime < minTime) {
            drawMinFlagMarker(canvas);
        }
        if (currentTime > 0 && currentTime < maxTime) {
            drawCurrentMarker(canvas);
        }
    }

    private void drawMinFlagMarker(Canvas canvas) {
        if (drawMinFlag) {
            float centerX = (float) ((getWidth() - getPaddingLeft()
                    - getPaddingRight()) * minTime) / maxTime + getPaddingLeft();
            minFlagRect.left = centerX - minFlagWidth / 2.0f;
            minFlagRect.top = getPaddingTop();
            minFlagRect.right = centerX + minFlagWidth / 2.0f;
            minFlagRect.bottom = getPaddingTop() + progressHeight;
            drawRect(canvas, minFlagRect, minFlagPaint);
        }
    }

    private void drawCurrentMarker(Canvas canvas) {
        // The marker's right edge sits exactly at the progress position and extends currentWidth
        // to the left, so it never overshoots the recorded span.
        float right = (float) ((getWidth() - getPaddingLeft()
                - getPaddingRight()) * currentTime) / maxTime + getPaddingLeft();
        currentRect.left = right - currentWidth;
        currentRect.top = getPaddingTop();
        currentRect.right = right;
        currentRect.bottom = getPaddingTop() + progressHeight;
        drawRect(canvas, currentRect, currentPaint);
    }

    private void drawTimeText(Canvas canvas) {
        float centerX;
        // Before minTime the label is centered over the minimum-time flag. After that it moves to
        // the bar's center, where integer division may drop half a pixel.
        if (isMinTimeReached()) {
            centerX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        } else {
            centerX = (float) ((getWidth() - getPaddingLeft()
                    - getPaddingRight()) * minTime) / maxTime + getPaddingLeft();
        }
        String timeText = formatCurrentTime();
        float textWidth = textPaint.measureText(timeText);
        float drawWidth = textWidth + textPaddingX * 2;
        float drawHeight = textSize + textPaddingY * 2;
        // Shifts the label left when its bubble would cross the right padding. Only the right side
        // is clamped.
        if (centerX > getWidth() - getPaddingRight() - drawWidth / 2.0f) {
            centerX = getWidth() - getPaddingRight() - drawWidth / 2.0f;
        }
        if (isMinTimeReached()) {
            textBackgroundPaint.setAlpha(0x80);
            textPaint.setAlpha(0xFF);
        } else {
            // 未达到最短时长时文字闪烁
            float percent = (currentTime % 1200L) / 1200.0f;
            if (percent >= 0.5f) {
                percent = 1.0f - percent;
            }
            textBackgroundPaint.setAlpha((int) (0xFF * percent));
            textPaint.setAlpha((int) (0xFF * percent));
        }
        textRect.left = centerX - drawWidth / 2.0f;
        // The bubble is anchored to the bottom of the view, and the radius of half its height
        // gives fully rounded ends.
        textRect.top = getHeight() - drawHeight;
        textRect.right = centerX + drawWidth / 2.0f;
        textRect.bottom = getHeight();
        float radius = drawHeight / 2.0f;
        canvas.save();
        canvas.clipRect(textRect);
        canvas.drawRoundRect(textRect, radius, radius, textBackgroundPaint);
        canvas.restore();
        canvas.drawText(timeText, centerX - textWidth / 2.0f, getHeight()
                - drawHeight / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f, textPaint);
    }

    private void drawRect(Canvas canvas, RectF rect, Paint paint) {
        canvas.save();
        // Clipping to the rect itself keeps anti-aliased edges from bleeding past its bounds.
        canvas.clipRect(rect);
        canvas.drawRect(rect, paint);
        canvas.restore();
    }

    private String formatCurrentTime() {
        StringBuilder sb = new StringBuilder();
        if (!isMinTimeReached()) {
        }
        int time = (int) (currentTime / 1000);
        int min = time / 60;
        int sec = time % 60;
        // Formats at least one minute as minutes and zero-padded seconds, for example 65000 gives
        // "1m05s". Shorter times show seconds with tenths, for example 6300 gives "6.3s".
        if (min > 0) {
            sb.append(min).append("m");
            sb.append(sec > 9 ? sec : "0" + sec).append("s");
        } else {
            sb.append(sec).append(".").append(currentTime / 100 % 10 + "s");
        }
        return sb.toString();
    }

    /**
     * These three flags only take effect at the next redraw; they do not call invalidate.
     */
    public void setDrawGap(boolean draw) {
        this.drawGap = draw;
    }

    public void setDrawMinFlag(boolean draw) {
        this.drawMinFlag = draw;
    }

    public void setDrawText(boolean draw) {
        this.drawText = draw;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
        invalidate();
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        invalidate();
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        invalidate();
    }

    public void setRefreshTime(long time) {
        this.refreshTime = time;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public boolean isMinTimeReached() {
        // Equality counts as reached. This decides the recorded color, where the label sits and
        // whether it blinks, and whether the min flag is drawn.
        return currentTime >= minTime;
    }

    private TimeSource timeSource;

    public void setRecordListener(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public int getGapSize() {
        return gapList.size();
    }

    /**
     * Returns a fresh copy with currentTime appended, so the caller gets every pause plus the
     * current end. This is the inverse of setGapList.
     */
    public List<Long> getGapList() {
        List<Long> result = new LinkedList<>();
        result.addAll(gapList);
        // 补上进度条的长度
        result.add(currentTime);
        return result;
    }

    /**
     * The list must be non-empty, because LinkedList.getLast throws NoSuchElementException on an
     * empty list. Its last entry becomes currentTime and the rest become the pauses; for example,
     * [2000, 5000, 7000] sets the time to 7000 with gaps at 2000 and 5000. A null list leaves the
     * state unchanged.
     */
    public void setGapList(List<Long> gapList) {
        if (gapList != null) {
            this.gapList.clear();
            this.gapList.addAll(gapList);
            currentTime = this.gapList.getLast();
            this.gapList.removeLast();
            invalidate();
        }
    }

    public interface TimeSource {
        long getTime();
    }

    public interface ProgressListener {
        void onFinished();
    }

    private static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 6 dp at
        // density 2.0 gives (int)12.5 = 12, and at density 3.0 gives (int)18.5 = 18.
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }
}
