/*
 * Drives a panel of five press-and-hold filter effect buttons plus an undo control, tied to an
 * EffectEditView and a MagicPlayerView. Pressing a button previews an effect type on the player,
 * clears isEffectApply, lights the undo control and queues a "select" analytics report on the edit
 * view; releasing sets isEffectApply and clears the preview from the player. restoreEffect later
 * pushes the edit view's current effect list to the player, but only when the last press was
 * released. bind must run before any press or restore, because updateUndoState, reportEffect and
 * restoreEffect all read effectEditView.
 */
package com.ali.android.record.controller.effect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.ui.widget.FilterEffectView;
import com.ali.android.record.ui.widget.frameedit.EffectEditView;
import com.ali.android.record.utils.EffectEditConverter;
import com.ali.android.record.utils.RecordAnalytics;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.calbenor.base.util.CollectionUtils;

/**
 * 特效面板
 */
public class FilterEffectPanel {

    private ViewGroup root;
    private View undoLayout;

    private FilterEffectView shakeView;
    private FilterEffectView splitView;
    private FilterEffectView zoomView;
    private FilterEffectView soulView;
    private FilterEffectView discoView;

    private EffectEditView effectEditView;
    private MagicPlayerView player;
    /**
     * False from the start of a press until its release, and also before the first press;
     * restoreEffect does nothing while it is false.
     */
    private boolean isEffectApply;
    /**
     * Passed unchanged to every analytics report.
     */
    private int sourceId;

    public FilterEffectPanel(ViewGroup containerLayout, MagicPlayerView player, int sourceId) {
        this.root = containerLayout;
        this.player = player;
        this.sourceId = sourceId;
        findViews();
    }

    private void findViews() {
        undoLayout = root.findViewById(R.id.effect_filter_undo_layout);
        soulView = root.findViewById(R.id.effect_filter_soul_layout);
        shakeView = root.findViewById(R.id.effect_filter_shake_layout);
        zoomView = root.findViewById(R.id.effect_filter_zoom_layout);
        discoView = root.findViewById(R.id.effect_filter_disco_layout);
        splitView = root.findViewById(R.id.effect_filter_split_layout);
    }

    /**
     * Each view is bound to the edit view with its own index and each listener previews its own
     * effect type; the two sets of numbers differ per button and are passed through as given. The
     * undo control starts dimmed unless the edit view already holds effects.
     */
    public void bind(EffectEditView taskView) {
        this.effectEditView = taskView;
        zoomView.bindEffect(taskView, 2);
        shakeView.bindEffect(taskView, 1);
        soulView.bindEffect(taskView, 0);
        discoView.bindEffect(taskView, 3);
        splitView.bindEffect(taskView, 4);

        zoomView.setSelectEffectListener(new FilterEffectView.SelectEffectListener() {
            @Override
            public void onPressStart() {
                applyEffectType(8);
                updateUndoState(true);
                // The "select" report is handed to the edit view rather than sent here, so the tag
                // it computes reflects the edit view's effect list at the time the callback runs.
                taskView.addPendingCallback(() -> {
                    reportEffect("select");
                });
            }

            @Override
            public void onPressEnd() {
                onEffectSelected();
            }
        });

        shakeView.setSelectEffectListener(new FilterEffectView.SelectEffectListener() {
            @Override
            public void onPressStart() {
                applyEffectType(6);
                updateUndoState(true);
                taskView.addPendingCallback(() -> {
                    reportEffect("select");
                });
            }

            @Override
            public void onPressEnd() {
                onEffectSelected();
            }
        });

        soulView.setSelectEffectListener(new FilterEffectView.SelectEffectListener() {
            @Override
            public void onPressStart() {
                applyEffectType(4);
                updateUndoState(true);
                taskView.addPendingCallback(() -> {
                    reportEffect("select");
                });
            }

            @Override
            public void onPressEnd() {
                onEffectSelected();
            }
        });

        discoView.setSelectEffectListener(new FilterEffectView.SelectEffectListener() {
            @Override
            public void onPressStart() {
                applyEffectType(9);
                updateUndoState(true);
                taskView.addPendingCallback(() -> {
                    reportEffect("select");
                });
            }

            @Override
            public void onPressEnd() {
                onEffectSelected();
            }
        });

        splitView.setSelectEffectListener(new FilterEffectView.SelectEffectListener() {
            @Override
            public void onPressStart() {
                applyEffectType(5);
                updateUndoState(true);
                taskView.addPendingCallback(() -> {
                    reportEffect("select");
                });
            }

            @Override
            public void onPressEnd() {
                onEffectSelected();
            }
        });

        // Undo acts only when the edit view holds at least one effect; after confirmEdit the undo
        // control is recomputed from the remaining list, and the player's filter effects are
        // cleared once that list is empty.
        undoLayout.setOnClickListener(v -> {
            if (!CollectionUtils.isEmpty(taskView.getCurFilterEffectIfs())) {
                taskView.confirmEdit();
                updateUndoState(false);
                if (CollectionUtils.isEmpty(taskView.getCurFilterEffectIfs())) {
                    player.clearFilterEffects();
                }
                reportEffect("undo");
            }
        });
        updateUndoState(false);
    }

    /**
     * Converts the edit view's effect list into a FilterEffectList; a non-empty result replaces
     * the player's list, an empty one clears it, and a press still held (isEffectApply false)
     * leaves the player unchanged.
     */
    public void restoreEffect() {
        if (isEffectApply) {
            FilterEffectList filterEffectList = EffectEditConverter.convertEffects(effectEditView.getCurFilterEffectIfs());
            if (!CollectionUtils.isEmpty(filterEffectList.effects)) {
                player.setFilterEffectList(filterEffectList);
            } else {
                player.clearFilterEffects();
            }
        }
    }

    /**
     * Clearing isEffectApply first keeps restoreEffect from overwriting the preview while the
     * button is held.
     */
    private void applyEffectType(int effectType) {
        isEffectApply = false;
        player.applyEffect(FilterEffectList.FilterEffect.builder()
                .type(effectType)
                .build());
    }

    private void onEffectSelected() {
        isEffectApply = true;
        player.clearEffect();
    }

    public void clearEffect() {
        player.clearFilterEffects();
    }

    /**
     * The icon and label are dimmed to 0.3 only when the edit view has no effects and isBackDelete
     * is false; passing true during a press keeps them at full opacity even before anything is
     * recorded. Both views are looked up on every call.
     */
    private void updateUndoState(boolean isBackDelete) {
        View undoImageView = root.findViewById(R.id.effect_filter_undo_icon);
        TextView undoTextView = root.findViewById(R.id.effect_filter_undo_name);
        if (CollectionUtils.isEmpty(effectEditView.getCurFilterEffectIfs()) && !isBackDelete) {
            undoImageView.setAlpha(0.3f);
            undoTextView.setAlpha(0.3f);
        } else {
            undoImageView.setAlpha(1f);
            undoTextView.setAlpha(1f);
        }
    }

    /**
     * The tag is derived from the edit view's whole current effect list, not from the single
     * button pressed.
     */
    private void reportEffect(String action) {
        RecordAnalytics.reportDuangEffect(sourceId, EffectEditConverter.effectFilterTag(effectEditView.getCurFilterEffectIfs()), action);
    }

}
