/*
 * Draws a horizontal track with six evenly spaced dots and a filled stripe that shows how far
 * today's points have advanced through a list of goal thresholds. setProgress passes the
 * thresholds and points to updateProgress. That method uses findLevel to store a 1-based dot count
 * in level and the fill within the current segment in progressFraction, then asks for a redraw.
 * onDraw reads only those two fields and the fixed dp sizes, and findLevel is static so callers
 * can get the reached count without a view.
 */
package com.calbenor.android.wallet.mission.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.base.util.ScreenUtils;

import java.util.List;

public class TodayMissionProgressView extends View
{
    private int paddingStart = ScreenUtils.dpToPx(30);

    private int paddingEnd = ScreenUtils.dpToPx(46);

    private int bigDotRadius = ScreenUtils.dpToPx(6);

    private int smallDotRadius = ScreenUtils.dpToPx(4);

    private int barHeight = ScreenUtils.dpToPx(7);

    private int barInset = ScreenUtils.dpToPx(3);

    private float progressFraction = 0f;

    /**
     * Number of dots drawn as reached. It starts at 1 so the first dot is always filled, and is
     * set to findLevel's result plus one.
     */
    private int level = 1;

    private Paint progressPaint;

    private Paint bgPaint;

    public TodayMissionProgressView(Context context)
    {
        super(context);

        initPaints();
    }

    public TodayMissionProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initPaints();
    }

    public TodayMissionProgressView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints()
    {
        bgPaint = new Paint();
        progressPaint = new Paint();

        bgPaint.setAntiAlias(true);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#4C027C"));
        progressPaint.setColor(Color.parseColor("#FF4EFD"));
    }

    private void updateProgress(List<Integer> levels, int progress)
    {
        // Example with goals 10, 30, 60, 100, 150 and progress 45: findLevel gives 2, so level
        // becomes 3 and the fraction is (45 - 30) / (60 - 30) = 0.5. Math.max(1, ...) keeps each
        // divisor at least 1 when a goal is 0 or two goals are equal.
        int level = findLevel(levels, progress);
        this.level = level + 1;

        if (level == 0)
        {
            progressFraction = (float) progress / Math.max(1, levels.get(0));
        }
        else if (level > 0 && level < levels.size())
        {
            progressFraction = (float) (progress - levels.get(level - 1))
                    / (float) Math.max(1, levels.get((level)) - levels.get(level - 1));
        }
        else if (level == levels.size())
        {
            progressFraction = 1f;// max
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * 传入各阶段的大礼包奖励
     *
     * @return 返回当前达成的level
     */
    public int setProgress(List<Integer> levels, int todayProgress)
    {
        updateProgress(levels, todayProgress);

        invalidate();

        return level;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        int barWidth = w - paddingStart - paddingEnd;
        int left = paddingStart;
        int yCenter = h / 2;

        Rect rect = new Rect(paddingStart, h / 2 - barHeight / 2, w - paddingEnd,
                h / 2 + barHeight / 2);

        canvas.drawRect(rect, bgPaint);// 背景图

        int x = paddingStart;

        for (int i = 0; i < level; i++)
        { // 达成等级
            canvas.drawCircle(x, yCenter, bigDotRadius, bgPaint);
            x += barWidth / 5;
        }

        // The fill covers level - 1 whole segments plus the fraction of one more, clamped to the
        // bar's right end; with barWidth 500 px, level 3 and fraction 0.5 it ends at left + 250.
        // Top and bottom move in by (barHeight - barInset) / 2, leaving a thinner stripe centred
        // in the bar.
        RectF progressRectF = new RectF(left,
                h / 2 - barHeight / 2 + (barHeight - barInset) / 2,
                Math.min(left + barWidth / 5 * (level - 1) + barWidth / 5 * progressFraction,
                        w - paddingEnd),
                h / 2 + barHeight / 2 - (barHeight - barInset) / 2);
        canvas.drawRect(progressRectF, progressPaint);

        x = paddingStart;
        for (int i = 0; i < level; i++)
        { // 达成等级
            canvas.drawCircle(x, yCenter, smallDotRadius, progressPaint);
            x += barWidth / 5;
        }

        // Picks up at the x where the reached dots stopped and draws the remaining positions, up
        // to six, in the background colour.
        for (int i = level; i < 6; i++)
        { // 未达成等级
            canvas.drawCircle(x, yCenter, bigDotRadius, bgPaint);
            x += (w - paddingStart - paddingEnd) / 5;
        }
    }

    /**
     * Returns one past the index of the last threshold that aProgress meets or exceeds. For an
     * ascending list this is the number of thresholds met, and it is 0 when none are met or the
     * list is empty; goals 10, 30, 60 with progress 30 give 2.
     */
    public static int findLevel(List<Integer> levels, int aProgress)
    {
        int level = 0;
        for (int i = 0; i < levels.size(); i++)
        {
            if (aProgress >= levels.get(i))
            {
                level = i + 1;
            }
        }

        return level;
    }
}
