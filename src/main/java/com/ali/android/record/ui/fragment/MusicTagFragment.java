/*
 * Reuses the online music list for a single music tag, using its own layout with a title and back
 * and more buttons. newInstance sets musicType, so the inherited loader reads result.data instead
 * of result.music.
 */
package com.ali.android.record.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoMusicActivity;
import com.calbenor.base.util.ReportTipsUtils;
import com.calbenor.base.util.ViewUtils;

public class MusicTagFragment extends OnlineMusicFragment {
    private String title;

    /**
     * type is stored as musicType, and any value other than -1 switches the online loader to the
     * result.data list.
     */
    public static MusicTagFragment newInstance(int shootTime, int type, String title, Video video) {
        MusicTagFragment fragment = new MusicTagFragment();
        fragment.video = video;
        fragment.shootTime = shootTime;
        fragment.musicType = type;
        fragment.title = title;
        fragment.entrySource = video.getResType();
        return fragment;
    }

    @Override
    protected void initViews() {
        // The toolbar clicks use debounced handlers, and title is set from the value passed to
        // newInstance.
        super.initViews();

        ViewUtils.setDebouncedOnClickById(rootView, R.id.back_img, onToolbarClick);
        ViewUtils.setDebouncedOnClickById(rootView, R.id.more_img, onToolbarClick);
        ViewUtils.setTextById(rootView, R.id.title_tv, title);
    }

    /**
     * Back releases the player, which also clears download records, then casts the host to
     * VideoMusicActivity and asks it to hide this fragment. Clicks are ignored while no activity
     * is attached.
     */
    private View.OnClickListener onToolbarClick = v -> {
        int vId = v.getId();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (vId == R.id.back_img) {
                releasePlayer();
                ((VideoMusicActivity) activity).hideTagFragment();
            } else if (vId == R.id.more_img) {
                ReportTipsUtils.showReportDialog(activity, null);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_tag;
    }
}
