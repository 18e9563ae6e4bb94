/*
 * Frame layout that shows a static placeholder image and, once animation is requested, stacks a
 * Lottie animation view on top of it. The placeholder is created in every constructor. The Lottie
 * view is created lazily by ensureLottieView on the first playLooped, playTimes or setProgress
 * call, and the placeholder is then hidden. playTimes counts animation ends in a listener and
 * restarts through playLooped until the requested count is reached, then notifies the finish
 * listener. Both play methods load the composition from the asset name through a callback and
 * start playback inside it.
 */
package com.calbenor.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.calbenor.base.R;

public class ImageLottieView extends FrameLayout {
    private String lottieAsset;
    /**
     * Default placeholder for the constructors that take no resource; field initializers run
     * before initPlaceholder, so this value is already set there.
     */
    private int placeholderRes = R.drawable.icon_record;
    private LottieAnimationView lottieView;
    private ImageView placeholderView;
    private boolean playing;
    private ImageLottieFinishListener finishListener;
    AnimatorListenerAdapter animationListener;
    /**
     * Number of completed plays in the current playTimes run, reset to 0 at its start and at its
     * finish.
     */
    int playCount = 0;

    public ImageLottieView(Context context) {
        super(context);
        initPlaceholder(context);
    }

    /**
     * placeholderRes and lottieAsset are assigned before initPlaceholder, so passing a
     * placeholderRes of 0 here makes construction throw.
     */
    public ImageLottieView(Context context, String lottieAsset, int placeholderRes) {
        super(context);
        this.placeholderRes = placeholderRes;
        this.lottieAsset = lottieAsset;
        initPlaceholder(context);
    }

    public ImageLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlaceholder(context);
    }

    public interface ImageLottieFinishListener {
        void onFinish();
    }


    public void setAnimationListener(ImageLottieFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Values are only stored: the asset is read by the next ensureLottieView or composition load,
     * and the placeholder image already shown is left as is.
     */
    public void setLottieSource(String lottieAsset, int placeholderRes) {
        this.lottieAsset = lottieAsset;
        this.placeholderRes = placeholderRes;
    }

    private void initPlaceholder(Context context) {
        // 开始默认页
        placeholderView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        placeholderView.setLayoutParams(layoutParams);
        addView(placeholderView);
        if (placeholderRes != 0) {
            placeholderView.setImageResource(placeholderRes);
        } else {
            throw new IllegalArgumentException("Please set the start res.");
        }
    }

    private void ensureLottieView() {
        if (lottieView == null) {
            // 创建Lottie视图
            lottieView = new LottieAnimationView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lottieView.setLayoutParams(lp);
            addView(lottieView);
            // An empty or null asset throws, so setLottieSource or the three-argument constructor
            // must supply one before any play or setProgress call.
            if (!TextUtils.isEmpty(lottieAsset)) {
                lottieView.setAnimation(lottieAsset);
                // Hiding is posted, so the placeholder stays visible until the current message on
                // the view's thread has finished.
                lottieView.post(() -> {
                    // Lottie视图创建后隐藏占位视图
                    placeholderView.setVisibility(View.GONE);
                });
            } else {
                throw new IllegalArgumentException("Please set the lottie json.");
            }
        }
    }

    public boolean playLooped(boolean b){
        ensureLottieView();
        lottieView.loop(b);
        lottieView.cancelAnimation();
        LottieComposition.Factory.fromAssetFileName(getContext(),
                lottieAsset,
                composition -> {
                    lottieView.setComposition(composition);
                    lottieView.playAnimation();
                });
        // Returns false on every path; playback only starts later, in the composition callback.
        return false;
    }

    /**
     * 设置循环播放
     * @param times 循环次数
     */
    public boolean playTimes(int times) {
        ensureLottieView();
        playing = true;
        lottieView.removeAnimatorListener(animationListener);
        playCount = 0;
        lottieView.cancelAnimation();

        animationListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playCount++;
                // Example with times = 3: the first and second ends give playCount 1 and 2 and
                // replay, and the third gives 3, resets the state and calls onFinish. A times
                // value of 1 or less finishes on the first end.
                if (playCount < times) {
                    playLooped(false);
                } else {
                    playCount = 0;
                    playing = false;
                    lottieView.removeAnimatorListener(this);
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            }
        };
        // Each call replaces the previous listener; stopAnimation removes the current one.
        lottieView.addAnimatorListener(animationListener);
        LottieComposition.Factory.fromAssetFileName(getContext(),
                lottieAsset,
                composition -> {
                    lottieView.setComposition(composition);
                    lottieView.playAnimation();
                });
        return false;
    }

    public void stopAnimation(){
        if (lottieView != null) {
            lottieView.removeAnimatorListener(animationListener);
            lottieView.cancelAnimation();
        }
    }

    public void setProgress(float progress) {
        ensureLottieView();
        if (lottieView != null){
            lottieView.setProgress(progress);
        }
    }
}
