/*
 * Gets the chosen music ready for recording. It uses a local file when one exists and downloads it
 * otherwise; if the Music lacks a URL, poster or title, it first fetches full material or topic
 * details. Every success path ends in applyLoadedMusic, which unzips archives, hands the track to
 * musicController, resets effects, trims the timeline and reports completion. The shared
 * downloadListener relays download progress and sends success back to applyLoadedMusic through
 * pendingMusic. The fields music, stepListener and state must be set before start.
 */
package com.ali.android.record.controller.recorder.task.step;

import android.text.TextUtils;

import com.ali.android.R;
import com.ali.android.record.config.RecordConfig;
import com.ali.android.record.bean.MaterialDetailResponse;
import com.ali.android.record.bean.MaterialInfo;
import com.ali.android.record.bean.VideoSceneInfo;
import com.ali.android.record.bean.VideoSceneResponse;
import com.ali.android.record.bridge.material.MaterialApi;
import com.ali.android.record.controller.capture.ui.helper.VideoProbe;
import com.ali.android.record.controller.panel.task.model.TaskProgress;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.ZipPathUtil;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ToastUtils;

/**
 * 音乐加载控制器
 */
public class MusicPrepareStep extends PrepareStep {
    /**
     * The music the caller asked for. start reads it and may rewrite its path.
     */
    public Music music;
    private Music pendingMusic; // 正在下载的音乐文件
    /**
     * Registered with the DownloadManager singleton by downloadMusic after each enqueue, and
     * removed only in unregisterListener.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onPending(DownloadInfo task) {

        }

        @Override
        public void onStart(DownloadInfo task) {

        }

        @Override
        public void onProgress(DownloadInfo task) {
            if (stepListener != null) {
                stepListener.onTaskProgress(MusicPrepareStep.this, task.progress);
            }
        }

        @Override
        public void onSuccess(DownloadInfo task) {
            applyLoadedMusic(pendingMusic);
        }

        @Override
        public void onCancel(DownloadInfo task) {

        }

        @Override
        public void onFailure(DownloadInfo task) {
            if (stepListener != null) {
                // 下载失败，需要清除音乐
                pendingMusic.setPath(null);
                // A failed download still marks the step COMPLETED at 100, so the recording flow
                // goes on without music instead of stopping.
                state.state = TaskProgress.COMPLETED;
                stepListener.onTaskProgress(MusicPrepareStep.this, 100);
                stepListener.onTaskComplete(MusicPrepareStep.this);
                ToastUtils.showToast(AppContext.getAppContext().getString(R.string.load_more_fail_click_retry)
                        + task.errorMessage);
            }
        }

        @Override
        public void onError(DownloadInfo task) {

        }
    };

    @Override
    public void start() {
        // The branches are checked in order. A preset path wins; a missing id means no music at
        // all; a full URL, poster and title allow a direct download; anything else needs a detail
        // fetch first.
        if (!TextUtils.isEmpty(music.getPath())) {
            // 本地文件
            musicController.replaceMusic(music);
            applyLoadedMusic(music);
        } else if (TextUtils.isEmpty(music.getId())) {
            // With no id there is nothing to load, so the step completes at once without touching
            // musicController.
            state.state = TaskProgress.COMPLETED;
            stepListener.onTaskProgress(this, 100);
            stepListener.onTaskComplete(this);
        } else if (!TextUtils.isEmpty(music.getUrl()) && !TextUtils.isEmpty(music.getPoster()) &&
                !TextUtils.isEmpty(music.getTitle())) {
            // The file is named by the id, or by the md5 when there is one. For example, id "123"
            // with md5 "ab12" gives the music dir plus "ab12", so the same md5 reuses one cached
            // file.
            String path = StoragePaths.getMusicDir() + music.getId();
            if (!TextUtils.isEmpty(music.getMd5())) {
                path = StoragePaths.getMusicDir() + music.getMd5(); // 优先读取MD5
            }
            music.setPath(path);
            if (FileUtils.isFileExists(music.getPath())) {
                // 本地文件
                applyLoadedMusic(music);
            } else {
                // 下载音乐
                downloadMusic(music);
            }
        } else {
            loadMusic(music);
        }
    }

    @Override
    public void release() {
        // Undoes what this step applied: it clears the music, tells the timeline it is prepared
        // and cancels any download for the requested music's URL.
        musicController.clearMusic();
        timeline.onPrepared();
        if (music != null) {
            DownloadManager.getInstance().cancel(music.getUrl());
        }
    }

    @Override
    public void unregisterListener() {
        // Has to be called separately from release, because release cancels the download but
        // leaves downloadListener registered.
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    private void loadMusic(Music music) {
        // onTaskStart is reported before the detail request, and downloadMusic reports it again if
        // a download follows.
        stepListener.onTaskStart(this);
        // Theme music is fetched as topic details by id and type; all other music is fetched as
        // material details.
        if (music.isMusicTheme()) {
            loadThemeMusic(music);
        } else {
            loadMaterial(music);
        }
    }

    // 普通音乐
    private void loadMaterial(Music music) {
        MaterialApi.fetchMaterialDetail(music.getId(), 0, new ResponseCallback<MaterialDetailResponse>() {
            @Override
            public void onSuccess(MaterialDetailResponse s) {
                // A null response or a null materialVo is handled the same way as a network error.
                if (s != null) {
                    MaterialInfo materialInfo = s.materialVo;
                    if (materialInfo != null) {
                        String path = StoragePaths.getMusicDir() + materialInfo.id;
                        if (!TextUtils.isEmpty(materialInfo.md5)) {
                            path = StoragePaths.getMusicDir() + materialInfo.md5; // 优先读取MD5
                        }
                        String skillType;
                        // At this point music is still the requested one, so its type chooses the
                        // title form. The local variable declared below hides it only from that
                        // line on.
                        if (music.getType() == 4) {
                            skillType = materialInfo.title;
                        } else {
                            skillType = String.format(AppContext.getAppContext().getResources().getString(R.string.origin_sound), materialInfo.singer);
                        }
                        Music music = new Music();
                        music.setId(materialInfo.id);
                        music.setPath(path);
                        // Material music is always stored with type 4, whatever type was
                        // requested.
                        music.setType(4);
                        music.setMd5(materialInfo.md5);
                        music.setUrl(materialInfo.url);
                        music.setTitle(skillType);
                        music.setPoster(materialInfo.poster);
                        if (!FileUtils.isFileExists(music.getPath())) {
                            // 下载音乐
                            downloadMusic(music);
                        } else {
                            // 本地文件
                            applyLoadedMusic(music);
                        }
                    } else {
                        showNetworkError();
                    }
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onError(Throwable error) {
                showNetworkError();
            }
        });
    }

    // 主题音乐
    private void loadThemeMusic(Music music) {
        MaterialApi.fetchTopicDetail(music.getId(), music.getType(), new ResponseCallback<VideoSceneResponse>() {
            @Override
            public void onSuccess(VideoSceneResponse s) {
                if (s != null) {
                    VideoSceneInfo sceneInfo = s.getTopicSetInfo();
                    if (sceneInfo != null) {
                        String path = StoragePaths.getMusicDir() + sceneInfo.id;
                        if (!TextUtils.isEmpty(sceneInfo.md5)) {
                            path = StoragePaths.getMusicDir() + sceneInfo.md5; // 优先读取MD5
                        }
                        String skillType;
                        if (sceneInfo.topicType == 4) {
                            skillType = sceneInfo.title;
                        } else {
                            skillType = String.format(AppContext.getAppContext().getResources().getString(R.string.origin_sound), sceneInfo.singer);
                        }
                        Music music = new Music();
                        music.setId(sceneInfo.id);
                        music.setPath(path);
                        music.setType(sceneInfo.topicType);
                        music.setMd5(sceneInfo.md5);
                        music.setUrl(sceneInfo.url);
                        music.setTitle(skillType);
                        music.setPoster(sceneInfo.poster);
                        if (!FileUtils.isFileExists(music.getPath())) {
                            // 下载音乐
                            downloadMusic(music);
                        } else {
                            // 本地文件
                            applyLoadedMusic(music);
                        }
                    } else {
                        showNetworkError();
                    }
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onError(Throwable error) {
                // A failed topic request still completes the step at 100 and only shows a toast,
                // so recording continues without this music.
                state.state = TaskProgress.COMPLETED;
                stepListener.onTaskProgress(MusicPrepareStep.this, 100);
                stepListener.onTaskComplete(MusicPrepareStep.this);
                ToastUtils.showToastRes(R.string.sound_download_failed);
            }
        });
    }

    private void showNetworkError() {
        // Network failures also end in COMPLETED instead of a failure callback; they differ from
        // the other error paths only in the toast text.
        state.state = TaskProgress.COMPLETED;
        stepListener.onTaskProgress(MusicPrepareStep.this, 100);
        stepListener.onTaskComplete(MusicPrepareStep.this);
        ToastUtils.showToastRes(R.string.g_network_error);
    }

    private void downloadMusic(Music music) {
        stepListener.onTaskStart(this);
        // Saved before the enqueue so that the listener's onSuccess and onFailure act on this
        // Music, which may be a new object built from fetched details.
        pendingMusic = music;
        if (ZipPathUtil.isZipFile(music.getUrl())) {
            // Zip downloads are saved under the md5 with a .zip suffix. For example, md5 "ab12"
            // gives the music dir plus "ab12.zip". applyLoadedMusic later unzips by md5 and points
            // path at the extracted files.
            music.setPath(StoragePaths.getMusicDir() + music.getMd5() + ".zip");
        }
        DownloadRequest ri = new DownloadRequest();
        ri.filePath = music.getPath();
        ri.url = music.getUrl();
        ri.md5 = music.getMd5();
        DownloadManager.getInstance().enqueue(ri);
        DownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Every success path reaches this method, either straight from start or a detail fetch, or
     * through downloadListener. It is the only place that reports completion with the music
     * applied.
     */
    private void applyLoadedMusic(Music music) {
        // While state is CANCELLED, nothing is applied or reported.
        if (state.state != TaskProgress.CANCELLED) {
            // For zip music the path is rewritten before replaceMusic, so the controller and the
            // duration probe below see the extracted audio, not the archive.
            if (ZipPathUtil.isZipFile(music.getUrl())) {
                // 直接用md5解压
                ZipPathUtil.unzipResource(music.getMd5());
                resolveMusicPaths(music);
            }
            if (musicController != null) {
                // replaceMusic runs before logMusic. Subtitles show only when resolveMusicPaths
                // set a subtitle path.
                musicController.replaceMusic(music);
                musicController.logMusic(music);
                if(!TextUtils.isEmpty(music.getSubtitlePath())){
                    musicController.showLyrics();
                }
            }
            // 音乐切换完成后重置特效
            if (effectController != null) {
                effectController.setMusicSkipped();
            }
            // 音乐时长短于最大拍摄时长时更新时间轴
            if (timeline != null) {
                // The timeline is cut to the track length only when the track is shorter than the
                // maximum. For example, with a maximum of 60000, a track of 15000 seeks to 15000,
                // while a track of 90000 leaves the timeline unchanged.
                VideoProbe prober = new VideoProbe(music.getPath());
                long duration = prober.getDuration();
                if (RecordConfig.getMaxDuration() > duration) {
                    timeline.seekTo(duration);
                }
            }
            if (stepListener != null) {
                state.state = TaskProgress.COMPLETED;
                stepListener.onTaskProgress(this, 100);
                stepListener.onTaskComplete(this);
            }
        }
    }

    private void resolveMusicPaths(Music music) {
        // Without a URL there is nothing to resolve, so path and subtitle path are left as they
        // are.
        if (music == null || TextUtils.isEmpty(music.getUrl())) {
            return;
        }
        // Both paths come from the same URL and md5, and the boolean picks which one: true for the
        // audio path, false for the subtitle path. The subtitle path is what later turns on the
        // lyrics.
        music.setPath(ZipPathUtil.resolveShowSkillPath(music.getUrl(), music.getMd5(), true));
        music.setSubtitlePath(ZipPathUtil.resolveShowSkillPath(music.getUrl(), music.getMd5(), false));
    }
}
