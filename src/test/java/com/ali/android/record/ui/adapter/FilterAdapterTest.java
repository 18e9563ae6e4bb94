/*
 * Opens the video editor on a clip, waits until the filter list shows an entry named Warm, taps
 * its icon, and checks that the filter is fetched, selected and remembered. A Backend is created
 * before each test and stopped after it, so every run starts against a fresh one.
 */
package com.ali.android.record.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoEditActivity;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aServerFilterIsDownloadedUnzippedAndSelectedOnTap() throws Exception {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("key_video", video);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        // The panel takes the list the editor loaded from the server when it is opened.
        Backend.waitFor(() -> Views.findText(root, "Warm") != null
                || activity.findViewById(R.id.record_btn_filter_list).performClick() && false);

        // When the wait above returns, Warm is on screen. The second operand of its condition taps
        // the filter-list button on every check where the text is still missing. Because that
        // operand is ANDed with false, it never ends the wait by itself. The loop then climbs from
        // the label's parent to the first ancestor that holds an icon, which is the row. If no
        // ancestor had an icon, the loop would fail on a null parent.
        View item = (View) Views.findText(root, "Warm").getParent();
        while (item.findViewById(R.id.ugc_filter_icon) == null) {
            item = (View) item.getParent();
        }
        View icon = item.findViewById(R.id.ugc_filter_icon);
        View downloadMark = item.findViewById(R.id.ugc_filter_download);
        // The mark is visible before the tap, while the filter is not yet on the device.
        assertEquals(View.VISIBLE, downloadMark.getVisibility());

        icon.performClick();
        Backend.waitFor(icon::isSelected);

        assertEquals(View.GONE, downloadMark.getVisibility());
        // After selection, the download mark is hidden, warm.jpg is in the filter directory, and
        // the name is stored under the last-filter key.
        assertTrue(new File(StoragePaths.getFilterDir(), "warm.jpg").isFile());
        assertEquals("warm", SpUtil.getString("pre_key_last_filter_name", null));
    }
}
