/*
 * Keeps magic and makeup mutually exclusive on the recording screen. When the state manager
 * delivers ADD_MAGIC, the makeup is cleared on both the Video model and the beauty panel. When it
 * delivers ADD_MAKEUP, the magic is cleared on the model and in the magic controller.
 */
package com.ali.android.record.controller.ui;

import com.ali.android.record.controller.component.BeautyPanel;
import com.ali.android.record.controller.component.MagicController;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.state.StateManager;

/**
 * 处理美颜美妆互斥：清空美颜美妆效果
 */
public class MagicMakeupClearer {
    private MagicController magicController;
    private BeautyPanel beautyPanel;

    /**
     * Either argument may be null; the observer then ignores the event that would need it.
     */
    public MagicMakeupClearer(MagicController magicController, BeautyPanel beautyPanel) {
        this.magicController = magicController;
        this.beautyPanel = beautyPanel;
    }

    /**
     * 互相清空美颜美妆
     */
    public void bindClearMakeup(Video video, StateManager<RecordState, UiStateViewModel> stateManager) {
        stateManager.addKeyedObserver(recordState -> {
            if (recordState == RecordState.ADD_MAGIC) {
                // A null panel or video makes this event a no-op, so the model and the panel are
                // cleared together or not at all.
                if (beautyPanel == null || video == null) {
                    return;
                }
                video.setMakeup(null);
                beautyPanel.applyMakeup(null);
            } else if (recordState == RecordState.ADD_MAKEUP) {
                if (magicController == null || video == null) {
                    return;
                }
                video.setMagic(null);
                magicController.selectMagic(null);
            }
        }, new RecordState[]{RecordState.ADD_MAGIC, RecordState.ADD_MAKEUP});
    }
}
