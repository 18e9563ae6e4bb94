/*
 * Drives a panel of four time-effect choices: original, back-in-time (reverse playback), repeat
 * and slow motion. A click highlights the chosen item, stores the choice as the EffectEditView's
 * current time effect and applies it to the MagicPlayerView; the edit view calls back through
 * onTimeEffectTypeChanged so repeat and slow motion are re-applied when it changes the type.
 * refreshEffect re-applies the stored choice, and buildEffect turns it into an Effect whose repeat
 * or slow point is a percentage of the player's duration. The constructor wires views and clicks,
 * but bind must be called before any click, refresh or buildEffect, since they all read editView.
 */
package com.ali.android.record.controller.effect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Effect;
import com.ali.android.record.ui.widget.frameedit.BaseFrameEditView;
import com.ali.android.record.ui.widget.frameedit.EffectEditView;
import com.ali.android.record.ui.widget.frameedit.TimeEffectEditChooseView;
import com.ali.android.record.utils.EffectEditConverter;
import com.ali.android.record.utils.RecordAnalytics;
import com.garbeto.media.facade.timeline.SpeedCurve;
import com.garbeto.media.facade.timeline.TransitionCurve;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.ImageLottieView;

/**
 * 变速面板
 */
public class TimeEffectPanel implements View.OnClickListener, EffectEditView.TimeEffectTypeListener {

    private ViewGroup root;
    private View originLayout;
    private View backLayout;
    private View repeatLayout;
    private View slowLayout;

    private ImageLottieView backLottieView;
    private ImageLottieView repeatLottieView;
    private ImageLottieView slowLottieView;

    private RelativeLayout originIconLayout;
    private RelativeLayout backIconLayout;
    private RelativeLayout repeatIconLayout;
    private RelativeLayout slowIconLayout;

    private TextView originName;
    private TextView backName;
    private TextView repeatName;
    private TextView slowName;

    private EffectEditView editView;
    private MagicPlayerView player;
    /**
     * Guards loadLotties so the animations are set up and played only on the first call.
     */
    private boolean firstLoad = true;
    private Context context;
    /**
     * Passed unchanged to every analytics report.
     */
    private int sourceId;

    public TimeEffectPanel(ViewGroup containerLayout, MagicPlayerView playerView, int sourceId) {
        this.root = containerLayout;
        this.player = playerView;
        this.sourceId = sourceId;
        this.context = this.root.getContext();
        findViews();
        bindClicks();
        initIconSizes();
    }

    private void findViews() {
        originLayout = root.findViewById(R.id.effect_time_origin_layout);
        backLayout = root.findViewById(R.id.effect_time_back_layout);
        repeatLayout = root.findViewById(R.id.effect_time_repeat_layout);
        slowLayout = root.findViewById(R.id.effect_time_slow_layout);

        backLottieView = root.findViewById(R.id.effect_time_back_lottie_view);
        repeatLottieView = root.findViewById(R.id.effect_time_repeat_lottie_view);
        slowLottieView = root.findViewById(R.id.effect_time_slow_lottie_view);

        originIconLayout = root.findViewById(R.id.effect_time_origin_icon_layout);
        backIconLayout = root.findViewById(R.id.effect_time_back_icon_layout);
        repeatIconLayout = root.findViewById(R.id.effect_time_repeat_icon_layout);
        slowIconLayout = root.findViewById(R.id.effect_time_slow_icon_layout);

        originName = root.findViewById(R.id.effect_time_origin_name);
        backName = root.findViewById(R.id.effect_time_back_name);
        repeatName = root.findViewById(R.id.effect_time_repeat_name);
        slowName = root.findViewById(R.id.effect_time_slow_name);
    }

    private void bindClicks() {
        originLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        slowLayout.setOnClickListener(this);
    }

    /**
     * Registers this panel as the edit view's time-effect listener and, if the edit view already
     * holds a choice, highlights it so the panel reflects a restored state.
     */
    public void bind(EffectEditView effectTaskFrameView) {
        this.editView = effectTaskFrameView;
        effectTaskFrameView.setTimeEffectListener(this);

        if (editView.getCurTimeEffectInfo() != null) {
            highlightType(editView.getCurTimeEffectInfo().getTimeEffectType());
        }
    }

    /**
     * Only the back, repeat and slow items get a computed width; the original item keeps its width
     * from the layout.
     */
    private void initIconSizes() {
        fixIconWidth(backLayout);
        fixIconWidth(repeatLayout);
        fixIconWidth(slowLayout);
    }

