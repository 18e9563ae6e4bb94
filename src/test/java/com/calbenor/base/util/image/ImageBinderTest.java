/*
 * Binds a picture served by the Backend into a 200×200 ImageView and waits until a BitmapDrawable
 * is shown. It then compares ImageLoadManager's cached entry for the same URL with the bytes
 * fetched straight from the server. Equal lengths show the cached entry is as long as the download
 * itself.
 */
package com.calbenor.base.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class ImageBinderTest {
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void aServerPictureIsDownloadedCachedAndShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // A fixed 200×200 size is set so the view is not zero by zero when the picture is bound.
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        String url = backend.url("/files/cover_1.jpg");

        ImageBinder.bindUrl(view, url);

        Backend.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        byte[] cached = ImageLoadManager.getInstance().getCachedBytes(url);
        assertNotNull(cached);
        assertEquals(Okio.buffer(Okio.source(new URL(url).openStream())).readByteArray().length, cached.length);
    }
}
