/*
 * Checks that OrientationListener starts only when system auto-rotate is on and passes each new
 * quadrant, converted to degrees, to its callback, skipping angles in the quadrant already
 * reported and the angle -1.
 */
package com.calbenor.base.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationListenerTest {

    @Test
    public void sensorAnglesReachTheRecorderAsQuarterTurnsOnlyWhenTheyChange() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> degrees = new ArrayList<>();
        // As VideoRecordFragment uses it: each new quadrant becomes an output rotation.
        OrientationListener listener = new OrientationListener(app,
                quadrant -> degrees.add(OrientationListener.quadrantToDegrees(quadrant)));

        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertFalse(listener.startIfAutoRotate());
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // With ACCELEROMETER_ROTATION at 0 the listener refuses to start; at 1 it starts.
        assertTrue(listener.startIfAutoRotate());

        // Traced: 10 gives 0 and 40 stays in that quadrant, 100 gives 90, 200 gives 180, 250 gives
        // 270, 320 returns to 0, and -1 adds nothing.
        for (int angle : new int[]{10, 40, 100, 200, 250, 320, -1}) {
            listener.onOrientationChanged(angle);
        }
        assertEquals("[0, 90, 180, 270, 0]", degrees.toString());
        listener.stop();
    }
}
