/*
 * Lists MP3 audio from the device media store, newest first, keeping only tracks longer than the
 * minimum duration given at construction. Each row becomes a MusicInfo with a nested MusicBean.
 * queryLocalMusic runs the query and filters rows. getLocalMusic then drops entries whose file is
 * gone, marks the rest as local, trims the extension from each name and numbers their positions.
 */
package com.ali.android.record.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalMusicLoader {

    private Context context;
    private long minDuration;

    public LocalMusicLoader(Context context, long minDuration) {
        this.context = context;
        this.minDuration = minDuration;
    }

    /**
     * Returns null when there is no context, no cursor or no rows. An exception returns null if it
     * comes before the list is made, otherwise the rows gathered so far. The cursor is closed in
     * finally.
     */
    private List<MusicInfo> queryLocalMusic() {

        List<MusicInfo> allSongs = null;
        if (context == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            // minDuration is written into the selection text itself, while the MIME type goes in
            // as a bound argument. The sort order puts the most recently added files first.
            cursor = context.getContentResolver().query(
                    Media.EXTERNAL_CONTENT_URI, new String[]{
                            Media._ID, Media.TITLE, Media.DISPLAY_NAME,
                            Media.DURATION, Media.ARTIST, Media.DATA,
                            Media.SIZE, Media.MIME_TYPE},
                    String.format(Locale.ROOT, "%1$s IN (?) AND %2$s > %3$d",
                            Media.MIME_TYPE, Media.DURATION, minDuration),
                    new String[]{"audio/mpeg"},
                    Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return null;
            }
            int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            allSongs = new ArrayList<>();

            while (cursor.moveToNext()) {
                MusicInfo musicinfo = new MusicInfo();
                MusicBean musicBean = new MusicBean();
                // The id gets a "_local" suffix, so media id 42 becomes "42_local", while
                // setLocalId keeps the plain number.
                musicBean.id = cursor.getInt(cursor.getColumnIndex(Media._ID)) + "_local" ;
                musicBean.title = cursor.getString(cursor
                        .getColumnIndex(Media.TITLE));
                musicBean.duration = cursor.getInt(cursor
                        .getColumnIndex(Media.DURATION));
                musicBean.singer = (cursor.getString(cursor
                        .getColumnIndex(Media.ARTIST)));
                musicBean.poster = ("");
                musicinfo.setLocalId(cursor.getInt(cursor.getColumnIndex(Media._ID)));
                musicinfo.setDisplay_name(cursor.getString(cursor
                        .getColumnIndex(Media.DISPLAY_NAME)));
                musicinfo.setSize(cursor.getLong(cursor.getColumnIndex(Media.SIZE)));
                musicinfo.setPath(cursor.getString(cursor
                        .getColumnIndex(Media.DATA)));
                musicinfo.musicBean = musicBean;

                if (musicinfo.display_name == null) {
                    continue;
                }
                // On top of the MIME filter, a row is kept only if its display name ends in mp3 or
                // aac and its duration is not zero.
                if (!(musicinfo.display_name.endsWith("mp3") || musicinfo.display_name.endsWith("aac")) || musicinfo.musicBean.duration == 0) {
                    continue;
                }
                allSongs.add(musicinfo);
            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allSongs;
    }

    public ArrayList<MusicInfo> getLocalMusic() {
        ArrayList<MusicInfo> musicList = new ArrayList<>();
        List<MusicInfo> songs = queryLocalMusic();
        if (songs != null) {
            // Walking backwards reverses the newest-first order, so the oldest file comes first.
            // Position counts from 1 in that order: with 3 songs, index 2 gets 1 and index 0 gets
            // 3. A skipped missing file leaves a gap in the numbers.
            for (int i = songs.size() - 1; i >= 0; i--) {
                MusicInfo music = songs.get(i);
                if (!FileUtils.isFileExists(music.path)) {
                    continue;
                }
                music.itemType = 0;
                music.srcPosition = "local";
                music.musicBean.newTabName = "local";
                // Strip the file extension from the display name
                if (music.display_name.length() > 4) {
                    // For example, "song.mp3" becomes "song"; a name of four characters or fewer
                    // is kept whole.
                    music.display_name = music.display_name.substring(0, music.display_name.length() - 4);
                }
                music.musicBean.title = music.display_name;
                music.position = songs.size() - i;
                musicList.add(music);
            }
        }

        return musicList;
    }

}
