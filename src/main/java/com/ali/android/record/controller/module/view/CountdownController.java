/*
 * Shows a CountdownView over a full-size mask that swallows touches and blocks focus, then reports
 * the end of the countdown to a PlayerListener. Only one countdown runs at a time. countdownView
 * stays non-null until a cancel or finish callback removes the mask and clears it.
 */
package com.ali.android.record.controller.module.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ali.android.record.controller.listener.PlayerListener;
import com.ali.android.record.ui.widget.CountdownView;
import com.calbenor.base.app.AppContext;

/**
 * 倒计时控制器，负责显示倒计时视图，倒计时结束后回调处理
 */
public class CountdownController {

    private ViewGroup container;
    private CountdownView countdownView;

    public CountdownController(ViewGroup container) {
        this.container = container;
    }

    /**
     * 开始倒计时
     *
     * @param maxSecond 倒计时秒数
     * @param listener  倒计时回调
     */
    public void startCountdown(int maxSecond, PlayerListener listener) {
        // While a countdown is active this call does nothing, and the new maxSecond and listener
        // are ignored.
        if (countdownView == null) {
            countdownView = new CountdownView(AppContext.getAppContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            RelativeLayout maskLayout = new RelativeLayout(AppContext.getAppContext());
            maskLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Returning true consumes every touch, so controls beneath cannot be used during the
            // countdown.
            maskLayout.setOnTouchListener((v, event) -> true);
            container.addView(maskLayout, params);
            maskLayout.addView(countdownView, params);
            countdownView.setCountdownOverCallback(new CountdownView.CountdownListener() {
                @Override
                public void onCountdownCancel() {
                    container.removeView(maskLayout);
                    countdownView = null;
                    // A cancelled countdown calls onPlay, while a finished one calls onPause.
                    listener.onPlay();
                }

                @Override
                public void onCountdownFinish() {
                    container.removeView(maskLayout);
                    countdownView = null;
                    listener.onPause();
                }
            });
            countdownView.setMaxCountNumber(maxSecond);
            countdownView.startCountdown();
        }
    }

    /**
     * 取消倒计时
     *
     * @return true 取消成功，false 没有进行中的倒计时
     */
    public boolean cancelCountdown() {
        // Returns false once a callback has cleared the view, or when the view is not counting.
        if (countdownView != null && countdownView.isCounting()) {
            countdownView.stopCountdown();
            return true;
        }
        return false;
    }
}
