/*
 * Robolectric tests of the full-screen picture preview. It reads the album grid from ParamCache,
 * takes the current index and the already-selected list from its intent, lets the user toggle the
 * shown picture, and returns the selection on back. setUp rebuilds the shared grid before every
 * test because the activity writes a grid back into ParamCache under the same key. launch passes
 * the index as counted in that grid, header included.
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.helper.ParamCache;
import com.ali.android.record.ui.widget.PicSelectedStateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicPreviewActivityTest {

    /**
     * The grid lives in a process-wide singleton cache, so setUp replaces it before every test
     * instead of relying on what an earlier test left behind.
     */
    private ArrayList<LocalMedia> grid;

    @Before
    public void setUp() {
        // The album grid keeps the picker cell at index 0; positions count from it.
        grid = new ArrayList<>();
        LocalMedia header = new LocalMedia();
        header.setType(-1);
        grid.add(header);
        for (int i = 1; i <= 2; i++) {
            // Two pictures follow the header, at grid indexes 1 and 2. Each stores a position
            // equal to its index and the same 720x1280 size.
            LocalMedia media = new LocalMedia("/sdcard/DCIM/p" + i + ".jpg", i);
            media.setPosition(i);
            media.setWidth(720);
            media.setHeight(1280);
            grid.add(media);
        }
        ParamCache.getInstance().put("key_local_pic_list", grid);
    }

    private Activity launch(int current, ArrayList<LocalMedia> selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicPreviewActivity.class)
                .putExtra("key_local_pic_current", current)
                .putParcelableArrayListExtra("key_local_pic_selected_list", selected);
        return Robolectric.buildActivity(PicPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void pickingTheShownPictureReturnsItOnBack() {
        // Index 2 is p2.jpg, the second picture, because index 0 holds the header.
        Activity activity = launch(2, new ArrayList<>());

        activity.findViewById(R.id.item_pic_preview_state).performClick();
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<LocalMedia> result = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra("key_local_pic_selected_list");
        assertEquals(1, result.size());
        assertEquals("/sdcard/DCIM/p2.jpg", result.get(0).getPath());
        assertTrue(result.get(0).isChecked());
        // The single picked picture gets selection position 0, so the numbering starts from zero.
        assertEquals(0, result.get(0).getSelectedPosition());
        // The grid goes back to the caller with its picker cell in front again.
        ArrayList<LocalMedia> back = (ArrayList<LocalMedia>) ParamCache.getInstance().get("key_local_pic_list");
        // The grid read back has three entries, header plus two pictures, and the header's type -1
        // is still at index 0.
        assertEquals(3, back.size());
        assertEquals(-1, back.get(0).getType());
    }

    @Test
    public void anEleventhPictureIsRefused() {
        ArrayList<LocalMedia> selected = new ArrayList<>();
        // Ten pictures are already selected, so a click on picture 1 would make eleven. The only
        // thing that proves the limit held is the toast text.
        for (int i = 0; i < 10; i++) {
            selected.add(new LocalMedia("/sdcard/DCIM/s" + i + ".jpg", i));
        }
        Activity activity = launch(1, selected);

        activity.findViewById(R.id.item_pic_preview_state).performClick();

        assertEquals(activity.getString(R.string.record_selected_limits_max), ShadowToast.getTextOfLatestToast());
        assertEquals(10, selected.size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theSelectionNumberIsDrawnAtTheLayoutsTwelveSp() {
        Activity activity = launch(2, new ArrayList<>());

        PicSelectedStateView state = activity.findViewById(R.id.item_pic_preview_state);

        float twelveSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                activity.getResources().getDisplayMetrics());
        assertEquals(twelveSp, state.label.getTextSize(), 0.5f);
    }
}
