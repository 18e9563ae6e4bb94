/*
 * Lets the user pick one of four playback effects for a Video passed in the intent, preview it in
 * a MagicPlayerView, and return the choice as an Effect. The effect code also indexes effectItems
 * and the layout id list. The repeat and slow points are percentages of the clip, with -1 meaning
 * not yet set. Choosing an item, or a start point on effectSelectedView, reconfigures the player
 * and recomputes the 0–1 progress range in which a hint text appears. The player's progress
 * callbacks then show or hide that hint. Confirming returns the type and both points under
 * key_effect with RESULT_OK.
 */
package com.ali.android.record.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Effect;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.Volume;
import com.ali.android.record.ui.widget.EffectProgressBar;
import com.ali.android.record.ui.widget.UgcEffectItem;
import com.ali.android.record.ui.widget.VideoEffectSelectedView;
import com.ali.android.record.utils.EffectReporter;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 0 - 没有效果
 * 1 - 时光倒流
 * 2 - 瞬间重复
 * 3 - 慢动作
 *
 */
public class VideoEffectActivity extends BaseLifeCycleActivity {
    private VideoEffectSelectedView effectSelectedView;

    private ImageView playButton;
    private ImageView textBackground;
    private TextView playText;

    private EffectProgressBar progressBar;

    private MagicPlayerView playerView;

    private float slowEndTime, slowStartTime; // 设置慢动作时提示文字显示起始点
    private float repeatEndTime, repeatStartTime; // 重复时点提示文字显示起始点

    // 这些变量用来记录状态
    private int repeatPoint, slowPoint;
    /**
     * The effect code from the class comment. It must stay within 0–3 because it indexes
     * effectItems.
     */
    private int effectType;
    /**
     * Clip length as reported by the progress bar. The effect maths multiplies it by 1000 to get
     * the player's times, and divides times by that product to get 0–1 fractions.
     */
    private long duration;
    private Video video;

    private List<UgcEffectItem> effectItems = new ArrayList<>();

