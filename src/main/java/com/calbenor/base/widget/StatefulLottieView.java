/*
 * View that switches between a normal image, a Lottie animation and a done image. setState stores
 * the normal and done drawables and the asset name, then shows the normal image. playAnimation
 * creates the Lottie view on first use and plays it over the image. When the animation ends, the
 * view switches back to the image, which now shows the done drawable. showState toggles a
 * half-transparent disabled look, and an optional external listener receives the animation end.
 */
package com.calbenor.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.calbenor.base.R;

/**
 * 带状态切换和动画的View
 */
public class StatefulLottieView extends FrameLayout {
    private LottieAnimationView lottieView;
    private FrameLayout contentContainer;
    private ImageView imageView;
    private int normalRes; // 正常图片
    private int doneRes; // 结束图片
    private String animationAsset; // 动画lottie
    private Animator.AnimatorListener animListener;
    private boolean loop = false; // 是否循环播放，默认为false

    public StatefulLottieView(Context context) {
        this(context, null);
    }

    public StatefulLottieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatefulLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns the root, so contentContainer is this view
        // itself and the layout's children are added to it.
        contentContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_stateful_lottie,
                this, true);
        imageView = contentContainer.findViewById(R.id.img);
    }

    public void playAnimation() {
        // The asset is applied only when the Lottie view is created, so setState must run before
        // the first play, and later asset changes do not reach the existing view.
        if (lottieView == null) {
            lottieView = new LottieAnimationView(getContext());
            contentContainer.addView(lottieView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            lottieView.setAnimation(animationAsset);
        }
        // Loop is reapplied on every call, so a loop value from a later setState takes effect.
        lottieView.loop(loop);
        lottieView.playAnimation();
        // Listeners from an earlier play are removed first, so each play keeps exactly one
        // update listener and one end listener.
        lottieView.removeAllUpdateListeners();
        lottieView.removeAllAnimatorListeners();
        lottieView.addAnimatorUpdateListener(animator -> {
            // 动画更新时隐藏图片
            imageView.setVisibility(INVISIBLE);
        });
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Switches to the done drawable before revealing the image, then hides the Lottie
                // view, and only then forwards the end event.
                showDoneImage();
                imageView.setVisibility(VISIBLE);
                lottieView.setVisibility(GONE);
                if (animListener != null) {
                    animListener.onAnimationEnd(animator);
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                imageView.setVisibility(GONE);
                lottieView.setVisibility(VISIBLE);
            }
        });
    }

    public void setAnimListener(Animator.AnimatorListener animListener) {
        this.animListener = animListener;
    }

    /**
     * 设置Normal和disable状态, disable默认半透明处理
     * @param disable 是否设置为disable状态
     */
    public void showState(boolean disable) {
        if (normalRes != 0) {
            imageView.setImageResource(normalRes);
        }
        // disable=false restores full opacity.
        if (disable) {
            imageView.setAlpha(0.5f);
        } else {
            imageView.setAlpha(1f);
        }
    }

    public void showDoneImage() {
        if (doneRes != 0) {
            imageView.setImageResource(doneRes);
        }
    }

    public void setState(int normalRes, int doneRes, String animationAsset) {
        setState(normalRes, doneRes, animationAsset, false);
    }

    public void setState(int normalRes, int doneRes, String animationAsset, boolean loop) {
        this.normalRes = normalRes;
        this.doneRes = doneRes;
        this.animationAsset = animationAsset;
        this.loop = loop;
        // Applies the normal image immediately, at full opacity.
        showState(false);
    }

    /**
     * 取消lottie动画
     */
    public void cancelAnimation() {
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
    }
}
