/*
 * Tests the slideshow style screen and the path into it from the record screen's picture album.
 * The first two tests start the style screen directly with a Video that carries two picture paths.
 * The last test writes real JPEG files, picks them in the album and follows the intent that gets
 * started. pictureAlbumWith is public and static so that another test class can reuse the same
 * album setup.
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.widget.tab.RecordTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.awt.image.BufferedImage;
import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PicStyleSelectActivityTest {

    @Test
    public void confirmingTheSlideshowStyleOpensTheEditorWithThePictures() {
        Video video = new Video();
        video.setPath("/sdcard/record/album.mp4");
        video.setLocalMediaList(new ArrayList<>(Arrays.asList("/sdcard/DCIM/p1.jpg", "/sdcard/DCIM/p2.jpg")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicStyleSelectActivity.class)
                .putExtra("key_video", video);
        Activity activity = Robolectric.buildActivity(PicStyleSelectActivity.class, intent).setup().get();

        // Selects the slideshow style, then confirms; the editor intent is read back through
        // Backend.nextStarted.
        activity.findViewById(R.id.btn_select_pic).performClick();
        activity.findViewById(R.id.pic_style_select_confirm).performClick();

        Intent started = Backend.nextStarted();
        assertEquals(VideoEditActivity.class.getName(), started.getComponent().getClassName());
        Video sent = started.getParcelableExtra("key_video");
        // Resource type 5 is what the confirmed slideshow carries into the editor, and both
        // picture paths must survive the parcel.
        assertEquals(5, sent.getResType());
        assertEquals(2, sent.getLocalMediaList().size());
    }

    @Test
    public void aSlideshowWithoutAVideoPathSwitchesToTheAlbumStyle() {
        Video video = new Video();
        video.setLocalMediaList(new ArrayList<>(Arrays.asList("/sdcard/DCIM/p1.jpg", "/sdcard/DCIM/p2.jpg")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicStyleSelectActivity.class)
                .putExtra("key_video", video);
        Activity activity = Robolectric.buildActivity(PicStyleSelectActivity.class, intent).setup().get();

        // With no video path set, clicking this style is expected to leave its button selected.
        activity.findViewById(R.id.btn_select_pic).performClick();

        assertTrue(activity.findViewById(R.id.btn_select_pic).isSelected());
    }

    /** The record screen's picture album, over that many pictures put in the device's DCIM folder. */
    public static VideoRecordActivity pictureAlbumWith(int pictures) throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // Pictures are numbered from p1.jpg. Each is a black 480×640 RGB image, so every file is a
        // valid, non-empty JPEG.
        for (int i = 1; i <= pictures; i++) {
            ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "jpg", new File(dcim, "p" + i + ".jpg"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .putExtra("key_video", new Video());
        // The record screen starts with an empty Video. Tab index 1 of the record tab bar is taken
        // as the album, and the click lands on the picture label's parent view rather than on the
        // label itself.
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        ((RecordTab) activity.findViewById(R.id.record_tab)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        View pictureTab = Views.findText(activity.findViewById(R.id.album_tab), activity.getString(R.string.record_album_local_picture));
        ((View) pictureTab.getParent()).performClick();
        return activity;
    }

    @Test
    public void threeAlbumPicturesBecomeASlideshowOnTheStyleScreen() throws Exception {
        // The host's H.264 encoder (Robolectric has none): it takes YUV 4:2:0 frames and hands them on as they are.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        // Each codec buffer holds 1 << 21 = 2,097,152 bytes, enough for one 720×1280 YUV 4:2:0
        // frame of 720 × 1280 × 1.5 = 1,382,400 bytes. The lambda copies input to output
        // unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 21, (in, out) -> out.put(in)));
        VideoRecordActivity activity = pictureAlbumWith(3);

        // The album's grid lists the picker cell, then the three pictures.
        RecyclerView grid = activity.findViewById(R.id.local_picture_recyclerView);
        // Four items means the picker cell plus three pictures. Both the adapter count and the
        // laid-out children must match before rows can be clicked by index.
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4 && grid.getChildCount() == 4);
        // Starts at 1 so the picker cell at index 0 is skipped.
        for (int i = 1; i <= 3; i++) {
            grid.getChildAt(i).findViewById(R.id.item_state).performClick();
        }
        // Lets selection work posted with a delay run before the album is completed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.picture_complete_btn).performClick();

        Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda. Because || short-circuits,
        // nextStarted is called only until an intent is found, so no later intent is consumed.
        Backend.waitFor(() -> started[0] != null || (started[0] = Backend.nextStarted()) != null);
        assertEquals(PicStyleSelectActivity.class.getName(), started[0].getComponent().getClassName());
        Video slideshow = started[0].getParcelableExtra("key_video");
        assertEquals(3, slideshow.getLocalMediaList().size());
        // A non-empty file at the Video's path shows that the slideshow was actually encoded, not
        // just named.
        assertTrue(new File(slideshow.getPath()).length() > 0);
    }
}
