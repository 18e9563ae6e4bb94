/*
 * Exercises PasterManager on a 1080x1920 screen in three cases. It builds a paster from a folder's
 * config.json and exports it as a PasterDescriptor, restores a descriptor and reads it back
 * unchanged, and refuses a folder without a config.
 */
package com.ali.android.record.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ali.android.record.bean.PasterBean;
import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.bean.PasterInfo;
import com.ali.android.record.listener.StickerDelegate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasterManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Points a PasterInfo at the folder, with bean id 7 and sticker_type 1, the values the first
     * test expects back as id and type.
     */
    private PasterInfo pasterIn(File dir) {
        PasterInfo info = new PasterInfo();
        info.localPath = dir.getAbsolutePath();
        info.pasterBean = new PasterBean();
        info.pasterBean.id = 7;
        info.pasterBean.sticker_type = 1;
        return info;
    }

    @Test
    public void pasterFromTheBoardIsExportedInModelSpace() throws Exception {
        File dir = folder.newFolder("paster7");
        try (FileWriter w = new FileWriter(new File(dir, "config.json"))) {
            // The config gives name cat, size 64x128, position 320,160, 12 frames and frameDur 80.
            w.write("{\"name\":\"cat\",\"width\":64,\"height\":128,\"x\":320,\"y\":160,\"count\":12,\"frameDur\":80}");
        }
        PasterManager manager = new PasterManager(new PasterConfigLoader(new JsonStreamParser()));
        // Every test sets the screen size before any add call.
        manager.setScreenSize(1080, 1920);

        // The 3 passed here comes back as the descriptor's pos.
        StickerDelegate delegate = manager.addFromInfo(pasterIn(dir), 3);
        // The delegate's paster is added explicitly before the descriptors are read.
        manager.addPaster(delegate.getPaster());
        List<PasterDescriptor> descriptors = manager.getDescriptors();

        assertEquals(1, descriptors.size());
        PasterDescriptor d = descriptors.get(0);
        // The int id 7 is exported as the string "7"; width and height below match the config's 64
        // and 128.
        assertEquals("7", d.id);
        assertEquals("cat", d.name);
        assertEquals(1, d.type);
        assertEquals(3, d.pos);
        assertEquals(12, d.count);
        assertEquals(dir.getAbsolutePath(), d.path);
        assertEquals(64f, d.width, 0.01f);
        assertEquals(128f, d.height, 0.01f);
    }

    @Test
    public void descriptorPlacementSurvivesTheRoundTrip() {
        PasterManager manager = new PasterManager(new PasterConfigLoader(new JsonStreamParser()));
        manager.setScreenSize(1080, 1920);
        PasterDescriptor in = new PasterDescriptor();
        in.path = "/pasters/dog";
        in.name = "dog";
        in.x = 320;
        in.y = 480;
        in.width = 64;
        in.height = 64;
        in.start = 1000;
        in.end = 3000;

        // Placement and timing that go in must come out equal: x 320, y 480, 64 wide, shown from
        // 1000 to 3000.
        manager.addFromDescriptor(in);
        PasterDescriptor out = manager.getDescriptors().get(0);

        assertEquals(320f, out.x, 0.01f);
        assertEquals(480f, out.y, 0.01f);
        assertEquals(64f, out.width, 0.01f);
        assertEquals(1000, out.start);
        assertEquals(3000, out.end);
    }

    @Test
    public void pasterWithoutConfigIsNotAdded() throws Exception {
        PasterManager manager = new PasterManager(new PasterConfigLoader(new JsonStreamParser()));
        manager.setScreenSize(1080, 1920);

        // The folder has no config.json, so addFromInfo returns null instead of a delegate.
        assertNull(manager.addFromInfo(pasterIn(folder.newFolder("empty")), 0));
    }
}
