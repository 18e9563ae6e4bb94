/*
 * Gathers optional collaborators for a Falcon instance and, in build, fills each unset one with a
 * default before injecting it. Falcon is constructed first because the default effect processor,
 * detector and sound player all take the new instance, and that constructor also triggers the
 * native SDK init. Outside callers reach the package-private build through Falcon.createInstance.
 */
package com.uc.falcon;

import android.content.Context;

import com.uc.falcon.base.IClock;
import com.uc.falcon.base.IDetector;
import com.uc.falcon.base.IGlProcessor;
import com.uc.falcon.base.ISoundPlayer;
import com.uc.falcon.base.OnDetectListener;
import com.uc.falcon.base.SystemClock;
import com.uc.falcon.detector.AirFaceDetector;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.parser.EffectProcessor;
import com.uc.falcon.sound.DefaultBgMusicPlayer;
import com.uc.falcon.sound.EmptyVoiceListener;
import com.uc.falcon.sound.IBgMusicPlayer;
import com.uc.falcon.sound.MixSoundPlayer;
import com.uc.falcon.sound.OnVoiceListener;

public class FalconBuilder {

    private Context context;
    private IDetector detector;
    private IGlProcessor glProcessor;
    private ISoundPlayer soundPlayer;
    private IBgMusicPlayer bgMusicPlayer;
    private OnDetectListener detectListener;
    private OnVoiceListener voiceListener;
    private IClock clock;
    private IFilter postProcessor;

    public FalconBuilder(Context context) {
        this.context = context;
    }

    public FalconBuilder setBgMusicPlayer(IBgMusicPlayer bgMusicPlayer) {
        this.bgMusicPlayer = bgMusicPlayer;
        return this;
    }

    public FalconBuilder setOnDetectListener(OnDetectListener detectListener) {
        this.detectListener = detectListener;
        return this;
    }

    public FalconBuilder setOnVoiceListener(OnVoiceListener voiceListener) {
        this.voiceListener = voiceListener;
        return this;
    }

    public FalconBuilder setSoundPlayer(ISoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
        return this;
    }

    public FalconBuilder setTimer(IClock clock) {
        this.clock = clock;
        return this;
    }

    public FalconBuilder setPostProcessor(IFilter postProcessor) {
        this.postProcessor = postProcessor;
        return this;
    }

    /**
     * Unset fields are overwritten with the defaults created here, so the builder keeps them after
     * the call.
     */
    Falcon build() {

        Falcon falcon = new Falcon();

        if (glProcessor == null) {
            EffectProcessor effectProcessor = new EffectProcessor(falcon, detectListener);
            // The post-processing filter is attached only when the default EffectProcessor is
            // created here.
            if (postProcessor != null) {
                effectProcessor.setExtraFilter(postProcessor);
            }
            glProcessor = effectProcessor;
        }
        falcon.setGlProcessor(glProcessor);

        if (detector == null) {
            detector = new AirFaceDetector(falcon, context);
        }
        falcon.setDetector(detector);

        if (soundPlayer == null) {

            // The voice listener is used only by the default MixSoundPlayer; an EmptyVoiceListener
            // stands in when none was set.
            if (voiceListener == null) {
                voiceListener = new EmptyVoiceListener();
            }

            soundPlayer = new MixSoundPlayer(falcon, voiceListener);
        }
        falcon.setSoundPlayer(soundPlayer);

        if (bgMusicPlayer == null) {
            bgMusicPlayer = new DefaultBgMusicPlayer();
        }
        falcon.setBgMusicPlayer(bgMusicPlayer);

        if (clock == null) {
            clock = new SystemClock();
        }
        falcon.setClock(clock);
        return falcon;
    }
}