    /**
     * Points start at -1 so the configure methods can substitute their default of 40. Duration
     * starts nonzero until setupProgressBar replaces it.
     */
    public VideoEffectActivity() {
        repeatPoint = slowPoint = -1;
        duration = 1;
        effectType = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_effect);
        // The order matters. The views must exist before the player is set up. loadEffect must set
        // video and effectType before the later steps read them. Duration must be known before any
        // effect is configured.
        initViews(); // 初始化控件
        loadEffect(); // 初始化视频特效状态数据
        setupPlayer(); // 初始化播放器
        setupProgressBar(); // 初始化进度显示条
        setupEffectItems(); // 初始化特效选择控件
    }

    //////////////////////////////////////////////////////////////////////////////////
    /////// 初始化页面控件
    private void initViews() {
        ViewUtils.setOnClick(this, R.id.id_iv_back, v -> finish());
        ViewUtils.setOnClick(this, R.id.ugc_edit_effect_next, v -> confirmEffect());
        playerView = (MagicPlayerView) findViewById(R.id.playerView);
        playerView.setOnClickListener(v -> {
            togglePlayback();
        });
        playerView.setOnPlayListener(playListener);
        effectSelectedView = (VideoEffectSelectedView) findViewById(R.id.ugc_edit_effect_progressbar);
        effectSelectedView.setOnEffectSelectListener(effectSelectListener);
        playButton = (ImageView) findViewById(R.id.ugc_edit_effect_play_btn);
        textBackground = (ImageView) findViewById(R.id.ugc_edit_effect_text_bg);
        playText = (TextView) findViewById(R.id.ugc_edit_effect_play_text);
    }


    //////////////////////////////////////////////////////////////////////////////////
    /////// 加载处理视频
    private void loadEffect() {
        // The launching intent must carry a Video under key_video, or the next line fails. A
        // stored Effect restores the type and both points; otherwise the constructor defaults
        // stay.
        video = (Video) getIntent().getSerializableExtra("key_video");
        Effect effect = video.getEffect();
        if (effect != null) {
            effectType = effect.getType();
            repeatPoint = effect.getRepeatPoint();
            slowPoint = effect.getSlowPoint();
        }
    }


    //////////////////////////////////////////////////////////////////////////////////
    /////// 初始化视频播放器
    private void setupPlayer() {
        // Defaults apply when the video has no music or no stored volume: an empty music path with
        // a zero range, full video volume and half music volume.
        String musicPath = "";
        long musicStart = 0, musicEnd = 0;
        Music music = video.getMusic();
        if (music != null) {
            musicPath = music.getPath();
            musicStart = music.getStartTime();
            musicEnd = music.getEndTime();
        }
        float videoVolume = 1.0f, musicVolume = 0.5f;
        Volume volume = video.getVolume();
        if (volume != null) {
            videoVolume = volume.getAudio();
            musicVolume = volume.getMusic();
        }

        playerView.setLooping(false);
        playerView.setMusic(musicPath, musicStart, musicEnd);
        playerView.setDisplayType(1);
        // The video track plays at the stored or default video volume, with or without music.
        playerView.setVolume(videoVolume);
        playerView.setMusicVolume(musicVolume);
    }


    //////////////////////////////////////////////////////////////////////////////////
    /////// 初始化进度显示条
    private void setupProgressBar() {
        progressBar = new EffectProgressBar();
        // Loads the clip at video.getPath() into the strip container. Its duration drives every
        // later time and fraction conversion.
        progressBar.load((LinearLayout) findViewById(R.id.ugc_edit_effect_progressbar_bg),
                video.getPath());
        duration = progressBar.getDuration(); // 保存视频时间
    }

    //////////////////////////////////////////////////////////////////////////////////
    /////// 初始化各个特效选择
    private void setupEffectItems() {
        effectItems.clear();
        View upView = findViewById(R.id.ugc_edit_effect_up);
        TextView dataText = (TextView) findViewById(R.id.ugc_edit_effect_text);
        // The order matches the effect codes 0–3, so each item's index i reaches selectEffect as
        // the code.
        int[] ids = new int[] {
                R.id.ugc_edit_effect_none,
                R.id.ugc_edit_effect_backintime,
                R.id.ugc_edit_effect_repeat,
                R.id.ugc_edit_effect_slow
        };
        for (int i = 0; i < ids.length; i++) {
            UgcEffectItem item = new UgcEffectItem();
            item.bind((RelativeLayout) findViewById(ids[i]), upView, dataText, i, index -> selectEffect(index));
            effectItems.add(item);
        }
        // Highlights the restored or default effect. This requires effectType to be within 0–3.
        effectItems.get(effectType).select();
    }

    /**
     * The old item is unselected only when the choice changes. Picking the current item again
     * still reapplies its effect and reports it.
     */
    private void selectEffect(int index) {
        if (index != effectType) {
            effectItems.get(effectType).unselect();
            effectType = index;
        }
        switch (index) {
            case 0:
                applyNoEffect();
                break;
            case 1:
                applyBackInTime();
                break;
            case 2:
                applyRepeatEffect();
                break;
            case 3:
                applySlowEffect();
                break;
        }
        EffectReporter.reportEffect("select", video, effectType);
    }

    /**
     * Clears the player effect and the selection view's mode, then starts or resumes playback.
     */
    private void applyNoEffect() {
        playerView.clearEffect();
        effectSelectedView.resetMode();
        play();
    }

    /**
     * Only switches the player to reverse and the selection view to its background mode. Unlike
     * the other choices, it does not call play().
     */
    private void applyBackInTime() {
        playerView.setReverseEffect();
        effectSelectedView.setModeBackground();
    }

    /**
     * Playback begins first. configureRepeatEffect then sets the player effect and the hint range.
     */
    private void applyRepeatEffect() {
        play();
        configureRepeatEffect();
    }

    private void applySlowEffect() {
        play();
        configureSlowEffect();
    }


    /**
     * Uses 40 when no point is set. Hands the effect to the player, then turns its start time and
     * play duration into clip fractions by dividing by duration * 1000. Example: duration 20,
     * start 8000 and play duration 2000 give startRate 0.4 and durationRate 0.1, so the repeat
     * hint shows for progress 0.4 to 0.5.
     */
    private void configureRepeatEffect() {
        if (repeatPoint == -1) {
            repeatPoint = 40;
        }
        com.garbeto.media.facade.effect.RepeatEffect repeatEffect = new com.garbeto.media.facade.effect.RepeatEffect();
        repeatEffect.setPoint(repeatPoint);
        playerView.setRepeatEffect(repeatEffect);
        // 控制提示显示的时间段
        float durationRate = repeatEffect.getPlayDuration() / (duration * 1000.0f);
        float startRate = repeatEffect.getStartTime() / (duration * 1000.0f);
        effectSelectedView.setRepeatRange((float)repeatPoint / 100.0f, durationRate);
        repeatStartTime = startRate;
        repeatEndTime = startRate + durationRate;
    }

    private void configureSlowEffect() {
        if (slowPoint == -1) {
            slowPoint = 40;
        }
        com.garbeto.media.facade.effect.SlowEffect slowEffect = new com.garbeto.media.facade.effect.SlowEffect();
        slowEffect.setPoint(slowPoint);
        // slowPoint is a percentage, so duration * 10 * slowPoint is slowPoint percent of duration
        // * 1000. Example: duration 20 and slowPoint 40 give a start of 8000 out of a total of
        // 20000.
        slowEffect.setStartTime(duration * 10 * slowPoint);
        slowEffect.setTotalDuration(duration * 1000);
        playerView.setSlowEffect(slowEffect);
        // The hint range and the selection view's slow range are updated only when
        // getSlowDuration() exceeds 200000. Otherwise slowStartTime and slowEndTime keep their
        // earlier values, which begin at 0.
        if (slowEffect.getSlowDuration() > 200000) {
            // 控制提示显示的时间段
            float durationRate = slowEffect.getPlayDuration() / (duration * 1000.0f);
            float startRate = slowEffect.getStartTime() / (duration * 1000.0f);
            effectSelectedView.setSlowRange((float)slowPoint / 100.0f, durationRate);
            slowStartTime = startRate;
            slowEndTime = startRate + durationRate;
        }
    }

    /**
     * Points are sent as they stand, so a point never set by the user or by a stored Effect
     * returns as -1. The back icon finishes without calling setResult.
     */
    private void confirmEffect() {
        EffectReporter.reportEffect("confirm", video, effectType);
        Effect tempEffect = Effect.builder()
                .type(effectType)
                .repeatPoint(repeatPoint)
                .slowPoint(slowPoint)
                .build();
        Intent intent = new Intent();
        intent.putExtra("key_effect", tempEffect);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    //////////////////////////////////////////////////////////////////////////////////
    /////// 操作视频播放
    private void togglePlayback() {
        if (playerView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * A paused player is resumed rather than started again, and nothing happens while it is
     * already playing. The play button is hidden whenever playback begins here.
     */
    private void play() {
        if (playerView.isPlaying() == false) {
            if (playerView.isPaused()) {
                playerView.resume();
            } else {
                playerView.start();
            }
            playButton.setVisibility(View.GONE);
        }
    }

    private void pause() {
        if (playerView.isPlaying()) {
            playerView.pause();
            playButton.setVisibility(View.VISIBLE);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////
    /////// 提示文字展示
    private void showHint(boolean show, int toastId) {
        // toastId is read only when showing, so callers pass 0 to hide.
        if (show) {
            textBackground.setVisibility(View.VISIBLE);
            playText.setVisibility(View.VISIBLE);
            playText.setText(this.getResources().getString(toastId));
        } else {
            textBackground.setVisibility(View.GONE);
            playText.setVisibility(View.GONE);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////
    /////// Activity 生命周期
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop() in onPause: every return to this screen sets the source again.
        playerView.setDataSource(video.getPath());
        EffectReporter.reportShow(video);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.stop();
        EffectReporter.reportHide(video);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progressBar is used without a null check, so setupProgressBar must have run in onCreate.
        playerView.release();
        progressBar.release();
    }



    //////////////////////////////////////////////////////////////////////////////////
    //////// 控件回调监听
    private MagicPlayerView.OnPlayListener playListener = new MagicPlayerView.OnPlayListener() {
        @Override
        public void onPlayStart() {
            runOnUiThread(() -> playButton.setVisibility(View.GONE));
        }

        @Override
        public void onPlayComplete() {
            // On completion the play button reappears and the selection view's progress goes back
            // to 0.
            runOnUiThread(() -> {
                playButton.setVisibility(View.VISIBLE);
                if (effectSelectedView != null) {
                    effectSelectedView.setProgress(0.0);
                }
            });
        }

        @Override
        public void onPlayProgress(double progress) {
            runOnUiThread(() -> {
                if (effectSelectedView != null) {
                    effectSelectedView.setProgress(progress);
                }
                // progress is compared with the 0–1 fractions computed in configureRepeatEffect
                // and configureSlowEffect. Other effect types always hide the hint.
                if (effectType == 2) { // 重复
                    if (progress >= repeatStartTime && progress <= repeatEndTime) {
                        showHint(true, R.string.lf_ugc_edit_effect_repeat);
                    } else {
                        showHint(false, 0);
                    }
                } else if (effectType == 3) { // 慢动作
                    if (progress >= slowStartTime && progress <= slowEndTime) {
                        showHint(true, R.string.lf_ugc_edit_effect_slow_motion);
                    } else {
                        showHint(false, 0);
                    }
                } else {
                    showHint(false, 0);
                }
            });
        }
    };

    /**
     * A 0–1 start point becomes a truncated whole percentage, so 0.456 becomes 45. Only the repeat
     * and slow effects use it; the other types just start playback.
     */
    private VideoEffectSelectedView.OnEffectSelectListener effectSelectListener = new VideoEffectSelectedView.OnEffectSelectListener() {
        @Override
        public void onEffectSelected(double startPoint) {
            play();
            if (effectType == 2) { // 重复
                repeatPoint = (int) (startPoint * 100);
                configureRepeatEffect();
            } else if (effectType == 3) { // 慢动作
                slowPoint = (int) (startPoint * 100);
                configureSlowEffect();
            }
        }

        @Override
        public void onSeek(double progress) {
            if (playerView != null) {
                // Converts a 0–1 fraction to a time in duration's units, truncated. Duration 15 at
                // progress 0.5 seeks to 7.
                long time = (long) (duration * progress);
                playerView.seekTo(time);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    };
}
