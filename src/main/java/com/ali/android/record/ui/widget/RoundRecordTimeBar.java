/*
 * Draws a circular record control: a white ring, a red arc that sweeps clockwise from the top in
 * proportion to currentTime over maxTime, short white notches at stored segment boundaries, and a
 * red rounded rectangle in the centre whose corner radius animates between 4dp and halfPauseWidth.
 * Whoever calls the duration callbacks of the listener from getVideoRecordListener drives the arc.
 * pauseRecording appends the current time to gapList as a boundary, and undo, clearGaps and
 * animateRollback move currentTime back toward earlier boundaries. Touches go through
 * pressListener, which turns them into short or long presses for the RecordTouchListener.
 */
package com.ali.android.record.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.RecordLogger;
import android.animation.AnimatorListenerAdapter;
import com.ali.android.record.listener.RecordTouchListener;
import com.ali.android.record.listener.RecordListener;
import com.ali.android.record.listener.RecordListenerAdapter;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.Easing;

import java.util.LinkedList;
import java.util.List;

public class RoundRecordTimeBar extends View {
    /**
     * Called when the rollback animation started by animateRollback with hasAnimated true ends.
     */
    public interface RollbackListener {
        void onRollbackEnd();
    }

    /**
     * Only the rollback animation is kept in a field, so isAnimating reports on it alone and the
     * other branch of animateRollback can cancel it.
     */
    private ValueAnimator rollbackAnimator;

    /**
     * Half of the button width, which is a third of the measured width, recomputed on each
     * measure; it is the corner radius at the round end of the start and pause animations.
     */
    private int halfPauseWidth;

    /**
     * RECORDING is the initial and reset value. START is set by startRecording, or by setGapList
     * when boundaries remain. PAUSE is set when the pause animation ends. pauseRecording records a
     * boundary only from START, so a second pause without a new start adds nothing.
     */
    private static final int RECORDING = 1;
    private static final int PAUSE = 2;
    private static final int START = 3;
    private int state;
    private float strokeWidth;
    /**
     * Times in milliseconds; maxTime defaults to 15 seconds and is the divisor for every arc
     * angle, so a currentTime equal to maxTime sweeps the full 360 degrees.
     */
    private long maxTime, currentTime;
    private Context context;
    private Paint progressPaint, segmentPaint, gapPaint, ringPaint, buttonPaint;
    /**
     * End times in milliseconds of completed segments, in recording order; the last element ends
     * the latest segment, and previousBoundary reads the one before it.
     */
    private LinkedList<Long> gapList = new LinkedList<>();
    /**
     * When false, drawGaps draws no notches and undo clears every segment instead of removing one.
     */
    private boolean drawGap = true;
    /**
     * Set once the ring has been filled to maxTime; fillToMax does nothing while it is set, and
     * undo clears it.
     */
    private boolean finished;
    /**
     * While set, drawProgress splits the arc so that the latest segment is drawn on its own with
     * segmentPaint.
     */
    private boolean showGapPreview;
    /**
     * Lets undo make the button transparent again when it rolls back to zero, after pauseRecording
     * has painted it red.
     */
    private boolean buttonHidden;
    /**
     * Corner radius of the centre button in pixels; while it is 0, onMeasure seeds it with
     * halfPauseWidth.
     */
    private int cornerRadius;
    private ValueAnimator paddingAnimator;
    private RectF buttonRect = new RectF();
    private RecordTouchListener touchListener;

