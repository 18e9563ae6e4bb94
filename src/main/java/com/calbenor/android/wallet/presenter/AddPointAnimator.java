/*
 * Plays a "+N" reward badge that pops in, flies to the total-points text and then counts that
 * total up. The constructor looks up the badge container, its text and the total text in the given
 * view. play cancels any run in progress, resets the badge, rebuilds every animator from the
 * current view positions and chains them in one AnimatorSet. The stored curPoint and addPoint let
 * a cancelled run still leave the final total on screen. Positions and sizes are read when play is
 * called, so the views must already be laid out.
 */
package com.calbenor.android.wallet.presenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.util.ScreenUtils;

public class AddPointAnimator {
    private View container;
    private TextView addPointText;
    private TextView totalPointText;

    private AnimatorSet animatorSet;
    private ObjectAnimator alphaIn;
    private ObjectAnimator scaleXIn;
    private ObjectAnimator scaleYIn;
    private ObjectAnimator rotationIn;
    private ValueAnimator moveAnimator;
    private ObjectAnimator alphaOut;
    private ObjectAnimator scaleXOut;
    private ObjectAnimator scaleYOut;
    private ValueAnimator pointAnimator;
    /**
     * Saved so the set's cancel listener can write curPoint + addPoint as the final total.
     */
    private int curPoint;
    private int addPoint;

    public AddPointAnimator(View missionCenterMission){
        container = missionCenterMission.findViewById(R.id.add_point_ll);
        addPointText = missionCenterMission.findViewById(R.id.add_point_tv);
        totalPointText = missionCenterMission.findViewById(R.id.mission_today_point_tv);
    }



    public void play(int curPoint, int addPoint) {
        // Cancelling the previous run fires its cancel listeners, which write that run's final
        // total before the new run resets the views.
        if(pointAnimator != null && pointAnimator.isRunning()){
            pointAnimator.cancel();
        }
        if(animatorSet != null && animatorSet.isRunning()){
            animatorSet.cancel();
        }
        this.curPoint = curPoint;
        this.addPoint = addPoint;
        resetViews(addPoint);
        createAnimators();
        createMoveAnimator();
        createPointAnimator(curPoint, addPoint);

        animatorSet = new AnimatorSet();
        // Together, these three statements give this timeline. Alpha fades in over 0 to 800 ms,
        // while scale and rotation finish at 400 ms. When alphaIn ends, the move and the
        // fade-and-shrink-out all start together (800 to 1100 ms). When the move ends, the counter
        // runs from 1100 to 1500 ms.
        animatorSet.play(alphaIn).with(scaleXIn).with(scaleYIn).with(rotationIn);
        animatorSet.play(alphaIn).before(moveAnimator).before(alphaOut).before(scaleXOut).before(scaleYOut);
        animatorSet.play(moveAnimator).before(pointAnimator);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Uses the fields, not the parameters, so the text reflects the latest play call.
                totalPointText.setText(String.valueOf(AddPointAnimator.this.curPoint + AddPointAnimator.this.addPoint));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    private void resetViews(int addPoint) {
        // For addPoint 30 the badge reads "+30".
        addPointText.setText(String.format("+%s", String.valueOf(addPoint)));
        container.setTranslationX(0);
        container.setTranslationY(0);
        container.setScaleX(.1f);
        container.setScaleY(.1f);
        container.setRotation(-25);
        // The pivot is the bottom-left corner, so the badge grows and turns from there. getHeight
        // returns 0 if the container has not been laid out.
        container.setPivotX(0);
        container.setPivotY(container.getHeight());
    }

    private void createAnimators() {
        alphaIn = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
        scaleXIn = ObjectAnimator.ofFloat(container, "scaleX", .1f, 1f);
        scaleYIn = ObjectAnimator.ofFloat(container, "scaleY", .1f, 1f);
        rotationIn = ObjectAnimator.ofFloat(container, "rotation", -25, 0);

        alphaOut = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
        scaleXOut = ObjectAnimator.ofFloat(container, "scaleX", 1f, .7f);
        scaleYOut = ObjectAnimator.ofFloat(container, "scaleY", 1f, .7f);

        alphaOut.setInterpolator(new AccelerateInterpolator());
        alphaIn.setDuration(800);
        scaleXIn.setDuration(400);
        scaleYIn.setDuration(400);
        rotationIn.setDuration(400);

        scaleXOut.setDuration(300);
        scaleYOut.setDuration(300);
        alphaOut.setDuration(300);

    }

    private void createMoveAnimator() {
        float x1 = container.getX();
        float x2 = totalPointText.getX();
        float y = totalPointText.getY();

        Path path = new Path();
        path.moveTo(0, 0);
        // The path runs from (0, 0) to (x1 - x2, y - container height), with its control point 16
        // dp above the start. For x1 = 100 and x2 = 300 it ends at x = -200.
        path.quadTo((x1 - x2) / 2, -ScreenUtils.dpToPx(16), (x1 - x2), y - container.getHeight());
        final PathMeasure measure = new PathMeasure();
        measure.setPath(path, false);
        final float pathLength = measure.getLength();
        final float[] current = new float[2];
        // Animates distance along the path rather than a fraction, so getPosTan receives lengths
        // from 0 to pathLength.
        moveAnimator = ValueAnimator.ofFloat(0f, pathLength);
        moveAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            measure.getPosTan(progress, current, null);
            // X is negated: in the example above the final translationX is 200, which moves the
            // badge from x 100 to the total text's x 300. Y is used as is, so the negative control
            // point makes the curve bow upward.
            container.setTranslationX(-current[0]);
            container.setTranslationY(current[1]);
        });
        moveAnimator.setDuration(300);
    }

    private void createPointAnimator(final int curPoint, final int addPoint) {

        // For curPoint 120 and addPoint 30 the total counts from 120 to 150 over 400 ms.
        pointAnimator = ValueAnimator.ofInt(curPoint, curPoint + addPoint);
        pointAnimator.addUpdateListener(animation -> {
            int intValue = (int)animation.getAnimatedValue();
            totalPointText.setText(String.valueOf(intValue));
        });

        pointAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.i("AddPointAnimator", "addPointAnimator curPoint = "+curPoint + "---addPoint = "+addPoint);
                // A cancelled counter still shows the final sum.
                totalPointText.setText("" + (curPoint + addPoint));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        pointAnimator.setDuration(400);
    }
}
