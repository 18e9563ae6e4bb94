/*
 * Applies a loaded Video's state to the edit screen's toolbar: the constructor looks up the
 * toolbar views, the five setters inject the panel controllers, and setupAll pushes the video's
 * cover, volumes, filter, effect and title into those panels and hides buttons that do not apply.
 * All five setters must be called before setupAll, since the update steps call the panels without
 * null checks. A video for which VideoTypeUtil.isResType5Video is true is treated as locked: it
 * loses the paster, effect and save-album controls and its volumes and effect are not restored.
 */
package com.ali.android.record.controller.edit.setup;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.bean.FilterInfo;
import com.ali.android.record.controller.edit.CoverEditController;
import com.ali.android.record.controller.edit.EditBottomController;
import com.ali.android.record.controller.edit.MusicController;
import com.ali.android.record.controller.edit.PlayerController;
import com.ali.android.record.controller.component.FilterPanel;
import com.ali.android.record.controller.module.data.FilterLoader;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.model.Filter;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.widget.FilterHorizontalScrollView;
import com.ali.android.record.ui.widget.MusicCoverLayout;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;

import java.util.ArrayList;

public class EditToolbarController {

    private View cutPanel;
    private TextView pasterButton;
    private FilterHorizontalScrollView filterScrollView;
    private MusicCoverLayout musicLayout;
    private TextView effectButton;
    private CheckBox saveAlbumCheckBox;
    private Video video;

    private PlayerController effectPanel;
    private MusicController volumePanel;
    private EditBottomController titlePanel;
    private FilterPanel filterPanel;
    private CoverEditController coverPanel;

    /**
     * Views are looked up before the video is stored; root must contain all six ids used by
     * findViews or the later updates fail on a null view.
     */
    public EditToolbarController(ViewGroup root, Video video) {
        findViews(root);
        this.video = video;
    }

    public void setEffectPanel(PlayerController panel) {
        this.effectPanel = panel;
    }

    public void setVolumePanel(MusicController panel) {
        this.volumePanel = panel;
    }

    public void setTitlePanel(EditBottomController panel) {
        this.titlePanel = panel;
    }

    public void setFilterPanel(FilterPanel panel) {
        this.filterPanel = panel;
    }

    public void setCoverPanel(CoverEditController panel) {
        this.coverPanel = panel;
    }

    private void findViews(ViewGroup root) {
        cutPanel = root.findViewById(R.id.btnCutPanel);
        pasterButton = root.findViewById(R.id.edit_btn_paster);
        filterScrollView = root.findViewById(R.id.record_btn_filter);
        musicLayout = root.findViewById(R.id.edit_btn_music);
        effectButton = root.findViewById(R.id.edit_btn_effect);
        saveAlbumCheckBox = root.findViewById(R.id.edit_save_album);
    }

    /**
     * setupAll is meant to run once, after every panel setter; DraftManager.markForRestore runs
     * last, after every update step.
     */
    public void setupAll() {
        hideCutPanel();
        updateCover();
        updateVolume();
        setupFilters();
        updatePaster();
        updateEffect();
        updateTitle();
        updateSaveAlbum();
        DraftManager.markForRestore(video);
    }

    /**
     * A locked video hides the checkbox; otherwise its checked state comes from
     * DebugSettings.isSaveRecordVideo, not from the video.
     */
    private void updateSaveAlbum() {
        if (isEditLocked(video)) {
            saveAlbumCheckBox.setVisibility(View.GONE);
        } else {
            saveAlbumCheckBox.setChecked(DebugSettings.isSaveRecordVideo());
        }
    }