    public void setOnRecordTouchListener(RecordTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * A press shorter than 500 ms reports onShortPress on release. Holding longer makes the
     * delayed runnable report onLongPress, and the release then reports onLongPressRelease.
     */
    private View.OnTouchListener pressListener = new View.OnTouchListener() {
        private long pressTime;
        private long releaseTime;
        private boolean released;
        private long longPressMillis = 500;

        // Returns true for every event so the view keeps receiving the whole gesture;
        // ACTION_CANCEL is handled the same way as a release.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    released = false;
                    pressTime = System.currentTimeMillis();
                    postDelayed(() -> {
                        if (touchListener != null) {
                            if (!released) {
                                touchListener.onLongPress();
                            }
                        }
                    }, longPressMillis);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    releaseTime = System.currentTimeMillis();
                    // Example: a press released 300 ms after ACTION_DOWN is not above 500, so it
                    // is short. A release at 800 ms reports onLongPressRelease, and the runnable
                    // has already reported onLongPress by then.
                    long pressMillis = releaseTime - pressTime;
                    if (touchListener != null) {
                        if (pressMillis > longPressMillis) {
                            touchListener.onLongPressRelease();
                        } else {
                            // Set only on a short press, so the pending long-press runnable sees
                            // it and skips onLongPress.
                            released = true;
                            touchListener.onShortPress();
                        }
                    }

                    // This touch listener consumes the events before View's own click handling, so
                    // this call lets click listeners and accessibility see the release.
                    performClick();
                }
            }
            return true;
        }
    };

    /**
     * Each duration change from this listener replaces currentTime and redraws. Reaching the
     * maximum duration sets finished and fills the ring.
     */
    public RecordListener getVideoRecordListener() {
        return recordListener;
    }

    private RecordListener recordListener = new RecordListenerAdapter() {
        @Override
        public void onReachMaxDuration() {
            // Fills the ring completely when the maximum duration is reached.
            finished = true;
            currentTime = maxTime;
            invalidate();
        }

        @Override
        public void onDurationChanged(long time) {
            currentTime = time;
            invalidate();
        }
    };

    public RoundRecordTimeBar(Context context) {
        this(context, null);
    }

    public RoundRecordTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRecordTimeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets RECORDING, a 15 second maximum and a 4dp stroke. The paints are red round-capped
     * strokes for progress and the latest segment, a red fill for the button, and white flat
     * strokes for the ring and the notches.
     */
    private void init(Context context) {
        this.context = context;
        state = RECORDING;
        maxTime = 15 * 1000;
        strokeWidth = ScreenUtils.dpToPx(4);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(context.getResources().getColor(R.color.app_red));
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint.setColor(context.getResources().getColor(R.color.app_red));
        segmentPaint.setStrokeWidth(strokeWidth);
        segmentPaint.setStyle(Paint.Style.STROKE);
        segmentPaint.setStrokeCap(Paint.Cap.ROUND);

        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setColor(context.getResources().getColor(R.color.app_red));

        gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gapPaint.setColor(context.getResources().getColor(R.color.white));
        gapPaint.setStrokeWidth(strokeWidth);
        gapPaint.setStyle(Paint.Style.STROKE);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(context.getResources().getColor(R.color.white));
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        setOnTouchListener(pressListener);
    }

    /**
     * For a view measured at 300px this gives a 100px button.
     */
    private int getRecPauseWidth() {
        return (int) ((getMeasuredWidth()) / 3f);
    }

    /**
     * Clears segments and progress and returns to RECORDING, the same reset as reset(), so the
     * next attach starts empty.
     */
    @Override
    protected void onDetachedFromWindow() {
        gapList.clear();
        currentTime = 0;
        state = RECORDING;
        super.onDetachedFromWindow();
    }

    /**
     * The notches are drawn after the progress arc so they cut visible gaps in it, and the button
     * is drawn last, on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
        drawProgress(canvas);
        drawGaps(canvas);
        drawButton(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The corner radius is seeded only while it is still 0, so later measures keep the radius
        // left by the start and pause animations.
        halfPauseWidth = getRecPauseWidth() / 2;
        if (cornerRadius == 0) {
            cornerRadius = halfPauseWidth;
        }
    }

    /**
     * Inset by half the stroke plus padding so the stroke stays inside the padded bounds;
     * drawProgress and drawGaps use the same oval so all arcs line up.
     */
    private void drawRing(Canvas canvas) {
        canvas.drawArc(
                new RectF(
                        strokeWidth / 2f + getPaddingLeft(),
                        strokeWidth / 2f + getPaddingTop(),
                        getWidth() - strokeWidth / 2f - getPaddingRight(),
                        getHeight() - strokeWidth / 2f - getPaddingBottom()),
                0, 360, false, ringPaint);
    }

    /**
     * The button square is centred using getWidth on both axes and shrunk by the padding scaled by
     * rateX. Example: width 300 and padding 30 give rateX 1/3, so left = 100 + 10 = 110 and right
     * = 200 - 10 = 190.
     */
    private void drawButton(Canvas canvas) {
        float rateX = ((float) getRecPauseWidth()) / (getWidth());

        buttonRect.left = (getWidth() - getRecPauseWidth()) / 2 + rateX * getPaddingLeft();
        buttonRect.top = (getWidth() - getRecPauseWidth()) / 2 + rateX * getPaddingTop();
        buttonRect.right = (getWidth() - getRecPauseWidth()) / 2 + getRecPauseWidth() - rateX * getPaddingRight();
        buttonRect.bottom = (getWidth() - getRecPauseWidth()) / 2 + getRecPauseWidth() - rateX * getPaddingBottom();
        canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, buttonPaint);
    }

    private void drawProgress(Canvas canvas) {
        RectF oval = new RectF(strokeWidth / 2f + getPaddingLeft(),
                               strokeWidth / 2f + getPaddingTop(),
                               getWidth() - strokeWidth / 2f - getPaddingRight(),
                               getHeight() - strokeWidth / 2f - getPaddingBottom());
        // Angles start at -90, the top, and grow clockwise; for example, 7500 of 15000 ms gives
        // 180 degrees.
        float sweep = (currentTime * 360f / maxTime);
        if (showGapPreview) {
            // In preview the solid arc stops at the boundary before the last segment, and that
            // segment is drawn separately after it.
            sweep = previousBoundary() * 360f / maxTime;
        }
        // A non-zero sweep of at most one degree is widened to 3 degrees so the first instants of
        // recording still show a dot.
        if (sweep <= 1 && sweep != 0) {
            sweep = 3;
        }
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
        if (showGapPreview) {
            long lastTime = previousBoundary();
            // Example: boundaries [3000, 7000] with currentTime 7000 and maxTime 15000 give a
            // solid arc to 3000 ms (72 degrees). The segment is then drawn from there for 4000 ms
            // (96 degrees).
            float preSweep = (currentTime - lastTime) * 360f / maxTime;
            canvas.drawArc(oval, -90 + sweep, preSweep, false, segmentPaint);
        }
    }

    /**
     * Animates all four paddings from the current left padding to the target over 300 ms. A
     * running padding animation is cancelled first so two do not fight, and the padding shrinks
     * the ring, the arcs and the button together.
     */
    public void setPadding(int padding) {
        if (paddingAnimator != null) {
            paddingAnimator.cancel();
            paddingAnimator = null;
        }
        paddingAnimator = ValueAnimator.ofInt(getPaddingLeft(), padding);
        paddingAnimator.addUpdateListener((valueAnimator) ->
                setPadding((Integer) valueAnimator.getAnimatedValue(),
                           (Integer) valueAnimator.getAnimatedValue(),
                           (Integer) valueAnimator.getAnimatedValue(),
                           (Integer) valueAnimator.getAnimatedValue()));
        paddingAnimator.setDuration(300);
        paddingAnimator.start();
    }

    /**
     * The button is hidden only by painting it transparent; it keeps its place, and touches are
     * still handled.
     */
    public void hideButton() {
        buttonHidden = true;
        buttonPaint.setColor(context.getResources().getColor(R.color.transparent));
        invalidate();
    }

    public void showButton() {
        buttonHidden = false;
        buttonPaint.setColor(context.getResources().getColor(R.color.app_red));
        invalidate();
    }

    /**
     * Each boundary becomes a 3 degree white arc starting at its angle; for example, 5000 of 15000
     * ms starts at -90 + 120 = 30 degrees.
     */
    private void drawGaps(Canvas c) {
        if (drawGap) {
            for (Long value : gapList) {
                c.drawArc(
                        new RectF(
                                strokeWidth / 2f + getPaddingLeft(),
                                strokeWidth / 2f + getPaddingTop(),
                                getWidth() - strokeWidth / 2f - getPaddingRight(),
                                getHeight() - strokeWidth / 2f - getPaddingBottom()),
                        -90 + 360f * value / maxTime,
                        3,
                        false,
                        gapPaint);
            }
        }
    }

    /**
     * Paints the button red and then runs the corner animation in reverse, fraction 1 to 0, so the
     * radius moves from halfPauseWidth down to 4dp along an EaseOutBack curve.
     */
    public void pauseRecording() {
        buttonPaint.setColor(context.getResources().getColor(R.color.app_red));
        invalidate();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(Easing.getInterpolator(Easing.EasingOption.EaseOutBack));
        animator.addUpdateListener((ValueAnimator valueAnimator) -> {
            cornerRadius = (int) (valueAnimator.getAnimatedFraction() *
                    (halfPauseWidth - ScreenUtils.dpToPx(4)) +
                    ScreenUtils.dpToPx(4));
            invalidate();
        });

        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Removing the touch listener while the animation runs stops a press from starting
                // another transition midway; onAnimationEnd restores it.
                setOnTouchListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setOnTouchListener(pressListener);
                RecordLogger.debug("current Time is %d, mState is %d", currentTime, state);
                // The boundary is stored only when something was recorded and recording had been
                // started, and the state then becomes PAUSE.
                if (currentTime != 0 && state == START) {
                    gapList.add(currentTime);
                }
                state = PAUSE;
            }
        };
        animator.addListener(listener);
        animator.reverse();
    }

    /**
     * Runs the corner radius forward from 4dp to halfPauseWidth over 200 ms, blocking touches
     * while it runs.
     */
    public void startRecording() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addUpdateListener((ValueAnimator valueAnimator) -> {
            cornerRadius = (int) (valueAnimator.getAnimatedFraction() *
                    (halfPauseWidth - ScreenUtils.dpToPx(4)) +
                    ScreenUtils.dpToPx(4));
            invalidate();
        });

        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setOnTouchListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setOnTouchListener(pressListener);
            }
        };
        animator.addListener(listener);
        // Set before the animation starts, so a pause requested while it is still running still
        // records its boundary.
        state = START;
        animator.start();
    }

    /**
     * When boundaries are drawn, this pops the last one and rolls currentTime back to the one
     * before it, or to 0.
     * Otherwise it clears every segment. With no boundaries, it returns to zero.
     */
    public void undo() {
        // Clearing finished lets fillToMax fill again, and preview mode ends here.
        finished = false;
        showGapPreview = false;
        if (gapList.size() > 0) {
            if (drawGap) {
                this.currentTime = previousBoundary();
                this.gapList.removeLast();
                invalidate();
            } else {
                clearGaps();
            }
        } else {
            currentTime = 0;
            if (buttonHidden) {
                buttonPaint.setColor(context.getResources().getColor(R.color.transparent));
            }
            invalidate();
        }
    }

    /**
     * Pops boundaries from the end, setting currentTime to each in turn, and finishes with an
     * empty list and currentTime 0; an empty list goes straight to 0.
     */
    public void clearGaps() {
        final int count = gapList.size();
        for (int index = 0; index < count; index++) {
            final long value;
            value = this.gapList.getLast();
            this.gapList.removeLast();
            this.currentTime = value;
            invalidate();
        }
        currentTime = 0;
        invalidate();
    }

    /**
     * With currentTime 0 nothing has been recorded, and the call does nothing.
     */
    public void beginGapPreview() {
        if (currentTime > 0) {
            showGapPreview = true;
            invalidate();
        }
    }

    public void reset() {
        this.gapList.clear();
        this.currentTime = 0;
        invalidate();
        state = RECORDING;
    }

    /**
     * Returns a new list of the boundaries followed by currentTime; for example, [3000, 7000] with
     * currentTime 9000 gives [3000, 7000, 9000]. setGapList reads this format back.
     */
    public List<Long> getGapList() {
        List<Long> list = new LinkedList<>();
        list.addAll(gapList);
        list.add(currentTime);
        return list;
    }

    /**
     * The last element becomes currentTime and the rest become boundaries. A non-null list must
     * not be empty, because LinkedList.getLast throws on an empty list, while null leaves
     * everything unchanged.
     */
    public void setGapList(List<Long> list) {
        if (list != null) {
            this.gapList.clear();
            this.gapList.addAll(list);
            currentTime = this.gapList.getLast();
            this.gapList.removeLast();
            if (!CollectionUtils.isEmpty(gapList)) {
                state = START;
            }
            invalidate();
        }
    }

    public void setDrawGap(boolean drawGap) {
        this.drawGap = drawGap;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Covers only the rollback animation, not the corner or padding animations.
     */
    public boolean isAnimating() {
        return rollbackAnimator != null && rollbackAnimator.isRunning();
    }

    /**
     * True once currentTime reaches maxTime, for example after fillToMax or onReachMaxDuration.
     */
    public boolean isMaxReached() {
        return currentTime >= maxTime;
    }

    /**
     * Every angle is a time times 360 over maxTime, so a change rescales the arcs already shown.
     */
    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        invalidate();
    }

    public void fillToMax() {
        if (!finished) {
            finished = true;
            currentTime = maxTime;
            invalidate();
        }
    }

    /** Boundaries are segment ends: the one before the last segment's end, or 0. */
    private long previousBoundary() {
        // Example: [3000, 7000] gives 3000, while [3000] or an empty list gives 0.
        return gapList.size() < 2 ? 0 : gapList.get(gapList.size() - 2);
    }

    /**
     * gapList itself is never changed here; only currentTime and the preview flag are.
     */
    public void animateRollback(boolean hasAnimated, RollbackListener listener) {
        if (hasAnimated) {
            // Runs currentTime back to the boundary before the last one, or to 0, over 150 ms and
            // then notifies the listener.
            rollbackAnimator = ValueAnimator.ofInt((int) currentTime, (int) previousBoundary());
            rollbackAnimator.setDuration(150);
            rollbackAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
                currentTime = (int) valueAnimator.getAnimatedValue();
                invalidate();
            });
            rollbackAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onRollbackEnd();
                    }
                }
            });
            rollbackAnimator.start();
        } else {
            // Cancelling a running rollback leaves currentTime where it stopped.
            // ValueAnimator.cancel still delivers onAnimationEnd, so that rollback's listener is
            // notified.
            if (rollbackAnimator != null) {
                if (rollbackAnimator.isRunning()) {
                    rollbackAnimator.cancel();
                }
            }
            showGapPreview = false;
            invalidate();
        }
    }
}
