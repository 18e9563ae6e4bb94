/*
 * Checks that tapping the email row on the about screen starts a send-to intent with a mailto URI.
 * Backend.nextStarted skips the wallet's home intent, so the mail intent is the one examined.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void theEmailRowOpensAMailToSupport() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        activity.findViewById(R.id.rlEmail).performClick();

        Intent mail = Backend.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@videoapp.example", mail.getDataString());
    }
}