    @Override
    public void onClick(View v) {
        resetIconBackgrounds();
        resetTextColors();

        // Choosing original pauses playback if it has started and leaves reverse playback, then
        // stores a fresh original choice.
        if (v.getId() == R.id.effect_time_origin_layout) {
            if (player.isPlaybackStarted()) {
                player.pausePlayback();
            }
            highlightType(TimeEffectEditChooseView.TimeEffectType.Original);
            resetOriginEffect();
            editView.setCurTimeEffectInfo(TimeEffectEditChooseView.TimeEffectInfo.builder().timeEffectType(TimeEffectEditChooseView.TimeEffectType.Original).build());
        } else if (v.getId() == R.id.effect_time_back_layout) {
            highlightType(TimeEffectEditChooseView.TimeEffectType.BackInTime);
            // Reverse playback is entered and a new choice stored only when the current choice is
            // not already back-in-time, so clicking it twice does not restart it.
            if (editView.getCurTimeEffectInfo() == null || editView.getCurTimeEffectInfo().getTimeEffectType() != TimeEffectEditChooseView.TimeEffectType.BackInTime) {
                resetBackInTime();
                editView.setCurTimeEffectInfo(TimeEffectEditChooseView.TimeEffectInfo.builder().timeEffectType(TimeEffectEditChooseView.TimeEffectType.BackInTime).build());
            }
        } else if (v.getId() == R.id.effect_time_repeat_layout) {
            // The choice is stored before applyRepeat because computeStartPercent reads the start
            // of the edit view's current time effect, so applying first would use the previous
            // choice.
            highlightType(TimeEffectEditChooseView.TimeEffectType.Repeat);
            editView.setCurTimeEffectInfo(TimeEffectEditChooseView.TimeEffectInfo.builder().timeEffectType(TimeEffectEditChooseView.TimeEffectType.Repeat).build());
            applyRepeat();
        } else if (v.getId() == R.id.effect_time_slow_layout) {
            highlightType(TimeEffectEditChooseView.TimeEffectType.SlowMotion);
            editView.setCurTimeEffectInfo(TimeEffectEditChooseView.TimeEffectInfo.builder().timeEffectType(TimeEffectEditChooseView.TimeEffectType.SlowMotion).build());
            applySlowMotion();
        }

        // Each of the four branches leaves a current time effect set, so the tag here is the type
        // just chosen or, for a repeated back-in-time click, the existing one.
        RecordAnalytics.reportDuangEffect(sourceId, EffectEditConverter.timeEffectTag(editView.getCurTimeEffectInfo().getTimeEffectType()), "select");
    }

    /**
     * Every item is reset first, so exactly one item ends up highlighted for the four handled
     * types.
     */
    public void highlightType(TimeEffectEditChooseView.TimeEffectType timeEffectType) {
        resetIconBackgrounds();
        resetTextColors();

        switch (timeEffectType) {
            case Original:
                originIconLayout.setBackgroundResource(R.drawable.effect_time_original_press_bg);
                originName.setTextColor(context.getResources().getColor(R.color.effect_origin_select_color));
                break;
            case BackInTime:
                backIconLayout.setBackgroundResource(R.drawable.effect_time_back_press_bg);
                backName.setTextColor(context.getResources().getColor(R.color.effect_back_select_color));
                break;
            case Repeat:
                repeatIconLayout.setBackgroundResource(R.drawable.effect_time_repeat_press_bg);
                repeatName.setTextColor(context.getResources().getColor(R.color.effect_repeat_select_color));
                break;
            case SlowMotion:
                slowIconLayout.setBackgroundResource(R.drawable.effect_time_slowmotion_press_bg);
                slowName.setTextColor(context.getResources().getColor(R.color.effect_slow_select_color));
                break;
        }
    }

    /**
     * Both reverse-playback helpers do nothing when no player was given.
     */
    private void resetOriginEffect() {
        if (player != null) {
            player.exitReversePlayback();
        }
    }

    private void resetBackInTime() {
        if (player != null) {
            player.enterReversePlayback();
        }
    }

    private void applyRepeat() {
        if (player != null) {
            // The repeat curve carries only the start percentage, passed through setMode.
            SpeedCurve speedCurve = new SpeedCurve();
            speedCurve.setMode(computeStartPercent());
            player.setRepeatEffect(speedCurve);
        }
    }

    /**
     * Start and total duration end up at the same scale: duration 5000 with a start of 20 percent
     * gives a start of 5000 × 10 × 20 = 1,000,000 and a total of 5000 × 1000 = 5,000,000, i.e. 20
     * percent of the total, since multiplying by 10 equals multiplying by 1000 and dividing by
     * 100.
     */
    private void applySlowMotion() {
        if (player != null) {
            TransitionCurve transitionCurve = new TransitionCurve();
            transitionCurve.setMode(computeStartPercent());
            transitionCurve.setStart(player.getDuration() * 10L * computeStartPercent());
            transitionCurve.setTotalDuration(player.getDuration() * 1000L);
            player.setSlowEffect(transitionCurve);
        }
    }

