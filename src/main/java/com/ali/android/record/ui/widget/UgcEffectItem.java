/*
 * Drives one tile of an effect picker inside a caller-supplied container: bind inflates the tile
 * layout into the container, fills its label from the Res entry at the given index and hooks the
 * container's click. A click on an unselected tile calls select, which restyles the tile and
 * writes the shared arrow and tip views, then reports the index to the listener. Deselecting is
 * left to the caller through unselect, since a selected tile ignores further clicks.
 */
package com.ali.android.record.ui.widget;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.utils.RecordUtil;
import com.calbenor.base.app.AppState;
import com.calbenor.base.util.image.ImageLoader;

public class UgcEffectItem {
    private Res res;
    private ImageView iconView;
    private ImageView coverView;
    private View arrow;
    private TextView textView;
    private TextView tipView;
    private RelativeLayout container;
    private boolean selected = false;
    private int index = 0;
    private OnEffectClickListener listener;

    public void bind(RelativeLayout container, View arrow, TextView tipView, int index, OnEffectClickListener listener) {
        // Out-of-range indexes return before any field is set, leaving the item unbound; select
        // and unselect dereference views that only a completed bind provides.
        if (index < 0 || index >= Res.values().length) {
            return;
        }
        this.container = container;
        this.arrow = arrow;
        this.tipView = tipView;
        this.index = index;
        this.listener = listener;
        // The index follows enum declaration order, so 0 is Original and 3 is Slow; reordering Res
        // changes which effect each index means.
        res = Res.values()[index];
        inflateView();
    }

    private void inflateView() {
        // With a root given, inflate attaches the layout to the container and returns that root,
        // so the lookups below search the whole container.
        View resultView = View.inflate(container.getContext(), R.layout.ugc_effect_item, container);
        if (resultView != null) {
            iconView = resultView.findViewById(R.id.ugc_effect_icon);
            coverView = resultView.findViewById(R.id.ugc_effect_cover);
            textView = resultView.findViewById(R.id.ugc_edit_text);

            textView.setText(res.text);

            loadIcon();
        }
        container.setOnClickListener((view) -> {
            onItemClick();
        });
    }

    private void loadIcon() {
        // In lite mode no icon is requested and the icon view keeps what the layout gives it;
        // otherwise the URL is built from the one-based index.
        if (!AppState.isLiteMode()) {
            String iconUrl = "http://img.media.example/manmade/client_" + (index + 1) + ".gif";
            ImageLoader.load(ImageLoader.ImageRequest.builder()
                    .imageView(iconView)
                    .url(iconUrl)
                    .placeholder(RecordUtil.getDefaultPlaceholder())
                    .build());
        }
    }

    public void unselect() {
        selected = false;
        // Only the tile is restyled; the arrow and tip are shared views left as the last select
        // set them.
        coverView.setBackgroundResource(R.drawable.ic_effect_un_select);
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.C52));
        textView.setTypeface(Typeface.DEFAULT);
    }

    public void select() {
        selected = true;
        coverView.setBackgroundResource(res.bgSelect);
        textView.setTextColor(textView.getContext().getResources().getColor(res.textSelectClr));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        arrow.setVisibility(res.showArrow ? View.VISIBLE : View.INVISIBLE);
        tipView.setText(res.tip);
    }

    private void onItemClick() {
        // Clicks on an already selected tile do nothing, so the listener hears an index at most
        // once per selection.
        if (!selected) {
            select();
            if (listener != null) {
                listener.onEffectClick(index);
            }
        }
    }

    public interface OnEffectClickListener {
        void onEffectClick(int index);
    }

    /**
     * Per-effect resources: selected background, label text, selected text colour, whether the
     * shared arrow shows, and tip text. Repeat and Slow share a tip and are the only entries that
     * show the arrow.
     */
    public enum Res {
        Original(R.drawable.ic_effect_original_select, R.string.lf_ugc_edit_effect_original,
                R.color.C6, false, R.string.ugc_edit_effect_text1),

        Back(R.drawable.ic_effect_backlntime_select, R.string.lf_ugc_edit_effect_back_in_time,
                R.color.backintimeColor, false, R.string.ugc_edit_effect_text2),

        Repeat(R.drawable.ic_effect_repeat_select, R.string.lf_ugc_edit_effect_repeat,
                R.color.repeatColor, true, R.string.ugc_edit_effect_text3),

        Slow(R.drawable.ic_effect_slowmotion_select, R.string.lf_ugc_edit_effect_slow_motion,
                R.color.C8, true, R.string.ugc_edit_effect_text3);

        public int bgSelect;
        public int text;
        public int textSelectClr;
        public boolean showArrow;
        public int tip;

        Res(int bgSelect, int text, int textSelectClr, boolean showArrow, int tip) {
            this.bgSelect = bgSelect;
            this.text = text;
            this.textSelectClr = textSelectClr;
            this.showArrow = showArrow;
            this.tip = tip;
        }
    }
}
