/*
 * Opens the report dialog for music id 9 and taps the first menu entry. It then taps the left
 * button of the tips dialog that follows and checks the text placed on the clipboard.
 */
package com.calbenor.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportTipsUtilsTest {

    @Test
    public void reportThenCopyPutsTheAddressOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ReportTipsUtils.showReportDialog(activity, ReportTipsUtils.ReportTipsLogInfo.builder().musicId("9").build());
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // A RecyclerView has no child rows until it is measured and laid out. Giving it exactly
        // 1080 wide and at most 1920 tall lets it bind its rows, so child 0 exists.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 1080, menu.getMeasuredHeight());
        menu.getChildAt(0).performClick();

        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.btnLeft).performClick();
        // Runs any work the click posted to the main thread before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("report@contact.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
