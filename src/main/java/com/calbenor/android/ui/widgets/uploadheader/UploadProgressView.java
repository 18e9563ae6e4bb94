/*
 * A progress bar whose content area is sized by LinearLayout weight, with an image that slides
 * across inside a ConstraintLayout. setProgress stores the value and writes it as the content
 * area's weight, and getProgress returns the last value set. startSpinning loops the image's
 * horizontal bias, and stopSpinning cancels that loop.
 */
package com.calbenor.android.ui.widgets.uploadheader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbenor.android.R;

public class UploadProgressView extends LinearLayout {

    ImageView progressImage;
    LinearLayout.LayoutParams contentParams;
    ConstraintLayout.LayoutParams progressImageParams;
    ConstraintLayout contentLayout;
    /**
     * The last value given to setProgress. UploadItemView reads it as the start point of its
     * animation.
     */
    int progress;

    ValueAnimator spinAnimator;

    public UploadProgressView(Context context) {
        this(context, null);
    }

    public UploadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_upload_progress, this);

        bindViews();

    }

    /**
     * Repeats 0 to 1 every 800ms, writing the value into progressImageParams.horizontalBias. The
     * layout params must be set again for the change to take effect.
     */
    public void startSpinning() {
        spinAnimator = ValueAnimator.ofFloat(0f, 1f);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // A bias of 0 places the image at the start of its constraints and 1 at the end,
                // so each cycle sweeps it across once.
                progressImageParams.horizontalBias = value;
                progressImage.setLayoutParams(progressImageParams);
            }
        });
        spinAnimator.setDuration(800);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.start();
    }

    public void stopSpinning() {
        if (spinAnimator != null) {
            spinAnimator.removeAllUpdateListeners();
            spinAnimator.cancel();
        }
    }

    private void bindViews() {
        progressImage = (ImageView) findViewById(R.id.progressImageView);
        // Both params objects are cached and changed in place later, so they must be the attached
        // instances; this is why bindViews runs after inflate.
        progressImageParams = (ConstraintLayout.LayoutParams) progressImage.getLayoutParams();
        contentLayout = (ConstraintLayout) findViewById(R.id.contentCl);
        contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The weight equals the raw value; for example, 40 gives a weight of 40.
        contentParams.weight = progress;
        contentLayout.setLayoutParams(contentParams);
    }

    public int getProgress() {
        return this.progress;
    }
}
