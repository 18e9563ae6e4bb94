/*
 * Tests the video upload path: the user sets an upload host, picks a video and starts an upload,
 * while progress and events go to an on-screen list and the debug log. A cover image next to the
 * video is reused or generated from the video, then a Video model is built and queued on the
 * shared UploadManager. One upload listener is added when the views are built and removed in
 * onDestroy, and every event is reported through logMessage.
 */
package com.calbenor.android.test.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ali.android.record.bridge.upload.listener.UploadListenerAdapter;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.ali.android.record.nier.component.FileChooser;
import com.ali.android.record.nier.model.Cover;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.UploadBeanBuilder;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.android.R;
import com.calbenor.android.ui.widgets.InputBar;
import com.calbenor.android.ui.widgets.PrefixedLogList;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.log.Logger;

public class UploadTestFragment extends Fragment {
    private View rootView;
    private InputBar hostInput;
    private PrefixedLogList logList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_upload, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call at the end of initViews, which runs once per fragment.
        UploadManager.getInstance().removeListener(uploadListener);
    }

    private void initViews() {
        ViewUtils.setActivityTitle(getActivity(), "Test Upload");
        // Log lines go to lv_log through PrefixedLogList with prefix type 0.
        logList = new PrefixedLogList()
                .attachList((ListView) rootView.findViewById(R.id.lv_log))
                .setPrefixType(0);
        // The field starts from the stored debug upload host. Set and the hint button both go
        // through setUploadHost, which saves the host and logs it.
        hostInput = new InputBar()
                .bind(rootView.findViewById(R.id.input_upload_host))
                .setHint("http://upload.example/upload/v2/ugc_upload")
                .setInputText(DebugSettings.getDebugUploadHost())
                .setButtonText("Set")
                .setSubmitListener(this::setUploadHost);
        ViewUtils.setOnClickById(rootView, R.id.btn_use_hint_host, v -> {
            hostInput.setInputText("http://upload.example/upload/v2/ugc_upload");
            setUploadHost("http://upload.example/upload/v2/ugc_upload");
        });
        ViewUtils.setOnClickById(rootView, R.id.btn_select_video, v -> {
            // Asks for any openable video. The chosen path is only written into et_video_path, so
            // the path can also be typed by hand.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            FileChooser.pickFile((FragmentActivity) rootView.getContext(), intent, path -> {
                ViewUtils.setTextById(rootView, R.id.et_video_path, path);
            });
        });
        ViewUtils.setOnClickById(rootView, R.id.btn_upload_video, v -> dumpFrameThenUpload());
        // Added last, after logList exists, because listener events call logMessage.
        UploadManager.getInstance().addListener(uploadListener);
    }

    private void setUploadHost(String host) {
        DebugSettings.setDebugUploadHost(host);
        logMessage("set upload host: " + host);
    }

    // Uses "<video>.jpg" as the cover if present, otherwise extracts a frame first.
    private void dumpFrameThenUpload() {
        String videoPath = ViewUtils.getEditTextValue(rootView, R.id.et_video_path);
        // For example, a video at /sdcard/a.mp4 looks for /sdcard/a.mp4.jpg.
        String coverPath = videoPath + ".jpg";
        if (FileUtils.isFileExists(coverPath)) {
            uploadVideo(videoPath, coverPath);
        } else {
            CoverUtil.generateCoverFromVideo(videoPath, coverPath, new CoverUtil.CoverListener() {
                @Override
                public void onSuccess(String path, int width, int height) {
                    logMessage("dumpFrame onSuccess, width=" + width + ", height=" + height);
                    // Uploads with the path passed back by the generator, not with coverPath. On
                    // failure nothing is uploaded.
                    uploadVideo(videoPath, path);
                }

                @Override
                public void onFailure() {
                    logMessage("dumpFrame onFail");
                }
            });
        }
    }

    /**
     * Builds a Video with a fixed workspace name and resType 2, points both videoPath and path at
     * the file and takes the title from et_video_title. VideoTypeUtil.loadBaseInfo is applied
     * before the bean is built and enqueued.
     */
    private void uploadVideo(String videoPath, String coverPath) {
        Cover cover = new Cover();
        cover.setImagePath(coverPath);

        Video video = new Video();
        video.setWorkspace("Dev_custom_upload_file");
        video.setVideoPath(videoPath);
        video.setPath(videoPath);
        video.setCover(cover);
        video.setTitle(ViewUtils.getEditTextValue(rootView, R.id.et_video_title));
        video.setResType(2);
        VideoTypeUtil.loadBaseInfo(video);

        logMessage("upload title:" + video.getTitle() + "\npath:" + videoPath);
        UploadManager.getInstance().enqueue(
                UploadBeanBuilder.create()
                        .withVideo(video)
                        .build());
    }

    /**
     * Each override calls super first and then reports. Progress replaces the text of
     * tv_upload_info, e.g. 42 becomes "42%", instead of adding a log line.
     */
    private UploadListenerAdapter uploadListener = new UploadListenerAdapter() {
        @Override
        public void onStarted(UploadBean bean) {
            super.onStarted(bean);
            logMessage("Upload.onStart: id=" + bean.id);
        }

        @Override
        public void onSuccess(UploadBean bean) {
            super.onSuccess(bean);
            logMessage("Upload.onFinished: id=" + bean.id);
        }

        @Override
        public void onProgress(String id, int progress) {
            super.onProgress(id, progress);
            showUploadProgress(progress + "%");
        }

        @Override
        public void onFailed(String id) {
            super.onFailed(id);
            logMessage("Upload.onError: id=" + id);
        }
    };

    private void showUploadProgress(String progress) {
        ViewUtils.setTextById(rootView, R.id.tv_upload_info, progress);
    }

    /**
     * Each message goes both to Logger under the tag "TestUpload" and to the on-screen list.
     */
    private void logMessage(String message) {
        Logger.debug("TestUpload", message);
        logList.append(message);
    }
}
