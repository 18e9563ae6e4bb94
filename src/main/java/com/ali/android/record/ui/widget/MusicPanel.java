/*
 * Drives a music editing panel with two volume sliders, one for the original sound and one for the
 * music, plus three source options. User drags on a slider are scaled from 0–100 to 0.0–1.0 and
 * sent to the listener, and a separate call is made when the drag ends. setOriginalEnabled,
 * setNormalSelected and the default branch of setMode save a slider's level before showing 0 with
 * a dimmed thumb, and the enabling paths put the saved level back. show and hide switch visibility
 * with a slide animation.
 */
package com.ali.android.record.ui.widget;

import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Music;
import com.calbenor.base.util.ViewUtils;

public class MusicPanel {

    /**
     * Panel container; isShowing reports its visibility, and show and hide change it.
     */
    private View rootView;

    private SeekBar originalVolumeBar;
    private SeekBar musicVolumeBar;
    private TextView musicLabel;
    private TextView recordLabel;
    private TextView normalLabel;
    private View musicSelected;
    private View recordSelected;
    private View normalSelected;
    private LinearLayout volumeBarLayout;
    private LinearLayout soundBarLayout;
    private TextView typeLabel;
    private Animation inAnimation;
    private Animation outAnimation;
    private MusicPanelListener listener;

    /**
     * 记忆之前的Volume, 用于恢复
     */
    private int originalProgress;

    /**
     * Last saved music slider level (0–100). User drags, setVolumes and the default branch of
     * setMode write it, and modes 2–4 and setMusicEnabled(true) restore it.
     */
    private int musicProgress;

    /**
     * Only its type is read, to pick the initial mode; mode 1 is used when it is null.
     */
    private Music music;

    public MusicPanel(View rootView, Music music) {
        this.rootView = rootView;
        this.music = music;
        bindViews();
    }

