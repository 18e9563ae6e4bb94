/*
 * Plays several audio sources at once by mixing their decoded PCM into one AudioPlayer stream.
 * Most public calls queue Runnables on actions; a codec thread (run) drains that queue, waits
 * while paused, then steps every AudioCodec and mixes the converted bytes. Mixed buffers go to a
 * HandlerThread that writes them to the player and the voice listener, with a three-permit
 * semaphore limiting how many are in flight. The threads and player are created lazily by the
 * first play or preload, and clean ends the codec thread, which then tears them down.
 */
package com.uc.falcon.sound;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.uc.falcon.base.ISoundPlayer;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.decode.InputExistence;
import com.uc.falcon.decode.StringUtil;

import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public class MixSoundPlayer implements ISoundPlayer,Runnable {

    private AudioPlayer player;
    private Vector<AudioCodec> codecs;

    /**
     * Three permits: the codec thread takes one per posted buffer and blocks while three writes
     * are still pending.
     */
    private Semaphore sem;

    private Handler playerHandler;

    private HandlerThread playerThread;

    /**
     * Commands for the codec thread; queuing them keeps codec start, stop and list changes on that
     * one thread.
     */
    private Queue<Runnable> actions = new ConcurrentLinkedQueue<Runnable>();

    private int sampleRate = 44100;

    private int channelCount = 1;

    private boolean isPlayerInit = false;

    private Thread codecThread;

    private boolean codecFlag;

    private FalconContext context;

    private final Object LOCK = new Object();

    private final Object PLAYERLOCK = new Object();

    private boolean pause=false;

    private OnVoiceListener voiceListener;

    public MixSoundPlayer(FalconContext context,OnVoiceListener listener){
        this.context = context;
        this.voiceListener = listener;
        codecs = new Vector<AudioCodec>();
    }

    public void setOutputSampleRate(int rate){
        this.sampleRate = rate;
    }

    public void setChannelCount(int channelCount){
        this.channelCount = channelCount;
        // Codecs already created keep the channel count they were given; only codecs created later
        // by doPreload use the new value.
        if(player != null)player.setChannelConfig(channelCount==2?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO);
    }

    private void checkPlayerInit(){
        if(!isPlayerInit){
            isPlayerInit = true;
            // The new codec thread's run also locks PLAYERLOCK, so it cannot use playerHandler
            // until this block has set it. A setup after clean likewise waits until the old thread
            // has released its player.
            synchronized (PLAYERLOCK) {
                sem = new Semaphore(3);
                player = new AudioPlayer();
                player.setAudioRate(sampleRate);
                player.setChannelConfig(channelCount == 2?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO);

                codecFlag = true;
                codecThread = new Thread(null,this,"codec thread");
                codecThread.start();

                playerThread = new HandlerThread("player thread");
                playerThread.start();

                playerHandler = new Handler(playerThread.getLooper());
            }
        }
    }
    private void resumeNotify(){
        pause = false;
        synchronized (LOCK){
            LOCK.notifyAll();
        }
    }

    public AudioCodec getCodec(String url){
        // Returns null for a blank url or one that InputExistence.exists rejects, even if a codec
        // with that key is loaded.
        if(url == null || "".equals(url.trim()))return null;
        if(InputExistence.exists(url)){
            for (AudioCodec codec : codecs.toArray(new AudioCodec[0])) {
                if(codec.getKey().equals(url))return codec;
            }
            return null;
        }
        return null;
    }

    private AudioCodec doPreload(String url){
        AudioCodec codec = getCodec(url);
        if(codec == null) {
            codec = new AudioCodec(url);
            codec.setOutputChannelCount(channelCount);
            codec.setOutputSampleRate(sampleRate);
            // The listener learns the output format only when the first codec is added: channel
            // count, sample rate and 16-bit encoding.
            if(codecs.size() == 0 && voiceListener!=null)voiceListener.onVoiceInfoChanged(channelCount,sampleRate,AudioFormat.ENCODING_PCM_16BIT);
            codecs.add(codec);
            codec.startCodec();
            // Preloaded codecs start paused; play later sets the loop count and starts them.
            codec.pause();
        }
        return codec;
    }

    @Override
    public void replay(){
        resumeNotify();
        if(codecs!=null && codecs.size()>0){
            actions.add(new Runnable() {
                @Override
                public void run() {
                    for(AudioCodec codec:codecs){
                        codec.stopCodec();
                        codec.startCodec();
                    }
                }
            });
        }
    }

    @Override
    public void preload(final String url){
        if(StringUtil.isEmpty(url))return;
        checkPlayerInit();
        actions.add(new Runnable() {
            @Override
            public void run() {
                doPreload(url);
            }
        });
    }

    @Override
    public void play(final String url,final int loop){
        if(StringUtil.isEmpty(url))return;
        checkPlayerInit();
        actions.add(new Runnable() {
            @Override
            public void run() {
                AudioCodec codec = doPreload(url);
                if(codec != null) {
                    codec.setLoop(loop);
                    codec.startCodec();
                }
            }
        });
    }
    @Override
    public void pause(String url){
        // Unlike stop and unload, pausing and resuming one source call the codec directly on the
        // caller's thread instead of queuing.
        AudioCodec codec = getCodec(url);
        if(codec != null){
            codec.pause();
        }
    }
    @Override
    public void resume(String url){
        AudioCodec codec = getCodec(url);
        if(codec != null){
            codec.resume();
        }
    }

    @Override
    public void stop(String url){
        final AudioCodec codec = getCodec(url);
        if(codec != null){
            actions.add(new Runnable() {
                @Override
                public void run() {
                    codec.stopCodec();
                }
            });

        }
    }

    @Override
    public void unload(final String url){
        final AudioCodec codec = getCodec(url);
        if(codec != null){
            actions.add(new Runnable() {
                @Override
                public void run() {
                    codec.stopCodec();
                    codecs.remove(codec);
                }
            });
        }
    }
    @Override
    public void pause(){
        // The flag makes the codec thread wait on LOCK at its next loop until resumeNotify clears
        // it.
        pause = true;
        if(codecs!=null && codecs.size()>0) {
            for (AudioCodec codec : codecs.toArray(new AudioCodec[0])) {
                codec.pause();
            }
        }
    }
    @Override
    public void resume(){
        resumeNotify();
        if(codecs!=null && codecs.size()>0){
            checkPlayerInit();
            for (AudioCodec codec : codecs.toArray(new AudioCodec[0])) {
                codec.resume();
            }
        }
    }
    @Override
    public void clean(){

        if(codecs!=null && codecs.size()>0){
            // When codecs exist, clearing codecFlag is deferred to the codec thread so the codecs
            // are stopped first; the loop then ends after that pass.
            actions.add(new Runnable() {
                @Override
                public void run() {
                    for(AudioCodec codec :codecs){
                        codec.stopCodec();
                    }
                    codecs.clear();
                    codecFlag = false;
                }
            });
        }else{
            codecFlag = false;
        }

    }

    @Override
    public void run(){
        synchronized (PLAYERLOCK){
            player.start();
            while (codecFlag){
                // Queued commands run before each step, so stops and unloads take effect before
                // the next mix.
                while (actions.size()>0){
                    actions.poll().run();
                }
                synchronized (LOCK){
                    if(pause){
                        try {
                            LOCK.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                codecStep();
            }
            // Taking all three permits waits until every posted write has finished, so the looper
            // quits and the player is released only when nothing still uses it. Clearing
            // isPlayerInit lets a later play set everything up again.
            sem.acquireUninterruptibly(3);
            playerHandler.getLooper().quit();
            player.stop();
            player.release();
            isPlayerInit = false;
        }
    }

    private void codecStep(){

        if(codecs.size()>0){

            // length becomes the smallest byte count ready among playing codecs (4096 and 2048
            // give 2048), so every source contributes an equally long chunk to the mix.
            int length = Integer.MAX_VALUE;
            for(AudioCodec codec:codecs){
                codec.codecStep();
                if(codec.isPlaying() && codec.getConverter().remainingBytes()>0){
                    length = Math.min(length,codec.getConverter().remainingBytes());
                }
            }

            if(length>0){
                byte[] data = null;
                byte[] temp;
                for(AudioCodec codec:codecs){
                    codec.codecStep();
                    if(codec.isPlaying() && codec.getConverter().remainingBytes()>0){
                        temp = codec.getConverter().read(length);
                        if(data == null){
                            data = temp;
                        }else{
                            // Each further source is combined into the running mix with
                            // AudioConverter.composeAudio.
                            data = AudioConverter.composeAudio(data,temp,data.length,temp.length,1,1);
                        }

                    }
                }
                if(data != null){
                    postDataToPlayer(data);
                }
            }

        }

    }

    private void postDataToPlayer(final byte[] data){
        try {
            // Blocks the codec thread while three buffers are already waiting on the player
            // thread; the permit is released after the write.
            sem.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                player.write(data,0,data.length);
                if(voiceListener != null)voiceListener.onVoice(data,System.currentTimeMillis());
                sem.release();
            }
        });
    }
}
