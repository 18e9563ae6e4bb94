/*
 * Binds the edit screen's title input, save and cut panels, "more" button and edit container to
 * UiState changes, so panels fade in and out as the state manager publishes states. bind must run
 * before bindStates, because the observers registered there read the views, the Video and the
 * PlayerController that bind stores. One observer toggles the edit container whenever an input,
 * filter, paster or music panel opens or closes. The other drives the "more" panel from SHOW_MORE
 * and HIDE_MORE.
 */
package com.ali.android.record.ui.fragment.edit;

import android.view.View;
import android.widget.EditText;

import com.ali.android.R;
import com.ali.android.record.controller.edit.PlayerController;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.util.ViewAnimUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.buce.BuceImageView;

public class EditPanelBinder {

    private EditText titleInput;
    private View cutPanel;
    private View savePanel;
    private View editContainer;
    private BuceImageView moreButton;
    private Video video;
    private PlayerController editDataController;

    /**
     * Looks up the views in rootView and keeps the video and controller for later observer
     * callbacks; it starts no animation itself.
     */
    public void bind(View rootView, Video video, PlayerController controller){

        titleInput = rootView.findViewById(R.id.record_video_title);
        cutPanel = rootView.findViewById(R.id.btnCutPanel);
        savePanel = rootView.findViewById(R.id.btnSavePanel);
        moreButton = rootView.findViewById(R.id.edit_btn_more_panel);
        editContainer = rootView.findViewById(R.id.edit_container);
        this.video = video;
        this.editDataController = controller;
    }

    public void bindStates(StateManager<UiState, EditUiStateViewModel> uiStates) {

        // isGoingToHide is true for the *_HIDDEN keys, so the edit container comes back, with
        // focus on the title, when one of the listed panels closes, and fades to INVISIBLE when
        // one opens.
        uiStates.addKeyedObserver(uiState -> {
            if (uiState.isGoingToHide()) {
                titleInput.requestFocus();
                ViewAnimUtils.animateVisibility(editContainer, View.VISIBLE);
            }else{
                ViewAnimUtils.animateVisibility(editContainer, View.INVISIBLE);
            }
        }, UiState.EDIT_INPUT_SHOWN,
                UiState.EDIT_INPUT_HIDDEN,
                UiState.EDIT_FILTER_SHOWN,
                UiState.EDIT_FILTER_HIDDEN,
                UiState.EDIT_PASTER_SHOWN,
                UiState.EDIT_PASTER_HIDDEN,
                UiState.MUSIC_DIALOG_SHOWN,
                UiState.MUSIC_DIALOG_HIDDEN
        );

        // SHOW_MORE selects the button and fades the save panel in, then narrows what is shown;
        // HIDE_MORE fades both panels out whatever was shown before.
        uiStates.addKeyedObserver(uiState -> {
            if (uiState == UiState.SHOW_MORE) {
                moreButton.setSelected(true);
                ViewAnimUtils.animateVisibility(savePanel, View.VISIBLE);

                // When the wallet's video type is 1, the save panel is set to GONE after its
                // fade-in has been started.
                if (video.getWallet() != null && video.getWallet().getVideoType() == 1) {
                    ViewUtils.setVisibility(savePanel, View.GONE);
                }
                // The cut panel appears only for draft videos whose controller duration is above
                // 3000; otherwise it keeps its current visibility.
                if (VideoTypeUtil.isDraftVideo(video) && editDataController.getDuration() > 3000L) {
                    ViewAnimUtils.animateVisibility(cutPanel, View.VISIBLE);
                }

            } else if (uiState == UiState.HIDE_MORE){
                moreButton.setSelected(false);
                ViewAnimUtils.animateVisibility(savePanel, View.INVISIBLE);
                ViewAnimUtils.animateVisibility(cutPanel, View.INVISIBLE);
            }
        }, UiState.SHOW_MORE, UiState.HIDE_MORE);

    }

}