    /**
     * Only unlocked videos can lose the cut panel: a duration of 2500 from
     * VideoTypeUtil.getDuration hides it, while 3000 or more leaves it as laid out, and a locked
     * video keeps it regardless of length.
     */
    private void hideCutPanel() {
        if (!isEditLocked(video)) {
            if (VideoTypeUtil.getDuration(video) < 3000) {
                cutPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The initial cover is copied into the cover path only when the source exists and the target
     * does not, so an existing cover file is never overwritten.
     */
    private void updateCover() {
        if (FileUtils.isFileExists(video.getBaseInfo().getInitCover())
                && !FileUtils.isFileExists(video.getCover().getImagePath())) {
            FileUtils.copyFile(video.getBaseInfo().getInitCover(), video.getCover().getImagePath());
        }

        // With a cover file on disk the panel gets the base info and path; otherwise showCover is
        // called with zeros and the path that does not exist.
        String coverPath = video.getCover().getImagePath();
        if (FileUtils.isFileExists(coverPath)) {
            coverPanel.updateCoverInfo(video.getBaseInfo(), coverPath);
        } else {
            coverPanel.showCover(0, 0, coverPath);
        }
    }

    /**
     * A video for which VideoTypeUtil.isResType3 is true hides the music button, and the volume
     * panel starts hidden for every video.
     */
    private void updateVolume() {
        boolean isSlide = VideoTypeUtil.isResType3(video);
        musicLayout.setVisibility(isSlide ? View.GONE : View.VISIBLE);
        volumePanel.setVisible(false);

        // Locked videos skip this, so the player and volume panel keep whatever volumes they
        // already had.
        if (!isEditLocked(video)) {
            float videoVolume = video.getVolume().getAudio();
            float audioVolume = video.getVolume().getMusic();
            // The same two values go to both the player and the volume panel so the preview and
            // the sliders start out agreeing.
            effectPanel.setVolume(videoVolume);
            effectPanel.setMusicVolume(audioVolume);
            volumePanel.setVolumes(videoVolume, audioVolume);
        }
    }

    /**
     * Only videos for which VideoTypeUtil.isResType2 is true show the filter strip; filters are
     * loaded through a callback, so selection happens whenever FilterLoader delivers them,
     * possibly after setupAll returns.
     */
    private void setupFilters() {
        if (VideoTypeUtil.isResType2(video)) {
            filterScrollView.setVisibility(View.VISIBLE);

            FilterLoader.loadFilters((filters, defaultFilterInfo) -> {
                filterPanel.setFilters(filters, defaultFilterInfo);
                Filter videoFilter = video.getFilter();
                // The saved filter is matched by name; when nothing matches, findFilter returns
                // null and that null is passed to selectFilterInfo.
                if (videoFilter != null) {
                    FilterInfo filterInfo = findFilter(filters, videoFilter.getName());
                    filterPanel.selectFilterInfo(filterInfo, true);
                }
            });
        } else {
            filterScrollView.setVisibility(View.GONE);
        }
    }

    private void updatePaster() {
        if (isEditLocked(video)) {
            pasterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Locked videos hide the effect button; unlocked videos shorter than 3000 also hide it but
     * still have any saved effect applied to the player.
     */
    private void updateEffect() {
        if (isEditLocked(video)) {
            effectButton.setVisibility(View.GONE);
        } else {
            if (VideoTypeUtil.getDuration(video) < 3000) {
                effectButton.setVisibility(View.GONE);
            }
            if (video.getEffect() != null) {
                effectPanel.applyEffect(video.getEffect());
            }
        }
    }

    /**
     * A non-empty title wins; otherwise the topic is used with one trailing space appended, e.g.
     * topic "dance" becomes "dance "; if both are empty the title panel is left untouched.
     */
    private void updateTitle() {
        if (!TextUtils.isEmpty(video.getTitle())) {
            titlePanel.setTitle(video.getTitle());
        } else if (!TextUtils.isEmpty(video.getTopic())) {
            String title = video.getTopic() + " ";
            titlePanel.setTitle(title);
        }
    }

    private boolean isEditLocked(Video video) {
        return VideoTypeUtil.isResType5Video(video);
    }

    /**
     * Returns the first filter whose filterBean.name equals the name exactly (case-sensitive), or
     * null for an empty list, an empty name or no match.
     */
    private FilterInfo findFilter(ArrayList<FilterInfo> filters, String name) {
        if (CollectionUtils.isEmpty(filters) || TextUtils.isEmpty(name)) {
            return null;
        }
        for (FilterInfo filter : filters) {
            if (name.equals(filter.filterBean.name)) {
                return filter;
            }
        }
        return null;
    }
}