    /**
     * Looks up every child view, wires both sliders and the three option buttons, then applies the
     * initial mode; setMode has to run last because it touches the labels and markers looked up
     * above.
     */
    private void bindViews() {
        originalVolumeBar = rootView.findViewById(R.id.edit_original_weight);
        // The 0–100 range makes progress divided by 100 the volume fraction, so 35 becomes 0.35.
        originalVolumeBar.setMax(100);
        originalVolumeBar.setProgress(100);
        originalVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported and remembered here. The setProgress calls in
                // setMode, setVolumes and the enable methods also fire this callback, but with
                // fromUser false, so they are ignored.
                if (fromUser) {
                    originalProgress = progress;
                    float value = progress / 100.f;
                    if (listener != null) {
                        listener.onOriginalVolumeChanged(value);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final level once the touch ends, on the same /100 scale.
                if (listener != null) {
                    float value = seekBar.getProgress() / 100.f;
                    listener.onOriginalVolumeChangeEnd(value);
                }
            }
        });
        normalLabel = rootView.findViewById(R.id.btn_music_normal_txt);
        musicLabel = rootView.findViewById(R.id.btn_music_txt);
        recordLabel = rootView.findViewById(R.id.btn_music_record_txt);
        volumeBarLayout = rootView.findViewById(R.id.edit_music_volume_bar_layout);
        soundBarLayout = rootView.findViewById(R.id.edit_music_sound_bar_layout);
        typeLabel = rootView.findViewById(R.id.ugc_edit_bgm_type);
        normalSelected = rootView.findViewById(R.id.selected_normal);
        musicSelected = rootView.findViewById(R.id.selected_music);
        recordSelected = rootView.findViewById(R.id.selected_record);
        musicVolumeBar = rootView.findViewById(R.id.ugc_edit_music_weight);
        musicVolumeBar.setMax(100);
        musicVolumeBar.setProgress(100);
        musicVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    musicProgress = progress;
                    float value = progress / 100.f;
                    if (listener != null) {
                        listener.onMusicVolumeChanged(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    float value = seekBar.getProgress() / 100.f;
                    listener.onMusicVolumeChangeEnd(value);
                }
            }
        });

        // The music button only notifies the listener and does not call setMode itself, unlike the
        // normal button.
        ViewUtils.setOnClickById(rootView, R.id.btn_music_music, v -> {
            if (listener != null) {
                listener.onMusicClicked();
            }
        });
        ViewUtils.setOnClickById(rootView, R.id.btn_music_normal, v -> {
            setMode(1);
            if (listener != null) {
                listener.onNormalClicked();
            }
        });
        // Hiding first means the listener gets onPanelHidden before onRecordClicked.
        ViewUtils.setOnClickById(rootView, R.id.btn_music_record, v -> {
            hide();
            if (listener != null) {
                listener.onRecordClicked();
            }
        });

        // A null music falls back to mode 1, which the default branch of setMode handles.
        setMode(music != null ? music.getType() : 1);
    }

    /**
     * Mode 2 highlights the record option, 3 and 4 highlight the music option, and any other value
     * highlights the normal option; in each case one marker is visible and one label is bold and
     * selected. Modes 2–4 enable the music bar and restore musicProgress, while the rest disable
     * it and show 0. typeLabel shows the voice-effect text only in mode 2.
     */
    public void setMode(int type) {
        switch (type) {
            case 2:
                musicVolumeBar.setEnabled(true);
                recordSelected.setVisibility(View.VISIBLE);
                musicSelected.setVisibility(View.INVISIBLE);
                normalSelected.setVisibility(View.INVISIBLE);
                normalLabel.setSelected(false);
                musicLabel.setSelected(false);
                recordLabel.setSelected(true);
                normalLabel.setTypeface(Typeface.DEFAULT);
                musicLabel.setTypeface(Typeface.DEFAULT);
                recordLabel.setTypeface(Typeface.DEFAULT_BOLD);

                typeLabel.setText(R.string.ugc_voice_effect);
                //视觉Thumb颜色恢复为之前状态
                musicVolumeBar.setProgress(musicProgress);
                musicVolumeBar.setThumb(rootView.getResources().getDrawable(R.drawable.ugc_seekbar_thum));
                break;
            case 3:
            case 4:
                musicVolumeBar.setEnabled(true);
                musicSelected.setVisibility(View.VISIBLE);
                recordSelected.setVisibility(View.INVISIBLE);
                normalSelected.setVisibility(View.INVISIBLE);
                normalLabel.setSelected(false);
                musicLabel.setSelected(true);
                recordLabel.setSelected(false);

                normalLabel.setTypeface(Typeface.DEFAULT);
                recordLabel.setTypeface(Typeface.DEFAULT);
                musicLabel.setTypeface(Typeface.DEFAULT_BOLD);
                typeLabel.setText(R.string.ugc_music_effect);
                //视觉Thumb颜色恢复为之前状态
                musicVolumeBar.setProgress(musicProgress);
                musicVolumeBar.setThumb(rootView.getResources().getDrawable(R.drawable.ugc_seekbar_thum));
                break;
            default:
                // The level must be saved before the bar is zeroed below, or the restore in modes
                // 2, 3 and 4 would get 0. A disabled bar (normal mode already, or music turned off)
                // does not show the music level, so the level saved earlier is kept.
                if (musicVolumeBar.isEnabled()) {
                    musicProgress = musicVolumeBar.getProgress();
                }
                musicVolumeBar.setEnabled(false);
                musicSelected.setVisibility(View.INVISIBLE);
                recordSelected.setVisibility(View.INVISIBLE);
                normalSelected.setVisibility(View.VISIBLE);
                musicLabel.setTypeface(Typeface.DEFAULT);
                recordLabel.setTypeface(Typeface.DEFAULT);
                normalLabel.setTypeface(Typeface.DEFAULT_BOLD);
                normalLabel.setSelected(true);
                musicLabel.setSelected(false);
                recordLabel.setSelected(false);

                typeLabel.setText(R.string.ugc_music_effect);
                musicVolumeBar.setProgress(0);
                musicVolumeBar.setThumb(rootView.getResources().getDrawable
                        (R.drawable.ugc_seekbar_thum_dis));

                break;
        }
    }

    /**
     * Shows or hides both slider rows together; pass a View visibility constant such as
     * View.VISIBLE or View.GONE.
     */
    public void setBarsVisibility(int visibility) {
        if (volumeBarLayout != null) {
            volumeBarLayout.setVisibility(visibility);
            soundBarLayout.setVisibility(visibility);
        }
    }

    /**
     * Enabling restores originalProgress and the normal option's highlight. Disabling saves the
     * current level first and then shows 0 with the dimmed thumb, so 70 goes to 0 and a later
     * enable brings back 70.
     */
    public void setOriginalEnabled(boolean enabled) {
        originalVolumeBar.setEnabled(enabled);

        if (enabled) {
            normalSelected.setVisibility(View.VISIBLE);
            normalLabel.setSelected(true);
            normalLabel.setTypeface(Typeface.DEFAULT_BOLD);

            //视觉Thumb颜色恢复为之前状态
            originalVolumeBar.setProgress(originalProgress);
            originalVolumeBar.setThumb(rootView.getResources().getDrawable(R.drawable.ugc_seekbar_thum));
        } else {
            normalSelected.setVisibility(View.INVISIBLE);
            normalLabel.setSelected(false);
            normalLabel.setTypeface(Typeface.DEFAULT);

            originalProgress = originalVolumeBar.getProgress();
            originalVolumeBar.setProgress(0);
            originalVolumeBar.setThumb(rootView.getResources().getDrawable(R.drawable
                    .ugc_seekbar_thum_dis));
        }
    }

    /**
     * Unlike setOriginalEnabled, disabling here does not save the current level, so enabling
     * returns to whatever musicProgress last held from a drag, setVolumes or setMode.
     */
    public void setMusicEnabled(boolean enabled) {
        musicVolumeBar.setEnabled(enabled);

        if (enabled) {
            musicVolumeBar.setProgress(musicProgress);
            musicVolumeBar.setThumb(rootView.getResources().getDrawable(R.drawable.ugc_seekbar_thum));
        } else {
            musicVolumeBar.setProgress(0);
            musicVolumeBar.setThumb(rootView.getResources().getDrawable(R.drawable.ugc_seekbar_thum_dis));
        }
    }


    /**
     * Only the marker and label follow the flag. The original slider is saved to originalProgress
     * and then zeroed with the dimmed thumb whether the flag is true or false.
     */
    public void setNormalSelected(boolean selected) {
        normalSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        normalLabel.setSelected(selected);
        normalLabel.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        originalProgress = originalVolumeBar.getProgress();
        originalVolumeBar.setProgress(0);
        originalVolumeBar.setThumb(rootView.getResources().getDrawable(R.drawable.ugc_seekbar_thum_dis));

    }

    /**
     * Takes 0.0–1.0 fractions and truncates them to the 0–100 scale, so 0.555 becomes 55. The
     * saved levels are read back from the bars, so they hold the clamped value, and 1.2 is stored
     * as 100.
     */
    public void setVolumes(float volume, float musicVolume) {
        originalVolumeBar.setProgress((int) (originalVolumeBar.getMax() * volume));
        musicVolumeBar.setProgress((int) (musicVolumeBar.getMax() * musicVolume));
        originalProgress = originalVolumeBar.getProgress();
        musicProgress = musicVolumeBar.getProgress();
    }

    public void setListener(MusicPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Becomes false as soon as hide runs, before the slide-out animation ends.
     */
    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Each animation is loaded once on first use and then reused.
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        if (inAnimation == null) {
            inAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.in_from_top);
        }
        rootView.startAnimation(inAnimation);
    }

    /**
     * onPanelHidden fires right away, not when the slide-out animation finishes.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
        if (outAnimation == null) {
            outAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.out_to_top);
        }
        rootView.startAnimation(outAnimation);
        if (listener != null) {
            listener.onPanelHidden();
        }
    }

    /**
     * Values arrive as 0.0–1.0. The Changed methods fire during user drags, and the ChangeEnd
     * methods fire once when a drag's touch ends.
     */
    public interface MusicPanelListener {
        void onPanelHidden();

        void onMusicVolumeChanged(float value);

        void onNormalClicked();

        void onMusicVolumeChangeEnd(float value);

        void onMusicClicked();

        void onOriginalVolumeChanged(float value);

        void onRecordClicked();

        void onOriginalVolumeChangeEnd(float value);
    }
}
