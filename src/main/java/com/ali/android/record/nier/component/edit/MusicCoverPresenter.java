/*
 * Mirrors the edit state's music choice onto the music button: bindState registers an observer
 * that, each time it is called, shows the music title and poster or clears the button.
 */
package com.ali.android.record.nier.component.edit;

import android.text.TextUtils;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.fragment.edit.EditVideoStateViewModel;
import com.ali.android.record.ui.widget.MusicCoverLayout;

public class MusicCoverPresenter {

    private MusicCoverLayout musicCoverLayout;
    private boolean hasMusic;

    public MusicCoverPresenter(View root) {
        musicCoverLayout = root.findViewById(R.id.edit_btn_music);
    }

    public void bindState(StateManager<Video, EditVideoStateViewModel> stateManager) {
        stateManager.addObserver(state -> {
            // A missing music object and a music with an empty title both give an empty name, so
            // either case clears the button instead of showing a blank label.
            String name = state.getMusic() == null ? "" : state.getMusic().getTitle();
            hasMusic = !TextUtils.isEmpty(name);
            if (hasMusic) {
                musicCoverLayout.setMusic(name, state.getMusic().getPoster());
            } else {
                musicCoverLayout.setMusic(null, null);
            }
        });
    }
}
