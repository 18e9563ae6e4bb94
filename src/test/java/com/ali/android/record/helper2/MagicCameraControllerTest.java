package com.ali.android.record.helper2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;

import com.ali.android.record.controller.module.view.CameraPreview;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.widget.RoundRecordTimeBar;
import com.garbeto.media.facade.record.RecordCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MagicCameraControllerTest {

    @Test
    public void recorderProgressAndLimitReachTheTimeBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraPreview preview = new CameraPreview(new FrameLayout(app), new Video());
        MagicCameraController controller = new MagicCameraController(preview.getCameraView());
        RoundRecordTimeBar timeBar = new RoundRecordTimeBar(app);
        timeBar.setMaxTime(15000);
        controller.addListener(timeBar.getVideoRecordListener());
        // The callback the controller hands to its RecordManager, as the recorder calls it.
        Field field = MagicCameraController.class.getDeclaredField("recordCallback");
        field.setAccessible(true);
        RecordCallback recorder = (RecordCallback) field.get(controller);

        recorder.onRecordProgress(4000);
        assertEquals(4000, timeBar.getCurrentTime());

        recorder.onReachMaxDuration();
        assertEquals(15000, timeBar.getCurrentTime());
    }
}
