/*
 * Drives the on-screen combo for repeated gift sends: each showCombo call counts a tap, pulses the
 * combo text and number, and starts or keeps a frame-by-frame gift animation. Two main-thread
 * runnables are re-posted on every tap, so both fire one second after the latest tap.
 * resetRunnable then closes the combo and reports its count through the listener. hideRunnable
 * lets the frame animation stop replaying. updateCombo owns the counter and the combo view
 * animations, while playGiftAnimation and loadAnimConfig own the frame animation and its per-gift
 * size and timing.
 */
package com.calbenor.android.ui.ugc.reward;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.reward.util.RewardAnalytics;
import com.calbenor.android.ui.ugc.reward.util.RewardCache;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.ui.ugc.reward.data.AnimConfig;
import com.calbenor.android.ui.widgets.ComboNumView;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.FrameAnimator;
import com.calbenor.base.util.IoUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class GiftComboController {

    private ValueAnimator numScaleAnimator;
    private ValueAnimator comboScaleAnimator;
    private Animator fadeOutAnimator;
    private Animator fadeInAnimator;

    private FrameAnimator frameAnimation;
    /**
     * Gift whose animation is on screen and whose combo is counted; showCombo compares it by id,
     * but playGiftAnimation compares it by reference.
     */
    private Gift currentGift;
    private ComboNumView comboNum;
    private TextView comboText;
    private ImageView animView;
    private ViewGroup container;
    /**
     * True from a tap until one second after the latest tap; while true, a finished frame
     * animation is started again instead of hidden.
     */
    private boolean hideScheduled = false;

    /**
     * Taps counted in the current combo; 0 means no combo is showing.
     */
    private int comboCount = 0;

    private MGMediaInfo mediaInfo;
    private RewardDialog.GiftSendListener listener;

    public void setListener(RewardDialog.GiftSendListener listener) {
        this.listener = listener;
    }

    public GiftComboController(ViewGroup container, MGMediaInfo mediaInfo){
        this.container = container;
        animView = (ImageView) container.findViewById(R.id.anim_playground);
        comboNum = (ComboNumView) container.findViewById(R.id.combo_num);
        comboText = (TextView) container.findViewById(R.id.combo_anim);
        this.mediaInfo = mediaInfo;
    }

    public void showCombo(Gift gift){
        // Removing and re-posting moves the hide deadline to one second after this tap, so rapid
        // taps keep the animation replaying.
        hideScheduled = true;
        AppContext.removeFromMain(hideRunnable);
        AppContext.postToMainDelayed(hideRunnable, 1000);

        if (currentGift != null) {
            // The same gift id continues the combo, e.g. a third tap on the same gift within a
            // second moves the count from 2 to 3.
            if (currentGift.getId() == gift.getId()) {
                updateCombo(comboCount + 1);
            } else {
                // A different gift first closes the old combo, which reports the old gift because
                // currentGift has not changed yet. That close's fade-out is then cancelled so it
                // does not override the fade-in for the new count of 1.
                updateCombo(0);
                if (fadeOutAnimator != null) fadeOutAnimator.cancel();
                updateCombo(1);
            }
        } else {
            updateCombo(1);
        }

        // This runs after the count update, so the updates above still see the previous gift as
        // currentGift.
        playGiftAnimation(gift);

        // When the reset deadline passes with no new tap, updateCombo(0) closes the combo.
        AppContext.removeFromMain(resetRunnable);
        AppContext.postToMainDelayed(resetRunnable, 1000);
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            updateCombo(0);
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideScheduled = false;
        }
    };

    /**
     * A count of 0 closes the combo and fades the text out, and a count of 1 fades the text in.
     * Any non-zero count pulses the text and pops the number.
     */
    public void updateCombo(int count){
        // Closing a combo that has counted taps reports it once, e.g. 3 taps send the gift with
        // count 3 to analytics and onComboEnded. A second call with 0 reports nothing because
        // comboCount is already 0.
        if (count == 0 && comboCount !=0 && currentGift != null) {
            RewardAnalytics.trackGiftSending(currentGift, comboCount, mediaInfo);
            // tmp is the same Gift object as currentGift, so setCount also changes the gift held
            // here.
            Gift tmp = currentGift;
            tmp.setCount(comboCount);
            listener.onComboEnded(tmp);
        }
        comboCount = count;
        if (comboCount == 0) {
            comboNum.setVisibility(View.GONE);
            // Both fades are cancelled first, so the new fade-out, which starts from the current
            // alpha, is the only animation driving the text.
            if (fadeOutAnimator != null) fadeOutAnimator.cancel();
            if (fadeInAnimator != null) fadeInAnimator.cancel();
            fadeOutAnimator = ObjectAnimator.ofFloat(comboText, "alpha", comboText.getAlpha(), 0);
            fadeOutAnimator.setDuration(200);
            fadeOutAnimator.start();
            comboCount = 0;
            return;
        }
        if (comboCount == 1) {
            fadeInAnimator = ObjectAnimator.ofFloat(comboText, "alpha", 0, 1);
            fadeInAnimator.setDuration(200);
            fadeInAnimator.start();
        }

        // The text scales from 1 to 1.2 and back, 150 ms each way through one reversed repeat,
        // giving a 300 ms pulse per tap. The previous pulse is cancelled so that quick taps
        // restart it.
        if (comboScaleAnimator != null) comboScaleAnimator.cancel();
        comboText.setAlpha(1f);
        comboScaleAnimator = ValueAnimator.ofFloat(1, 1.2f);
        comboScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                comboText.setScaleY((Float)animation.getAnimatedValue());
                comboText.setScaleX((Float)animation.getAnimatedValue());
                comboText.requestLayout();
            }
        });
        comboScaleAnimator.setDuration(150);
        comboScaleAnimator.setRepeatCount(1);
        comboScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        comboScaleAnimator.start();

        // The number grows from 0.8 to full size over 300 ms on each tap.
        if (numScaleAnimator != null) numScaleAnimator.cancel();
        numScaleAnimator = ValueAnimator.ofFloat(0.8f, 1);
        numScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                comboNum.setScaleX((Float)animation.getAnimatedValue());
                comboNum.setScaleY((Float)animation.getAnimatedValue());
                comboNum.requestLayout();
            }
        });
        numScaleAnimator.setDuration(300);
        numScaleAnimator.start();

        comboNum.setVisibility(View.VISIBLE);
        comboNum.setNum(comboCount);

        ViewUtils.performHaptic(comboText);
    }

    /**
     * Returns early when the same gift object is already current, so the running animation keeps
     * replaying.
     */
    private void playGiftAnimation(Gift gift){
        if (gift == currentGift) {
            return;
        }
        currentGift = gift;
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        // Without a readable config no animation starts, although currentGift is already set to
        // the new gift.
        AnimConfig config = loadAnimConfig(gift);
        if (config != null) {
            // Config width and height are in dp and are converted to pixels here.
            animView.getLayoutParams().width = ScreenUtils.dpToPx(config.getW());
            animView.getLayoutParams().height = ScreenUtils.dpToPx(config.getH());
            animView.requestLayout();
            String path = RewardCache.getGiftDir(gift);
            frameAnimation = new FrameAnimator(animView, path, config.getCount(), config.getFrameDur(), false);
            frameAnimation.start();
            frameAnimation.setListener(new FrameAnimator.FrameListener() {
                @Override
                public void onStart() {
                    animView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    // If a tap came in the last second, hideScheduled is still true and the
                    // animation plays again. Otherwise the view hides and currentGift is cleared,
                    // so the next tap starts a fresh animation, even for the same gift.
                    if(!hideScheduled) {
                        animView.setVisibility(View.INVISIBLE);
                        frameAnimation = null;
                        currentGift = null;

                    } else {
                        frameAnimation.start();
                    }
                }
                @Override
                public void onLoop() {
                }
            });
        }

    }

    /**
     * Joins the config file's lines with no line breaks and parses the result as JSON. Any
     * exception, such as a missing file, leaves the result null.
     */
    private AnimConfig loadAnimConfig(Gift gift){
        BufferedReader reader = null;
        FileReader fileReader = null;
        AnimConfig config = null;
        try {
            fileReader = new FileReader(RewardCache.getGiftConfigPath(gift));
            reader = new BufferedReader(fileReader);
            String tmp = "", line;
            while ((line = reader.readLine()) != null) {
                tmp += line;
            }
            config = new Gson().fromJson(tmp, AnimConfig.class);
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(fileReader);
        }
        return config;
    }
}
