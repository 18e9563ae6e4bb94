/*
 * Runs three camera tests. The first drives the controller's private record callback by hand to
 * show progress and the duration limit reaching a RoundRecordTimeBar. The second checks that the
 * record screen's switch button flips the device between the two registered cameras. The third
 * checks that a CameraDevice for a back camera starts its preview. Shadow camera info is always
 * registered before any device is opened.
 */
package com.ali.android.record.helper2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.ali.android.record.controller.module.view.CameraPreview;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.ali.android.record.ui.widget.RoundRecordTimeBar;
import com.calbenor.android.testing.Backend;
import com.garbeto.media.facade.record.RecordCallback;
import com.garbeto.media.facade.record.RenderCameraView;
import com.garbeto.media.nier.camera.device.CameraDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MagicCameraControllerTest {

    @Test
    public void recorderProgressAndLimitReachTheTimeBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraPreview preview = new CameraPreview(new FrameLayout(app), new Video());
        MagicCameraController controller = new MagicCameraController(preview.getCameraView());
        RoundRecordTimeBar timeBar = new RoundRecordTimeBar(app);
        // The limit is 15000, the value onReachMaxDuration must move the bar to.
        timeBar.setMaxTime(15000);
        controller.addListener(timeBar.getVideoRecordListener());
        // The callback the controller hands to its RecordManager, as the recorder calls it.
        Field field = MagicCameraController.class.getDeclaredField("recordCallback");
        field.setAccessible(true);
        RecordCallback recorder = (RecordCallback) field.get(controller);

        // Progress of 4000 shows up unchanged as the bar's current time.
        recorder.onRecordProgress(4000);
        assertEquals(4000, timeBar.getCurrentTime());

        // Hitting the limit sets the bar to its maximum, 15000, not to the last reported 4000.
        recorder.onReachMaxDuration();
        assertEquals(15000, timeBar.getCurrentTime());
    }

    @Test
    public void theSwitchButtonOpensTheOtherCamera() throws Exception {
        // Registers camera ids 0 and 1 with facings 0 and 1, which are Camera's back and front
        // constants.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .putExtra("key_video", new Video());
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        // Runs posted main-thread work so the camera view and its device exist before they are
        // looked up.
        ShadowLooper.idleMainLooper();
        // Walks the whole decor view for the RenderCameraView and takes its device.
        CameraDevice device = find((ViewGroup) activity.getWindow().getDecorView()).getCameraDevice();
        int before = device.getFacing();

        activity.findViewById(R.id.record_switch_camera).performClick();

        // Facing goes from 0 to 1 or from 1 to 0, so 1 - before covers either starting camera.
        assertEquals(1 - before, device.getFacing());
    }

    @Test
    public void theBackCameraStartsItsPreviewThoughItReportsNoWhiteBalance() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only camera id 0, facing back, is registered here.
        ShadowCamera.addCameraInfo(0, info);
        CameraDevice device = new CameraDevice(1);
        device.setSurfaceTexture(new SurfaceTexture(0));

        // Open is requested at 480x640, followed by the request to start the preview.
        device.requestOpen(480, 640);
        device.requestStart();

        // Polls until the device reports that it has started, then destroy releases it.
        Backend.waitFor(device::isStarted);
        device.destroy();
    }

    /**
     * Searches depth-first and returns the first RenderCameraView it meets, or null when none
     * exists; the switch test would then fail with a NullPointerException.
     */
    private static RenderCameraView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RenderCameraView) {
                return (RenderCameraView) group.getChildAt(i);
            }
            // Recurses only into child ViewGroups; plain views yield null and the loop moves on.
            RenderCameraView found = group.getChildAt(i) instanceof ViewGroup ? find((ViewGroup) group.getChildAt(i)) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
