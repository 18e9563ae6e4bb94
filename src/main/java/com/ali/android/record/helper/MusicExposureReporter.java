/*
 * Reports which music items a RecyclerView is showing. After a 200 ms delay on the main thread, it
 * checks each child and keeps those passing the 0.1 visibility check that carry a MusicInfo tag
 * with a MusicBean. It joins their fields into one string and sends it to the analytics helper
 * with the given resource type.
 */
package com.ali.android.record.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.util.CollectionUtils;

public class MusicExposureReporter {

    public static void reportVisible(final RecyclerView recyclerView, final int resType) {
        if(recyclerView == null) {
            return;
        }
        // The list is read only when the delayed task runs, so the children counted are those
        // present at that moment, not at the call.
        AppContext.postToMainDelayed(() -> {
            collectVisibleMusic(recyclerView, resType);
        }, 200);
    }

    private static void collectVisibleMusic(final RecyclerView recyclerView, final int resType) {
        final StringBuilder builder = new StringBuilder();
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            final boolean visible = ExposureManager.isViewVisible(child, 0.1F);
            if(!visible) {
                continue;
            }
            final Object tag = child.getTag(R.id.music_mode);
            if(!(tag instanceof MusicInfo)) {
                continue;
            }
            final MusicInfo musicInfo = (MusicInfo)tag;
            if(musicInfo.musicBean == null) {
                continue;
            }
            final String title = musicInfo.musicBean.title;
            final String srcPosition = musicInfo.srcPosition;
            final String newTabName = musicInfo.musicBean.newTabName;
            final int position = musicInfo.position;
            final String id = musicInfo.musicBean.id;
            StringBuilder sb = new StringBuilder();
            // Each item becomes title_srcPosition_newTabName_position_id, for example
            // "Song_local_local_1_42_local". Items are joined with "|", and no separator follows
            // the child at the last index.
            sb.append(title).append("_").append(srcPosition).append("_").append(newTabName)
                .append("_").append(position).append("_").append(id);
            if(i == childCount - 1) {
                builder.append(sb.toString());
            } else {
                builder.append(sb.toString()).append("|");
            }
        }
        // All qualifying children go out together as one report per call.
        sendReport(builder.toString(), resType);
    }

    private static void sendReport(String result, int resType) {
        if(CollectionUtils.isEmpty(result)) {
            return;
        }
        RecordAnalytics.reportMusicShow(result, resType);
    }

}
