/*
 * Frame layout showing a round image, with an optional round background and a cover image that can
 * be added later, plus a scale-in animation that reports when it is done. The source view exists
 * from construction. addBackgroundView and addCoverView append the extra layers, which FrameLayout
 * draws over the source in the order they were added. Size, radius and scale type setters
 * configure these layers. startScaleAnimation scales the whole view in and invokes the finish
 * listener after a delay.
 */
package com.calbenor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbenor.base.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.image.ImageBinder;
import com.makeramen.roundedimageview.RoundedImageView;

public class RecordSourceView extends FrameLayout {
    private RoundedImageView sourceView;
    private RoundedImageView backgroundView;
    private ImageView coverImage;
    private boolean stopped;

    public RecordSourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public RecordSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordSourceView(Context context) {
        this(context, null);
    }

    private void initViews() {
        sourceView = new RoundedImageView(getContext());
        sourceView.setOval(true);
        addView(sourceView);
    }

    /**
     * Each call creates and adds a new view and replaces the field, so a second call leaves the
     * earlier view attached.
     */
    public void addBackgroundView(int backgroundResId) {
        backgroundView = new RoundedImageView(getContext());
        backgroundView.setBackgroundResource(backgroundResId);
        backgroundView.setOval(true);
        addView(backgroundView);
    }

    public void addCoverView() {
        coverImage = new ImageView(getContext());
        coverImage.setBackgroundResource(R.drawable.ugc_record_enter_cover);
        addView(coverImage);
    }

    /**
     * 移除背景等装饰图层
     */
    public void removeOverlayViews() {
        // indexOfChild returns -1 when the view is absent or was never created, so this works
        // whether or not the layers were added.
        if (indexOfChild(backgroundView) != -1) {
            removeView(backgroundView);
        }
        if (indexOfChild(coverImage) != -1) {
            removeView(coverImage);
        }
    }

    /**
     * backgroundView is used without a null check, so addBackgroundView must run before this,
     * setCoverViewSize and setScaleType.
     */
    public void setRadius(float radius) {
        sourceView.setCornerRadius(radius);
        backgroundView.setCornerRadius(radius);
    }

    public void setDefaultViewSize(int size) {
        // The MATCH_PARENT values are overwritten just below; the result is a square of the given
        // size centred in the frame.
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.gravity = Gravity.CENTER;
        sourceView.setLayoutParams(layoutParams);
    }

    public void setCoverViewSize(int size) {
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.gravity = Gravity.CENTER;
        // Background and cover share one LayoutParams object, so both get the same centred square.
        backgroundView.setLayoutParams(layoutParams);
        if (coverImage != null) {
            coverImage.setLayoutParams(layoutParams);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        sourceView.setScaleType(scaleType);
        backgroundView.setScaleType(scaleType);
    }

    public interface RecordSourceFinishListener {
        void onFinish();
    }

    private RecordSourceFinishListener finishListener;

    public void setAnimationListener(RecordSourceFinishListener listener) {
        finishListener = listener;
    }

    public void setSourceViewBackground(String url) {
        if (sourceView != null) {
            ImageBinder.bindUrlWithPlaceholder(sourceView, url,
                    R.drawable.ugc_record_enter_img);
        }
    }

    public void setSourceViewResource(int resId) {
        if (sourceView != null) {
            // Passes a null URL, with resId as the placeholder argument.
            ImageBinder.bindUrlWithPlaceholder(sourceView, null, resId);
        }
    }

    public void startScaleAnimation() {
        clearAnimation();
        // Scales from 10% to 100% on both axes around the view's own centre; fill-after keeps the
        // full size once the animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        // 动画开始时慢，之后逐渐加速
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        // 动画结束后延时回调
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The finish callback fires 1800 ms after the 300 ms animation ends, about 2100 ms
                // after the start.
                AppContext.postToMainDelayed(() -> {
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }, 1800L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setAnimation(scaleAnimation);
        scaleAnimation.startNow();
    }

    public void stop() {
        // The flag is only recorded here and read back through isStopped.
        stopped = true;
        clearAnimation();
    }

    public boolean isStopped() {
        return stopped;
    }
}
