/*
 * Tests the numbering of selected pictures, first in the adapter alone and then for removal from
 * the strip in the full album screen. The first test builds three LocalMedia items, selects them
 * in order through toggleSelection and listens for removals. The second reuses
 * PicStyleSelectActivityTest.pictureAlbumWith to get a real album grid.
 */
package com.ali.android.record.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.controller.listener.MediaSelectListener;
import com.ali.android.record.ui.activity.PicStyleSelectActivityTest;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPictureAdapterTest {

    @Test
    public void deselectingAPictureRenumbersTheRestAndTellsTheFragment() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        LocalPictureAdapter adapter = new LocalPictureAdapter(RuntimeEnvironment.getApplication(), recyclerView);
        List<LocalMedia> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each item's position matches its index, so toggleSelection can be given the same
            // number.
            LocalMedia media = new LocalMedia("/sdcard/DCIM/p" + i + ".jpg", i);
            media.setPosition(i);
            items.add(media);
        }
        adapter.setItems(items);
        List<LocalMedia> removed = new ArrayList<>();
        adapter.setCallback(new MediaSelectListener() {
            @Override
            public void onMediaSelected(LocalMedia media) {
            }

            @Override
            public void onMediaAdded(LocalMedia media) {
            }

            @Override
            public void onMediaRemoved(LocalMedia media) {
                removed.add(media);
            }
        });
        // Selecting in the order 0, 1, 2 numbers the items 0, 1, 2, which the next assertion
        // checks for the last one.
        for (int i = 0; i < 3; i++) {
            adapter.toggleSelection(i, items.get(i), false, null);
        }
        assertEquals(2, items.get(2).getSelectedPosition());

        // Toggling item 1 again removes it. After 100 ms of looper time, item 2 must move from
        // number 2 to 1, item 0 keeps 0, and the listener hears exactly one removal, of that same
        // object.
        adapter.toggleSelection(1, items.get(1), true, null);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertFalse(items.get(1).isChecked());
        assertEquals(0, items.get(0).getSelectedPosition());
        assertEquals(1, items.get(2).getSelectedPosition());
        assertEquals(1, removed.size());
        assertSame(items.get(1), removed.get(0));
    }

    @Test
    public void bothPicturesPickedInTheAlbumCanBeTakenOutOfTheStrip() throws Exception {
        VideoRecordActivity activity = PicStyleSelectActivityTest.pictureAlbumWith(2);
        RecyclerView grid = activity.findViewById(R.id.local_picture_recyclerView);
        // The three children are the picker cell and the two pictures, so indices 1 and 2 are the
        // pictures.
        Backend.waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).findViewById(R.id.item_state).performClick();
        grid.getChildAt(2).findViewById(R.id.item_state).performClick();
        RecyclerView strip = activity.findViewById(R.id.local_picture_selected_recyclerView);
        Backend.waitFor(() -> strip.getChildCount() == 2);

        // After the first delete, the remaining picture shifts to index 0, so both deletes use
        // child 0.
        strip.getChildAt(0).findViewById(R.id.item_del).performClick();
        Backend.waitFor(() -> strip.getChildCount() == 1);
        strip.getChildAt(0).findViewById(R.id.item_del).performClick();
        ShadowLooper.idleMainLooper();

        // With nothing picked, the layout of the selected strip must no longer be shown.
        assertFalse(activity.findViewById(R.id.local_picture_selected_layout).isShown());
    }
}
