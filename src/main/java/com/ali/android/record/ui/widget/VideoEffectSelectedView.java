/*
 * Draws a horizontal effect track with a draggable playback bar and, depending on mode, a
 * translucent full-track background or a draggable repeat or slow range. Callers set the mode and
 * positions as fractions of the width through the set methods; onDraw turns those fractions into
 * pixels on each draw and stores the pixel bounds that hitTest later reads. onTouchEvent picks the
 * touched target on ACTION_DOWN, dragBy moves it on ACTION_MOVE and updates the matching fraction,
 * and the listener hears progress during bar drags and a range start on release.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;

public class VideoEffectSelectedView extends View {
    private Paint paint;
    private Paint bgPaint;
    private Drawable posBarDrawable;
    private Drawable repeatThumb;
    private Drawable slowThumb;
    private Drawable verticalBar;

    /**
     * Width taken from the first measure pass and kept afterwards; range math and drag limits use
     * it, while the playback bar uses the measured width.
     */
    private int viewWidth;

    // 起始位置
    private int posX;
    private int barWidth; // 播放位置的宽度
    private int trackHeight; // 轨道背景高度
    private int verticalBarWidth;
    private int verticalBarHeight;

    private double  progress; // 播放进度 0 ~ 1
    private double  repeatStart; // 重复起始位置
    /**
     * Recomputed from repeatWidth on each repeat draw, so the 48dp set in initView only stands
     * until the first draw.
     */
    private int     repeatPx = 0; // dp 像素, 重复长度
    private int     repeatLeft; // 重复区域左边界
    /**
     * Range width as a fraction of viewWidth, as passed to setRepeatRange.
     */
    private float   repeatWidth;

    private double  slowStart; // 慢速起始位置
    private int     slowPx = 0; // dp 像素, 慢速长度
    private int     slowLeft; // 慢速区域左边界
    private float   slowWidth;

    /**
     * Touch targets returned by hitTest; the repeat value stands for whichever range is shown,
     * repeat or slow.
     */
    public static final int TARGET_PROGRESS_THUMB = 3;
    public static final int TARGET_BACKGROUND = 1;
    public static final int TARGET_REPEAT_THUMB = 2;


    /**
     * One mode is active at a time; onDraw and hitTest switch on it, and each set method replaces
     * the previous mode.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_BACK = 1;
    private static final int MODE_REPEAT = 2;
    private static final int MODE_SLOW = 3;

    private int mode = MODE_NORMAL;

    private float lastX;
    private float lastY;
    private int touchTarget;
    private int pointerId;

    public VideoEffectSelectedView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public VideoEffectSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public VideoEffectSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        barWidth = ScreenUtils.dpToPx(4.0F);
        trackHeight = ScreenUtils.dpToPx(36.0F);
        repeatPx = ScreenUtils.dpToPx(48.0F);
        slowPx = ScreenUtils.dpToPx(48.0F);
        verticalBarWidth = ScreenUtils.dpToPx(14.0F);
        verticalBarHeight = ScreenUtils.dpToPx(12.0F);

        paint = new Paint();
        paint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#7FFF9511"));
        bgPaint.setAntiAlias(true);

        posBarDrawable = getContext().getResources().getDrawable(R.drawable.bg_effect_pos_bar);
        repeatThumb = getResources().getDrawable(R.drawable.ugc_edit_effect_repeat_thumb);
        slowThumb = getResources().getDrawable(R.drawable.ugc_edit_effect_slow_thumb);
        verticalBar = getResources().getDrawable(R.drawable.ugc_edit_effect_vertical_bar);
    }

    public void setOnEffectSelectListener(OnEffectSelectListener effectSelectListener) {
        this.listener = effectSelectListener;
    }

    /**
     *
     * @param position 播放进度 0 ~ 1
     */
    public void setProgress(double position) {
        this.progress = position;
        invalidate();
    }

    public void resetMode() {
        mode = MODE_NORMAL;
        invalidate();
    }

    public void setModeBackground() {
        mode = MODE_BACK;
        invalidate();
    }

    /**
     * start and length are both fractions of the view width; for example 0.2 and 0.1 on a 1000 px
     * view give a range from 200 to 300 px.
     */
    public void setRepeatRange(double start, float length) {
        this.repeatStart = start;
        this.repeatWidth = length;
        mode = MODE_REPEAT;
        invalidate();
    }

    public void setSlowRange(double start, float length) {
        this.slowStart = start;
        this.slowWidth = length;
        mode = MODE_SLOW;
        invalidate();
    }

    private void drawPosBar(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The bar's left edge spans 0 to width minus barWidth so the bar stays inside the view;
        // with width 1000, barWidth 8 and progress 0.5, posX is 496.
        posX = (int) (this.progress * (width - barWidth));
        posBarDrawable.setBounds(posX, 0, posX + barWidth, height);
        posBarDrawable.draw(canvas);
    }

    private void drawRepeatThumb(Canvas canvas) {
        int height = getMeasuredHeight();
        // Margin above and below the track, which is centred vertically in the view.
        int halfHeight = (height - trackHeight) / 2;
        repeatPx = (int) (repeatWidth * viewWidth);
        repeatLeft = (int) (repeatStart * viewWidth);
        repeatThumb.setBounds(repeatLeft, halfHeight, repeatPx + repeatLeft, height - halfHeight);
        repeatThumb.draw(canvas);

        // Centres the grip horizontally in the range: with left 200, range width 100 and a 28 px
        // grip, it starts at 236.
        int left = repeatLeft + (repeatPx - verticalBarWidth) / 2;
        int top = (height - verticalBarHeight) / 2;
        verticalBar.setBounds(left, top, left + verticalBarWidth, top + verticalBarHeight);
        verticalBar.draw(canvas);
    }

    private void drawSlowThumb(Canvas canvas) {
        int height = getMeasuredHeight();
        int halfHeight = (height - trackHeight) / 2;
        slowPx = (int) (slowWidth * viewWidth);
        slowLeft = (int) (slowStart * viewWidth);
        slowThumb.setBounds(slowLeft, halfHeight, slowPx + slowLeft, height - halfHeight);
        slowThumb.draw(canvas);

        int left = slowLeft + (slowPx - verticalBarWidth) / 2;
        int top = (height - verticalBarHeight) / 2;
        verticalBar.setBounds(left, top, left + verticalBarWidth, top + verticalBarHeight);
        verticalBar.draw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        int radius = ScreenUtils.dpToPx(3.0F);
        int height = getMeasuredHeight();
        int halfHeight = (height - trackHeight) / 2;
        canvas.drawRoundRect(new RectF(0, halfHeight, viewWidth, height - halfHeight), radius, radius, bgPaint);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the wanted size at the spec size, and UNSPECIFIED
     * keeps the wanted size.
     */
    protected int measureSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(size, specSize);
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // viewWidth is captured only once, from the first width spec, so later width changes do
        // not reach it.
        if (viewWidth == 0) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        int width = measureSize(viewWidth, widthMeasureSpec);
        // The wanted height is the grip height; an EXACTLY height spec overrides it.
        int height = measureSize(verticalBarHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mode == MODE_REPEAT) {
            drawRepeatThumb(canvas);
        } else if (mode == MODE_SLOW) {
            drawSlowThumb(canvas);
        } else if (mode == MODE_BACK) {
            drawBackground(canvas);
        }

        // The bar is drawn last so it sits on top of any range or background.
        drawPosBar(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchTarget = hitTest(event.getX(), event.getY());
                // Returning false on ACTION_DOWN over the background means this view receives no
                // further events of that gesture.
                if (touchTarget != TARGET_BACKGROUND) {
                    lastX = event.getX();
                    lastY = event.getY();
                    pointerId = event.getPointerId(event.getActionIndex());
                    consumed = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Only the pointer recorded on ACTION_DOWN drives the drag; dx is truncated to
                // whole pixels before moving.
                if (event.getPointerId(event.getActionIndex()) == pointerId && touchTarget != TARGET_BACKGROUND) {
                    int dx = (int) (event.getX() - lastX);
                    dragBy(dx);
                    lastX = event.getX();
                    lastY = event.getY();
                    consumed = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // TARGET_REPEAT_THUMB covers both ranges, so the release reports slowStart or
                // repeatStart by mode; bar drags report nothing here because they reported during
                // the move.
                if (listener != null && touchTarget == TARGET_REPEAT_THUMB) {
                    if (mode == MODE_SLOW) {
                        listener.onRangeReleased(slowStart);
                    } else if (mode == MODE_REPEAT) {
                        listener.onRangeReleased(repeatStart);
                    }
                }
                // Resetting to background makes later moves ignored until the next ACTION_DOWN
                // picks a target.
                touchTarget = TARGET_BACKGROUND;
                consumed = true;
                break;
        }
        return consumed;
    }


    /**
     * A touch inside the shown range wins over the bar; otherwise the bar's hit zone runs from 3
     * bar widths left of posX to 4 right, so with posX 100 and barWidth 8 it is 76 to 132. In
     * background mode every touch is background, so nothing drags. Range bounds are the pixels
     * from the last draw.
     */
    private int hitTest(float x, float y) {
        int type = TARGET_REPEAT_THUMB;
        if (mode == MODE_SLOW) {
            if (x < slowLeft || x > (slowLeft + slowPx)) {
                if (x < posX - barWidth * 3 || x > posX + barWidth * 4) {
                    type = TARGET_BACKGROUND;
                } else {
                    type = TARGET_PROGRESS_THUMB;
                }
            }
        } else if (mode == MODE_REPEAT) {
            if (x < repeatLeft || x > (repeatLeft + repeatPx)) {
                if (x < posX - barWidth * 3 || x > posX + barWidth * 4) {
                    type = TARGET_BACKGROUND;
                } else {
                    type = TARGET_PROGRESS_THUMB;
                }
            }
        } else {
            if (x < posX - barWidth * 3 || x > posX + barWidth * 4 || mode == MODE_BACK) {
                type = TARGET_BACKGROUND;
            } else {
                type = TARGET_PROGRESS_THUMB;
            }
        }
        return type;
    }


    private void dragBy(int dx) {
        if (touchTarget == TARGET_PROGRESS_THUMB) {
            int destX = posX + dx;
            // Moves that would push the bar past either edge are dropped whole, not clamped; from
            // posX 2 a dx of -5 leaves the bar where it is.
            if (destX >= 0 && destX <= viewWidth - barWidth) {
                posX = destX;
                progress = (double)posX / (viewWidth - barWidth);
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
            }
        } else if (mode == MODE_SLOW) {
            int repeatLeftPx = slowLeft + dx;
            // The slow range must stay fully inside 0 to viewWidth minus its width; the start
            // fraction updates here but the listener only hears it on release.
            if (repeatLeftPx >= 0 && repeatLeftPx <= viewWidth - slowPx) {
                slowLeft += dx;
                slowStart = (double)slowLeft / viewWidth;
                invalidate();
            }
        } else if (mode == MODE_REPEAT) {
            int repeatLeftPx = repeatLeft + dx;
            // Same bounds for the repeat range: with viewWidth 1000 and a 100 px range, its left
            // edge stays within 0 to 900.
            if (repeatLeftPx >= 0 && repeatLeftPx <= viewWidth - repeatPx) {
                repeatLeft += dx;
                repeatStart = (double)repeatLeft / viewWidth;
                invalidate();
            }
        }

    }

    private OnEffectSelectListener listener;

    /**
     * onProgressChanged fires during bar drags with the new 0 to 1 progress; onRangeReleased fires
     * when a range drag ends, with its start fraction.
     */
    public interface OnEffectSelectListener {
        /**
         * 播放进度回调
         * @param progress 播放进度
         */
        void onProgressChanged(double progress);

        /**
         * 滑块区域释放
         * @param progress 滑块起始位置
         */
        void onRangeReleased(double progress);
    }
}
