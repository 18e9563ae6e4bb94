/*
 * Renders the text "hello" with the single-line black bubble style and checks that the bitmap is
 * no wider than the style's content width.
 */
package com.ali.android.record.bean.bubble;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The xxhdpi qualifier fixes the screen density, so dimension resources resolve the same way on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class BubbleRendererTest {

    @Test
    public void singleLineBubbleStaysWithinItsContentWidth() {
        BubbleRenderer renderer = new BubbleRenderer(RuntimeEnvironment.getApplication());
        BubbleConfig style = BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.SingleLineBlack);
        renderer.setStyle(style);
        renderer.setText("hello");

        Bitmap bitmap = renderer.render();

        // The failure message prints both widths when the bound is exceeded.
        assertTrue(bitmap.getWidth() + " > " + style.getContentWidth(),
                bitmap.getWidth() <= style.getContentWidth());
    }
}
