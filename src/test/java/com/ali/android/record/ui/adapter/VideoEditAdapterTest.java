/*
 * Checks how VideoEditAdapter reports runs of cells without a thumbnail. They come back as
 * inclusive index pairs that start at a given index and wrap round to the front, or as null when
 * every cell is filled.
 */
package com.ali.android.record.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.ali.android.record.nier.component.ThumbLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEditAdapterTest {

    /**
     * A thumbnail with one byte of data; a cell given one counts as filled in these checks.
     */
    private static ThumbLoader.Thumbnail thumb() {
        ThumbLoader.Thumbnail t = new ThumbLoader.Thumbnail();
        t.data = new byte[]{1};
        return t;
    }

    @Test
    public void emptyCellsAreGroupedFromTheStartIndexAround() {
        VideoEditAdapter adapter = new VideoEditAdapter(RuntimeEnvironment.getApplication(), 5, 100, 0);
        adapter.setItem(1, thumb());

        // Five cells, with only cell 1 filled. Scanning from 3 gives 3..4, wrapping gives 0..0,
        // then 2..2 follows, because filled cell 1 separates 0 from 2.
        List<Pair<Integer, Integer>> ranges = adapter.getEmptyRanges(3);

        assertEquals(Arrays.asList(Pair.create(3, 4), Pair.create(0, 0), Pair.create(2, 2)), ranges);
    }

    @Test
    public void aFullStripHasNoEmptyRanges() {
        VideoEditAdapter adapter = new VideoEditAdapter(RuntimeEnvironment.getApplication(), 2, 100, 40);
        adapter.setItem(0, thumb());
        adapter.setItem(1, thumb());
        // An index past the end is ignored.
        adapter.setItem(2, thumb());

        // The result is null, not an empty list, when no cell is missing a thumbnail.
        assertNull(adapter.getEmptyRanges(0));
    }
}
