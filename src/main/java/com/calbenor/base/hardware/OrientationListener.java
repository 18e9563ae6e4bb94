/*
 * Turns raw device orientation angles into four quadrants, 0 to 3, and notifies a QuadrantListener
 * only when the quadrant changes. startIfAutoRotate enables sensor callbacks only when the system
 * auto-rotate setting is on, and stop disables them. quadrantToDegrees maps a quadrant back to 0,
 * 90, 180 or 270.
 */
package com.calbenor.base.hardware;

import android.content.Context;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {

    private final Context context;
    private QuadrantListener listener;
    /**
     * -1 matches no quadrant, so the first reading always notifies the listener.
     */
    private int quadrant = -1;

    public OrientationListener(Context context, QuadrantListener quadrantListener) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        this.context = context;
        this.listener = quadrantListener;
    }

    public boolean startIfAutoRotate() {
        if (!isAutoRotateOn(context)) {
            return false;
        } else {
            enable();
            return true;
        }
    }

    public void stop() {
        disable();
    }


    @Override
    public void onOrientationChanged(int rotation) {
        int curQuadrant = toQuadrant(rotation);
        if (quadrant != curQuadrant) {
            quadrant = curQuadrant;
            if (listener != null) {
                listener.onQuadrantChanged(quadrant);
            }
        }
    }

    private static int toQuadrant(int rotation) {
        // 90-degree sectors centred on 90, 180 and 270 give 1, 2 and 3. Everything else, including
        // 315 to 359, below 45 and the unknown value -1, gives 0; for example, 100 gives 1, which
        // quadrantToDegrees turns into 90.
        if (rotation >= 45 && rotation < 135) {
            return 1;
        }
        if (rotation >= 135 && rotation < 225) {
            return 2;
        }
        if (rotation >= 225 && rotation < 315) {
            return 3;
        }
        return 0;
    }

    public static int quadrantToDegrees(int quadrant) {
        int degrees;
        switch (quadrant) {
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        return degrees;
    }

    private static boolean isAutoRotateOn(Context context) {
        boolean isAuto;
        try {
            // The setting is read with a default of 0, and any exception counts as off, so
            // startIfAutoRotate then returns false.
            isAuto = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            isAuto = false;
        }
        return isAuto;
    }


    public static interface QuadrantListener {
        void onQuadrantChanged(int quadrant);
    }
}
