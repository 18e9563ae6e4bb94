/*
 * Works out where a music item lives under the app's Music folder and reports it at once when it
 * is already on disk. Otherwise it queues a download through DownloadManager and forwards that
 * download's events to the caller. buildMusicFiles picks the layout from the url: a .zip url
 * becomes an archive plus an unzip directory holding showSkill.mp3 and showSkill.lrc. Any other
 * url becomes a single file named by path or, failing that, by musicId. After a zip finishes
 * downloading it is extracted before onSuccess is called, so the callback sees the extracted
 * paths.
 */
package com.calbenor.base.util;

import android.text.TextUtils;

import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;

import java.io.File;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public class MusicDownloadUtil {
    /**
     * Returns silently, with no callback, when url is empty, or when a non-zip url comes with
     * neither path nor musicId.
     */
    public static void download(String musicId, String path, String url, DownloadCallback callback) {
        MusicFiles musicFiles = buildMusicFiles(musicId, path, url);
        if (musicFiles == null) {
            return;
        }
        if (isDownloaded(musicFiles, path)) {
            callback.onSuccess(musicFiles);
        } else {
            DownloadRequest downloadRequest = new DownloadRequest();
            downloadRequest.url = url;
            // path doubles as the expected MD5 here, matching how isFileValid checks single files.
            downloadRequest.md5 = path;
            downloadRequest.filePath = musicFiles.file;


            DownloadManager.getInstance().enqueue(downloadRequest);
            // Each call registers a new listener on the shared manager, which receives every
            // download's events; comparing urls keeps only the events of this request.
            DownloadManager.getInstance().addListener(new DownloadStateListener() {
                @Override
                public void onPending(DownloadInfo downloadInfo) {
                }

                @Override
                public void onStart(DownloadInfo downloadInfo) {
                    if (url.equals(downloadInfo.request.url)) {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                }

                @Override
                public void onProgress(DownloadInfo downloadInfo) {
                    if (url.equals(downloadInfo.request.url)) {
                        if (callback != null) {
                            callback.onProgress(downloadInfo.progress);
                        }
                    }
                }

                @Override
                public void onSuccess(DownloadInfo downloadInfo) {
                    if (url.equals(downloadInfo.request.url)) {
                        unzipIfNeeded(musicFiles);
                        if (callback != null) {
                            callback.onSuccess(musicFiles);
                        }
                    }
                }

                @Override
                public void onCancel(DownloadInfo downloadInfo) {

                }

                @Override
                public void onFailure(DownloadInfo downloadInfo) {
                    if (url.equals(downloadInfo.request.url)) {
                        if (callback != null) {
                            callback.onError(musicFiles, downloadInfo.errorMessage);
                        }
                    }
                }

                @Override
                public void onError(DownloadInfo downloadInfo) {

                }
            });
        }
    }

    private static void unzipIfNeeded(MusicFiles musicFiles) {
        if (!TextUtils.isEmpty(musicFiles.file) && musicFiles.file.endsWith(".zip")) {
            FileUtils.unzip(musicFiles.file, musicFiles.unzipDir);
        }
    }

    /**
     * 根据url、path和id确定下载文件、解压目录以及音乐和歌词文件路径
     */
    private static MusicFiles buildMusicFiles(String musicId, String path, String url) {
        if (!TextUtils.isEmpty(url)) {
            MusicFiles musicFiles;
            // Example: url ".../x/song.zip" with path "p1" gives file Music/p1.zip, unzipDir
            // Music/p1 and musicFile Music/p1/song/showSkill.mp3, all under the storage root.
            if (url.endsWith(".zip")) {
                musicFiles = new MusicFiles();
                musicFiles.file = getMusicDir() + path + ".zip";
                musicFiles.unzipDir = getMusicDir() + path;
                musicFiles.musicFile = getMusicDir() + path
                        + File.separator + extractZipName(url)
                        + File.separator + "showSkill.mp3";
                musicFiles.lrcFile = getMusicDir() + path
                        + File.separator + extractZipName(url)
                        + File.separator + "showSkill.lrc";
                return musicFiles;
            } else if (!TextUtils.isEmpty(path)) {
                musicFiles = new MusicFiles();
                musicFiles.file = getMusicDir() + path;
                musicFiles.musicFile = getMusicDir() + path;
                return musicFiles;
            } else if (!TextUtils.isEmpty(musicId)) {
                musicFiles = new MusicFiles();
                musicFiles.file = getMusicDir() + musicId;
                musicFiles.musicFile = getMusicDir() + musicId;
                return musicFiles;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the first url segment ending in .zip with that suffix removed, or an empty string
     * when no segment does.
     */
    private static String extractZipName(String url) {
        String[] split = url.split("/");
        for (String str : split) {
            if (str.endsWith(".zip")) {
                return str.replace(".zip", "").trim();
            }
        }
        return "";
    }

    private static String getMusicDir() {
        // Creates the Music directory on each call, so the returned path can be written to
        // straight away.
        String musicDir = StoragePaths.getFileRootDir() + "Music" + File.separator;
        FileUtils.makeDirs(musicDir);
        return musicDir;
    }

    /**
     * A zip item counts as downloaded once its unzip directory exists; the archive itself is not
     * checked.
     */
    private static boolean isDownloaded(MusicFiles musicFiles, String path) {
        if (musicFiles.file.endsWith(".zip")) {
            return isZipValid(musicFiles);
        } else {
            return isFileValid(musicFiles.musicFile, path);
        }
    }

    private static boolean isZipValid(MusicFiles musicFiles) {
        return FileUtils.isFileExists(musicFiles.unzipDir);
    }


    private static boolean isFileValid(String musicFile, String path) {
        File file = new File(musicFile);
        if (file.exists()) {
            // Without path there is no expected MD5, so existence alone decides.
            if (TextUtils.isEmpty(path)) {
                return FileUtils.isFileExists(musicFile);
            } else {
                // Hashes the whole file on each check, so a partial or altered file whose MD5
                // differs counts as not downloaded and is fetched again.
                return path.equals(FileUtils.md5(file));
            }
        }
        return false;
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class MusicFiles {
        private String file;
        private String unzipDir;
        private String musicFile;
        private String lrcFile;
    }

    public interface DownloadCallback {
        void onStart();

        /**
         * Receives DownloadInfo.progress unchanged.
         */
        void onProgress(int i);

        void onSuccess(MusicFiles musicFiles);

        void onError(MusicFiles musicFiles, String errorMsg);
    }

}
