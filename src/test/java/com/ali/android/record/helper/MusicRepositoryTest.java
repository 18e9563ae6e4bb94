/*
 * Drives the recently used music list through MusicRepository: each use records a MusicInfo, and
 * usedIds reads the first page of up to 20 entries through a callback. The tests check that only
 * the ten newest uses are kept, and that reusing an entry moves it to the front without
 * duplicating it.
 */
package com.ali.android.record.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.basefragment.model.detail.MusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicRepositoryTest {

    private static MusicInfo music(String id) {
        MusicInfo info = new MusicInfo();
        // Only id and title are filled in; the rest of MusicBean keeps its defaults.
        info.musicBean = new MusicBean();
        info.musicBean.id = id;
        info.musicBean.title = "song " + id;
        return info;
    }

    private static List<String> usedIds() throws InterruptedException {
        List<String> ids = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        MusicRepository.fetchMusicList(0, 20, (success, list) -> {
            assertTrue(success);
            for (MusicInfo info : list) {
                ids.add(info.musicBean.id);
            }
            done.countDown();
        });
        // Fails the test if the callback does not arrive within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return ids;
    }

    // The store stamps each use when its worker runs it; waiting for a read in between keeps the
    // stamps apart.
    private static void use(String id) throws InterruptedException {
        MusicRepository.recordMusicUsage(music(id));
        usedIds();
        // The 2 ms pause adds a further gap on top of the read.
        Thread.sleep(2);
    }

    @Test
    public void usedMusicKeepsTheTenNewest() throws Exception {
        for (int i = 1; i <= 11; i++) {
            use(String.valueOf(i));
        }

        // After eleven uses, 1 to 11, the oldest (1) falls off, leaving 11 at index 0 down to 2 at
        // index 9.
        List<String> ids = usedIds();

        assertEquals(10, ids.size());
        assertEquals("11", ids.get(0));
        assertEquals("2", ids.get(9));
    }

    @Test
    public void usingMusicAgainMovesItToTheFront() throws Exception {
        use("a");
        use("b");
        use("a");

        List<String> ids = usedIds();

        // Two entries, not three: using a again replaced its older record.
        assertEquals(2, ids.size());
        assertEquals("a", ids.get(0));
        assertEquals("b", ids.get(1));
    }
}
