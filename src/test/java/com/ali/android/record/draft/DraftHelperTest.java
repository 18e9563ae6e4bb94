/*
 * Saves drafts with DraftHelper.saveConfig and reads them back by workspace name with loadVideo.
 * Covers a full round trip and what loading does when the clip files are gone: the draft falls
 * back to its own video file with scene 2, or is dropped as null when no file is left.
 */
package com.ali.android.record.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Record;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DraftHelperTest {

    /**
     * Writes 2048 zero bytes into the workspace's subdirectory so the file exists and is not
     * empty, then returns its absolute path.
     */
    private static String mediaFile(String workspace, String name) throws Exception {
        File f = new File(StoragePaths.getWorkspaceSubdir(workspace), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f.getAbsolutePath();
    }

    /**
     * Builds a scene 1 draft with one 3000 ms clip, speed 2.0, one gap of 3000, and music m1
     * starting at 500.
     */
    private static Video recordedVideo(String workspace) throws Exception {
        Clip clip = new Clip();
        clip.setPath(mediaFile(workspace, "clip0.mp4"));
        clip.setDuration(3000);
        List<Clip> clips = new ArrayList<>();
        clips.add(clip);
        Record record = new Record();
        record.setVideoClips(clips);
        record.setSpeed(2.0f);
        record.setGapList(new long[]{3000});
        Music music = new Music();
        music.setId("m1");
        music.setStartTime(500);
        Video video = new Video();
        video.setScene(1);
        video.setResType(1);
        video.setWorkspace(workspace);
        video.setTitle("first try");
        video.setRecord(record);
        video.setMusic(music);
        return video;
    }

    @Test
    public void savedDraftLoadsBack() throws Exception {
        DraftHelper.saveConfig(recordedVideo("ws_saved"));

        Video loaded = DraftHelper.loadVideo("ws_saved");

        assertEquals("first try", loaded.getTitle());
        assertEquals(1, loaded.getScene());
        assertEquals("m1", loaded.getMusic().getId());
        assertEquals(500, loaded.getMusic().getStartTime());
        // A delta of 0 makes the speed comparison exact.
        assertEquals(2.0f, loaded.getRecord().getSpeed(), 0f);
        assertEquals(3000, loaded.getRecord().getGapList()[0]);
        assertEquals(3000, loaded.getRecord().getVideoClips().get(0).getDuration());
    }

    @Test
    public void draftWithLostClipsFallsBackToItsVideoFile() throws Exception {
        Video video = recordedVideo("ws_lost");
        video.setPath(mediaFile("ws_lost", "combined.mp4"));
        DraftHelper.saveConfig(video);
        // The clip is deleted after saving, so only loading sees it missing.
        new File(video.getRecord().getVideoClips().get(0).getPath()).delete();

        Video loaded = DraftHelper.loadVideo("ws_lost");

        // Scene changes from the saved 1 to 2 once the draft relies on combined.mp4 instead of its
        // clips, while the resource type stays 1.
        assertEquals(2, loaded.getScene());
        assertEquals(1, loaded.getResType());
        assertEquals(video.getPath(), loaded.getPath());
    }

    @Test
    public void draftWithNothingPlayableIsDropped() throws Exception {
        Video video = recordedVideo("ws_gone");
        DraftHelper.saveConfig(video);
        // No path was set, so with the clip gone nothing remains to play.
        new File(video.getRecord().getVideoClips().get(0).getPath()).delete();

        assertNull(DraftHelper.loadVideo("ws_gone"));
    }

    @Test
    public void recordDraftWithoutClipsFallsBackToItsVideoFile() throws Exception {
        // This draft has no Record at all, yet loading still switches it to scene 2 and keeps the
        // saved path.
        Video video = new Video();
        video.setScene(1);
        video.setWorkspace("ws_norecord");
        video.setPath(mediaFile("ws_norecord", "combined.mp4"));
        DraftHelper.saveConfig(video);

        Video loaded = DraftHelper.loadVideo("ws_norecord");

        assertEquals(2, loaded.getScene());
        assertEquals(video.getPath(), loaded.getPath());
    }
}
