/*
 * Builds a zip that holds only file entries under Star/ and checks that FileUtils.unzip still
 * writes both files. It must create Star and Star/bgm itself, and readString must return the JSON
 * text unchanged.
 */
package com.calbenor.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesInFoldersAreExtractedFromAnArchiveWithoutFolderEntries() throws Exception {
        // Zip tools may store only the files, e.g. "Star/config.json" with no "Star/" entry.
        File zip = folder.newFile("paster.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Star/config.json"));
            out.write("{\"count\":1}".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("Star/bgm/loop.mp3"));
            out.write(new byte[]{1, 2, 3});
        }
        // The destination is an existing empty folder; only the parent folders inside it are
        // missing.
        File dest = folder.newFolder("out");

        FileUtils.unzip(zip.getPath(), dest.getPath());

        assertEquals("{\"count\":1}", FileUtils.readString(new File(dest, "Star/config.json").getPath()));
        // A length of 3 matches the three bytes written, showing the binary data is copied whole.
        assertEquals(3, new File(dest, "Star/bgm/loop.mp3").length());
    }
}