    private void resetIconBackgrounds() {
        originIconLayout.setBackgroundResource(R.drawable.effect_time_original_bg);
        backIconLayout.setBackgroundResource(R.drawable.effect_time_back_bg);
        repeatIconLayout.setBackgroundResource(R.drawable.effect_time_repeat_bg);
        slowIconLayout.setBackgroundResource(R.drawable.effect_time_slowmotion_bg);
    }

    private void resetTextColors() {
        originName.setTextColor(context.getResources().getColor(R.color.C51));
        backName.setTextColor(context.getResources().getColor(R.color.C51));
        repeatName.setTextColor(context.getResources().getColor(R.color.C51));
        slowName.setTextColor(context.getResources().getColor(R.color.C51));
    }

    /**
     * Each of the three animations is given its asset and fallback drawable and played three
     * times.
     */
    public void loadLotties() {
        if (firstLoad) {
            backLottieView.setLottieSource("effect_backintime.json", R.drawable.effect_time_back);
            backLottieView.playTimes(3);
            repeatLottieView.setLottieSource("effect_repeat.json", R.drawable.effect_time_repeat);
            repeatLottieView.playTimes(3);
            slowLottieView.setLottieSource("effect_slowmotion.json", R.drawable.effect_time_slowmotion);
            slowLottieView.playTimes(3);
            firstLoad = false;
        }
    }

    /**
     * Only leaves reverse playback; it does not call pausePlayback on the player.
     */
    public void pausePlayback() {
        resetOriginEffect();
    }

    /**
     * Re-applies the stored choice to the player, with any type other than back-in-time, slow
     * motion or repeat treated as original; with no stored choice nothing happens.
     */
    public void refreshEffect() {
        TimeEffectEditChooseView.TimeEffectInfo timeEffectInfo = editView.getCurTimeEffectInfo();
        if (timeEffectInfo != null) {
            if (timeEffectInfo.getTimeEffectType() == TimeEffectEditChooseView.TimeEffectType.BackInTime) {
                resetBackInTime();
            } else if (timeEffectInfo.getTimeEffectType() == TimeEffectEditChooseView.TimeEffectType.SlowMotion) {
                applySlowMotion();
            } else if (timeEffectInfo.getTimeEffectType() == TimeEffectEditChooseView.TimeEffectType.Repeat) {
                applyRepeat();
            } else {
                resetOriginEffect();
            }
        }
    }

    /**
     * Requires a current time effect on the edit view. Codes 2 and 3 from
     * EffectEditConverter.toTimeEffectCode fill the repeat point or slow point respectively with
     * the start percentage, and the unused point stays -1; e.g. code 3 at 40 percent gives slow
     * point 40 and repeat point -1.
     */
    public Effect buildEffect() {
        int timeEffectType = EffectEditConverter.toTimeEffectCode(editView.getCurTimeEffectInfo().getTimeEffectType());
        int repeatPoint = -1;
        if (timeEffectType == 2) {
            repeatPoint = computeStartPercent();
        }
        int slowPoint = -1;
        if (timeEffectType == 3) {
            slowPoint = computeStartPercent();
        }
        Effect effect = new Effect();
        effect.setRepeatPoint(repeatPoint);
        effect.setType(timeEffectType);
        effect.setSlowPoint(slowPoint);
        return effect;
    }

    // Start of the current time effect as a percentage of the player's duration
    private int computeStartPercent() {
        long duration = player.getDuration();
        // The start is divided by PIXELS_PER_UNIT before being compared with the duration, and the
        // cast truncates: a converted start of 1500 against a duration of 6000 gives 1500 × 100 /
        // 6000 = 25.
        return (int) (editView.getCurTimeEffectInfo().getStart() / BaseFrameEditView.PIXELS_PER_UNIT * 100.0F / duration);
    }

    /**
     * Only slow motion and repeat are re-applied here; reverse and original changes from the edit
     * view are ignored.
     */
    @Override
    public void onTimeEffectTypeChanged(TimeEffectEditChooseView.TimeEffectType timeEffectType) {
        if (timeEffectType == TimeEffectEditChooseView.TimeEffectType.SlowMotion) {
            applySlowMotion();
        } else if (timeEffectType == TimeEffectEditChooseView.TimeEffectType.Repeat) {
            applyRepeat();
        }
    }

    /**
     * Four and a half items fit in the screen width after 72dp is set aside: a 1080-pixel screen
     * at density 3 gives (1080 − 216) / 4.5 = 192 pixels per item. A height of -1 is
     * ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private void fixIconWidth(View layout) {
        int itemWidth = (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(72.0F)) / 4.5);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = -1;
        layout.setLayoutParams(layoutParams);
    }

}
