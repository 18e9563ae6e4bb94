package com.ali.android.record.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.controller.listener.MediaSelectListener;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.widget.tab.RecordTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LocalPictureAdapterTest {

    @Test
    public void deselectingAPictureRenumbersTheRestAndTellsTheFragment() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        LocalPictureAdapter adapter = new LocalPictureAdapter(RuntimeEnvironment.getApplication(), recyclerView);
        List<LocalMedia> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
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
        for (int i = 0; i < 3; i++) {
            adapter.toggleSelection(i, items.get(i), false, null);
        }
        assertEquals(2, items.get(2).getSelectedPosition());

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
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, name));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .putExtra("key_video", new Video());
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        ((RecordTab) activity.findViewById(R.id.record_tab)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        View pictureTab = Views.findText(activity.findViewById(R.id.album_tab), activity.getString(R.string.record_album_local_picture));
        ((View) pictureTab.getParent()).performClick();
        RecyclerView grid = activity.findViewById(R.id.local_picture_recyclerView);
        Backend.waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).findViewById(R.id.item_state).performClick();
        grid.getChildAt(2).findViewById(R.id.item_state).performClick();
        RecyclerView strip = activity.findViewById(R.id.local_picture_selected_recyclerView);
        Backend.waitFor(() -> strip.getChildCount() == 2);

        strip.getChildAt(0).findViewById(R.id.item_del).performClick();
        Backend.waitFor(() -> strip.getChildCount() == 1);
        strip.getChildAt(0).findViewById(R.id.item_del).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.findViewById(R.id.local_picture_selected_layout).isShown());
    }
}
