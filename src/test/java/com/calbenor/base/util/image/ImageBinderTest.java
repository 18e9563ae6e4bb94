package com.calbenor.base.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbenor.base.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class ImageBinderTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aServerPictureIsDownloadedCachedAndShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        String url = backend.url("/files/cover_1.jpg");

        ImageBinder.bindUrl(view, url);

        assertTrue(Backend.await(() -> view.getDrawable() instanceof BitmapDrawable));
        byte[] cached = ImageLoadManager.getInstance().getCachedBytes(url);
        assertNotNull(cached);
        assertEquals(Okio.buffer(Okio.source(new URL(url).openStream())).readByteArray().length, cached.length);
    }
}
