package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.fragment.VideoAlbumFragment;
import com.calbenor.base.widget.tab.RecordTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    @Test
    public void theAlbumTabOpensTheLocalAlbum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .putExtra("key_video", new Video());
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ((RecordTab) activity.findViewById(R.id.record_tab)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();

        boolean albumShown = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            albumShown |= f instanceof VideoAlbumFragment && f.isVisible();
        }
        assertTrue(albumShown);
    }
}
