/*
 * Plays a looping background track described by bgm/bgm.json inside an asset directory, and
 * attaches that track to a Video as a Music entry. applyBgm reads the config asynchronously.
 * Playback is posted to the main thread, while the Music is set on the video from within the load
 * callback. pause, resume and release all act on a single MediaPlayer that is created lazily and
 * reused across tracks. Each of them catches and prints any exception instead of throwing it.
 */
package com.ali.android.record.helper.bgm;

import android.media.MediaPlayer;

import com.ali.android.record.bean.MagicBgmInfo;
import com.ali.android.record.helper.FileLoader;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.calbenor.base.app.AppContext;

import java.io.File;

/**
 * 背景音乐播放控制
 */
public class BgmPlayer {

    private MediaPlayer player;

    /**
     * 读取bgm目录下的配置，设置视频的音乐并循环播放。
     */
    public void applyBgm(Video video, String assetDir) {
        String bgmDir = assetDir + File.separator + "bgm" + File.separator;
        File dir = new File(bgmDir);
        // Nothing happens, and the video's music is left unchanged, when the bgm directory or its
        // config is missing.
        if (dir.exists()) {
            FileLoader<MagicBgmInfo> loader = new FileLoader<>(bgmDir + "/bgm.json");
            if (loader.hasData()) {
                loader.loadAsync(info -> {
                    String id = info.id;
                    String length = info.length;
                    // info.name is appended directly, so it is taken as relative to the bgm
                    // directory.
                    String path = bgmDir + info.name;
                    File file = new File(path);
                    // A config that names a missing file neither plays anything nor changes the
                    // video's music.
                    if (file.exists()) {
                        AppContext.postToMain(() -> {
                            prepareAndPlay(path);
                        });
                        Music music = new Music();
                        music.setId(id);
                        music.setPath(path);
                        music.setStartTime(0);
                        // length must parse as a long; it becomes the end time, with the start
                        // time fixed at 0.
                        music.setEndTime(Long.parseLong(length));
                        music.setType(-1000);
                        video.setMusic(music);
                    }
                }, MagicBgmInfo.class);
            }
        }
    }

    private void prepareAndPlay(String bgm) {
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // reset() lets the existing player take a new data source when applyBgm is called
            // again.
            player.reset();
            player.setDataSource(bgm);
            player.prepare();
            player.setLooping(true);
            player.setOnPreparedListener(mp -> player.start());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            // Starts playback only when a player exists and is not already playing.
            if (player != null && !player.isPlaying()) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    // Stops playback, if it is running, before releasing the player.
                    player.stop();
                }
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
