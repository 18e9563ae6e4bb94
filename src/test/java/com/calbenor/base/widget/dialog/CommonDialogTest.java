/*
 * Shows a CommonDialog built with content and a listener that logs each callback in order. It
 * first checks that the right button's text colour differs from its background fill. It then
 * checks that a right click closes the dialog and reports the click before the dismissal, with
 * true marking that the right button caused it.
 */
package com.calbenor.base.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;

import com.calbenor.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void buttonsReportToTheListenerAndCloseTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        CommonDialog dialog = CommonDialog.create(activity)
                .setContent("Leave?")
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                        events.add("left");
                    }

                    @Override
                    public void onRightClick() {
                        events.add("right");
                    }

                    @Override
                    public void onDismiss(boolean rightClicked) {
                        events.add("dismiss " + rightClicked);
                    }

                    @Override
                    public void onSingleButtonClick() {
                        events.add("single");
                    }
                });
        dialog.show();
        // The label stands out from the button's fill.
        Button right = dialog.findViewById(R.id.btnRight);
        // getBackground must return a ColorDrawable here, or the cast fails before the comparison
        // is made.
        assertNotEquals(((ColorDrawable) right.getBackground()).getColor(), right.getCurrentTextColor());

        right.performClick();
        // Lets the dismiss callback, which is delivered through the main looper, run before the
        // events are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Left and single are never logged, so only the right button's path ran.
        assertEquals(Arrays.asList("right", "dismiss true"), events);
    }
}
