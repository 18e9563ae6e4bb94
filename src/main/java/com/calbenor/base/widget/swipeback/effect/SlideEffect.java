/*
 * Horizontal slide effect. Dragging shifts the target view right by the drag distance. Each draw
 * paints the previous content shifted left, dims it with a black overlay that fades as the drag
 * grows, and adds a gradient shadow along the target's left edge. Releasing starts one of two
 * translationX animators, held in currentAnimator so a new one cancels the old. finishSwipe slides
 * the target out to the display width and reports LEFT_TO_RIGHT to the layout, while resetSwipe
 * eases it back to zero and resets the drag type.
 */
package com.calbenor.base.widget.swipeback.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.core.SwipeBackTouchHelper;

/**
 * 平移类的滑动特效绘制
 */

public class SlideEffect extends SwipeEffect {

    /**
     * Paint for the full-layout dimming overlay; only its alpha changes per frame.
     */
    private Paint shadowPaint = new Paint();
    private GradientDrawable shadowDrawable;

    private Animator currentAnimator;

    /**
     * 特效构造方法
     */
    public SlideEffect(SwipeBackLayout layout) {
        super(layout);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.BLACK);
        //透明渐变
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x33000000, 0x11000000, 0});
        shadowDrawable.setGradientRadius(0x0F * 0x06);
        // setSize gives the drawable an intrinsic width of 60 px, which onDraw uses as the shadow
        // strip's width.
        shadowDrawable.setSize(0x0F * 0x04, 0x0F * 0x04);
    }


    @Override
    public void onDrag(int distance, int totalDistance) {
        // Negative distances are clamped to 0, so the target never moves left of its resting
        // position.
        int translationX = Math.max(distance, 0);
        getTargetView().setTranslationX(translationX);
        invalidateLayout();
    }


    @Override
    public void onDraw(Canvas canvas) {
        // The translate applies only until restoreToCount, so the edge shadow drawn afterwards is
        // not offset.
        int saveCount = canvas.save();
        // For example, a translation of 540 on a 1080-px screen gives progress 0.5.
        float progress = getTargetView().getTranslationX() / ScreenUtils.getScreenWidth();
        int offset = calculateOffset(getTargetView());
        canvas.translate(offset, 0);
        // Exceptions from drawPrevious are swallowed, so the overlay and shadow are still drawn.
        try {
            getHelper().drawPrevious(canvas);
        } catch (Exception e) {
        }
        // Alpha falls from 127 at progress 0 to 63 at progress 0.5 and reaches 0 when fully slid
        // out.
        shadowPaint.setAlpha((int) (127.5 * (1 - progress)));
        canvas.drawRect(0, 0, getLayout().getWidth(), getLayout().getHeight(), shadowPaint);
        canvas.restoreToCount(saveCount);
        // The shadow is skipped once the target is almost fully off screen.
        if (progress < 0.99f) {
            // The strip spans from the intrinsic width left of the target's edge up to the edge,
            // at full display height.
            shadowDrawable.setBounds(
                    (int) (getTargetView().getTranslationX() - shadowDrawable.getIntrinsicWidth()),
                    0, (int) getTargetView().getTranslationX(),
                    getContext().getResources().getDisplayMetrics().heightPixels);
            shadowDrawable.draw(canvas);
        }
    }


    @Override
    public void finishSwipe() {

        int from = (int) getTargetView().getTranslationX();
        int to = getContext().getResources().getDisplayMetrics().widthPixels;
        // Cancelling a running animator also fires its onAnimationEnd, so the earlier end callback
        // still runs.
        cancelAnimator();
        ValueAnimator va = ValueAnimator.ofFloat(from, to);
        va.addUpdateListener(animation -> {
            getTargetView().setTranslationX((float) animation.getAnimatedValue());
            invalidateLayout();
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getLayout().onSwipeFinished(SwipeBackTouchHelper.DragType.LEFT_TO_RIGHT);
            }
        });
        // From 540 toward 1080, this gives 200 ms.
        va.setDuration(calculateDuration(from, to));
        va.start();
        currentAnimator = va;
    }


    private void cancelAnimator() {
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }


    /**
     * 根据当前滑动当前相对的位置长度算出动画时间
     */
    private long calculateDuration(int from, int to) {
        // Duration scales with the remaining share of the distance, times 400 ms, with a floor of
        // 200 ms. For example, from=0 gives 400, from=540 gives 200, and from=810 gives 100,
        // raised to 200.
        float progress = 1.0f - from * 1.0f / to;
        return (long) Math.max(progress * 400, 200f);
    }


    @Override
    public void resetSwipe() {
        int from = (int) getTargetView().getTranslationX();
        cancelAnimator();
        ValueAnimator translationBack = ValueAnimator.ofFloat(from, 0);
        translationBack.addUpdateListener(animation -> {
            getTargetView().setTranslationX((float) animation.getAnimatedValue());
            invalidateLayout();
        });
        translationBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getLayout().resetDragType();
            }
        });
        translationBack.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        int to = getContext().getResources().getDisplayMetrics().widthPixels;
        // The distance is taken from the right edge, so a longer way back to 0 takes longer. For
        // example, from=810 of 1080 gives distance 270, progress 0.75 and 300 ms.
        int distance = getContext().getResources().getDisplayMetrics().widthPixels - from;
        long duration = calculateDuration(distance, to);
        translationBack.setDuration(duration);
        translationBack.start();
        currentAnimator = translationBack;
    }


    private int calculateOffset(View fragmentView) {
        float translationX = fragmentView.getTranslationX();
        // Previous content moves at half the drag speed. For example, translation 540 of 1080
        // gives (540-1080)/2 = -270. At zero translation the offset is 0.
        return translationX == 0 ? 0 : (int) ((translationX - getContext().getResources().getDisplayMetrics().widthPixels) / 2.0f);
    }
}
