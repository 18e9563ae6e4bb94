/*
 * Checks that GuideBackgroud rebuilds its arrowPath on each draw: after drawing at 200 by 100 and
 * then at 100 by 50, the path's bounds must match only the second size.
 */
package com.calbenor.android.manager.guide;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideBackgroudTest {

    @Test
    public void aShrunkBackgroundDrawsOnlyItsNewShape() {
        GuideBackgroud background = new GuideBackgroud(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        background.layout(0, 0, 200, 100);
        background.draw(canvas);
        background.layout(0, 0, 100, 50);
        background.draw(canvas);

        RectF drawn = new RectF();
        // Native graphics mode lets computeBounds measure the real path, and any shape left from
        // the first draw would widen these bounds.
        background.arrowPath.computeBounds(drawn, true);
        assertEquals(new RectF(0, 0, 100, 50), drawn);
    }
}
