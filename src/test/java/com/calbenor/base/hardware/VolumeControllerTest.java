/*
 * Checks that VolumeController moves the music stream by one step per volume key and reports those
 * keys handled, while other keys return false. Starting at 5, up gives 6 and two downs give 4.
 */
package com.calbenor.base.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeControllerTest {

    @Test
    public void volumeKeysStepTheMusicStreamAndOtherKeysPass() {
        // A real activity supplies the audio service whose music volume the controller reads and
        // sets.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VolumeController controller = new VolumeController(activity);

        // The key event is null, so the controller decides by the key code alone.
        assertTrue(controller.handleKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertEquals(6, controller.getVolume());
        assertTrue(controller.handleKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        assertTrue(controller.handleKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        assertEquals(4, controller.getVolume());
        assertFalse(controller.handleKeyEvent(KeyEvent.KEYCODE_BACK, null));
    }
}
