/*
 * Drives the bubble sticker editor on a cover. A horizontal RecyclerView lists the bubble styles,
 * and tapping one makes a single shared BubbleView draw through one BubbleRenderer inside the
 * sticker container. The renderer holds the style, the text and the draw-empty flag; setText and
 * setCacheFlag change it and then hand it back to the view so the view redraws. Touches on the
 * container go to BubbleGestureListener, and a global layout listener keeps the delete and zoom
 * handles on the bubble's transformed corners. showBubble restores a saved BubbleState,
 * applyBubble reacts to a tap in the strip, and the delete handle resets the transform, the text
 * and the selection.
 */
package com.ali.android.record.bean.bubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.ui.widget.StickerContainer;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.ScreenUtils;

import java.util.ArrayList;

public class BubbleController {

    private Context context;
    /**
     * Gap in pixels, from 16 dp, that places the handles outside the bubble's corners; the delete
     * handle is shifted by all of it and the zoom handle by half.
     */
    private float margin;

    private ArrayList<BubbleConfig> bubbles;
    private RecyclerView recyclerView;
    private BubbleAdapter adapter;

    /**
     * One renderer serves every style; a style switch only replaces its style, so text set earlier
     * is kept.
     */
    private BubbleRenderer bubbleCache;
    /**
     * Created lazily by the first showBubble or applyBubble and reused after that; it is attached
     * to the sticker container only when it has no parent.
     */
    private BubbleView bubbleView;

    private BubbleGestureListener dragger;
    private BubbleListener listener;

    private StickerContainer stickerContainer;
    private ImageView zoomView;
    private ImageView deleteView;
    private View panelView;

    // Keeps the delete and zoom handles on the corners of the transformed bubble.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            float bubbleLT[] = {0, 0};
            float bubbleRB[] = {bubbleView.getWidth(), bubbleView.getHeight()};
            // getMatrix includes the view's translation, rotation and scale, so mapping the local
            // corners (0,0) and (width,height) gives their drawn positions, and adding
            // getLeft/getTop puts them in container coordinates. For example, if margin is 48 px
            // and the top-left corner maps to (100, 200) on a view at left 0 and top 0, the delete
            // handle goes to (52, 152).
            bubbleView.getMatrix().mapPoints(bubbleLT);
            bubbleView.getMatrix().mapPoints(bubbleRB);
            updateControls((int) (bubbleLT[0] + bubbleView.getLeft() - margin),
                    (int) (bubbleLT[1] + bubbleView.getTop() - margin),
                    (int) (bubbleRB[0] + bubbleView.getLeft() - margin / 2),
                    (int) (bubbleRB[1] + bubbleView.getTop() - margin / 2));
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public BubbleController(Context context, RecyclerView recyclerView, ViewGroup container, View panelView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.panelView = panelView;
        margin = ScreenUtils.dpToPx(16.0F);

        recyclerView.addItemDecoration(new BubbleItemDecoration());
        this.adapter = new BubbleAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));

        stickerContainer = (StickerContainer) container.findViewById(R.id.paster_view);
        zoomView = (ImageView) container.findViewById(R.id.ugc_cover_bubble_zoom);

        // bubbleView is still null here, so the gesture listener receives the real view later
        // through setBubbleView, when the view is first attached. The callback reports the
        // renderer's current style to the listener.
        dragger = new BubbleGestureListener(bubbleView, zoomView, () -> {
            if (listener != null && bubbleCache != null) {
                listener.onBubbleSelected((BubbleConfig) bubbleCache.getStyle());
            }
        });

        // The hint panel stays visible until applyBubble hides it and stores the hint flag, so it
        // shows only until the first style tap.
        if (!AppSettings.isEditCoverHint()) {
            ViewUtils.setVisibility(this.panelView, View.VISIBLE);
        }

        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, dragger);
        gestureDetector.setIsLongpressEnabled(false);
        // With long press disabled, holding still before a drag still produces scroll events for
        // dragger, and returning true claims each gesture so its later events keep arriving here.
        stickerContainer.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });

        deleteView = (ImageView) container.findViewById(R.id.ugc_cover_bubble_delete);
        // Delete puts the bubble back to identity transform, clears the draw-empty flag and the
        // text, unmarks every strip item and then tells the listener.
        deleteView.setOnClickListener(v -> {
            resetTransform();
            setCacheFlag(false);
            setText("");
            adapter.resetSelection();
            if (listener != null) {
                listener.onBubbleCleared();
            }
        });

        // Runs last because it fills the list the adapter reads and creates the renderer that the
        // listener callbacks use.
        initBubbles();
    }

    /**
     * The insertion order is both the on-screen order of the strip and the order in which
     * showBubble searches for a saved style id.
     */
    private void initBubbles() {
        bubbles = new ArrayList<>();
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.WhiteTextRedBG));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.BlackDialogDown));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.LableLeft));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.Cube));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.Location));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.RedText));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.BlackTextGreenBG));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.BlackTextWhiteBG));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.WhiteTextBlackBG));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.BlackDialogUp));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.WhiteDialogDown));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.WhiteDialogUp));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.LableRight));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.GreenText));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.WhiteText));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.LineText));
        bubbles.add(BubbleUtils.getBubbleStyle(BubbleUtils.BubbleType.WireframeText));
        adapter.notifyDataSetChanged();

        bubbleCache = new BubbleRenderer(context);
    }

    public BubbleRenderer getBubbleCache() {
        return bubbleCache;
    }

    public void setListener(BubbleListener listener) {
        this.listener = listener;
    }

    /**
     * Restores a saved bubble, and changes nothing when info or its tag is null or empty or when
     * no listed style has a matching id. The first matching style becomes the renderer's style,
     * and the shared view is created and attached if needed. After that come the bounds, the
     * transform, the text, the layout listener and the strip selection.
     */
    public void showBubble(BubbleState info, int width, int height) {
        if (info == null || info.tag == null || info.tag.length() <= 0) {
            return;
        }

        for (BubbleConfig bubbleConfig : this.bubbles) {
            // The saved typeId is compared with each style's getStyleId().
            if (bubbleConfig.getStyleId() == info.typeId) {
                bubbleCache.setStyle(bubbleConfig);
                if (bubbleView == null) {
                    bubbleView = new BubbleView(context);
                }

                if (bubbleView.getParent() == null) {
                    stickerContainer.addView(bubbleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dragger.setBubbleView(bubbleView);
                }

                if (width == 0 || height == 0) {
                    // No size given: take the container's once it has been laid out.
                    stickerContainer.post(() -> {
                        bubbleView.setBounds(0.0F, 0.0F, stickerContainer.getWidth(), stickerContainer.getHeight());
                        // The transform, text and selection are applied 500 ms after the bounds,
                        // in the same order as the sized branch below.
                        bubbleView.postDelayed(() -> {
                            bubbleView.setBubbleCache(bubbleCache);
                            bubbleView.setRotation(info.rotation);
                            bubbleView.setTranslationX(info.translationX);
                            bubbleView.setTranslationY(info.translationY);
                            bubbleView.setScaleX(info.scale);
                            bubbleView.setScaleY(info.scale);
                            setText(info.text);
                            bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                            adapter.selectBubble(bubbleConfig);
                        }, 500);
                    });
                } else {
                    bubbleView.setBounds(0.0F, 0.0F, width, height);
                    bubbleView.setBubbleCache(bubbleCache);
                    bubbleView.setRotation(info.rotation);
                    bubbleView.setTranslationX(info.translationX);
                    bubbleView.setTranslationY(info.translationY);
                    bubbleView.setScaleX(info.scale);
                    bubbleView.setScaleY(info.scale);
                    setText(info.text);
                    bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    adapter.selectBubble(bubbleConfig);
                }
                return;
            }
        }
    }

    /**
     * Puts the bubble back to no offset, unit scale and no rotation; bubbleView must already
     * exist.
     */
    private void resetTransform() {
        bubbleView.setTranslationY(0f);
        bubbleView.setTranslationX(0f);
        bubbleView.setScaleY(1.0f);
        bubbleView.setScaleX(1.0f);
        bubbleView.setRotation(0f);
    }

    public BubbleView getBubbleView() {
        return bubbleView;
    }

    /**
     * Handles a tap on a strip item. A new view is sized to the container's current width and
     * height and gets the layout listener. The style is set on the renderer before the view is
     * attached. Draw-empty is then turned on, so the bubble is drawn even without text, and the
     * renderer is handed to the view.
     */
    private void applyBubble(BubbleConfig bubbleConfig) {
        if (ViewUtils.isVisible(panelView)) {
            ViewUtils.setVisibility(panelView, View.GONE);
            AppSettings.setEditCoverHint(true);
        }

        String oldText = getBubbleCache().getText();
        // The listener is told only when there is no text yet, or when a current style exists and
        // differs from the tapped one by getStyleId(). Re-tapping the current style with text
        // shown stays silent.
        if (oldText == null || oldText.length() == 0 || (getBubbleCache().getStyle() != null && getBubbleCache().getStyle().getStyleId() != bubbleConfig.getStyleId())) {
            if (listener != null) {
                listener.onBubbleSelected(bubbleConfig);
            }
        }

        if (bubbleView == null) {
            bubbleView = new BubbleView(context);
            bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            int width = stickerContainer.getWidth();
            int height = stickerContainer.getHeight();
            bubbleView.setBounds(0.0F, 0.0F, width, height);
        }
        bubbleCache.setStyle(bubbleConfig);

        if (bubbleView.getParent() == null) {
            stickerContainer.addView(bubbleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dragger.setBubbleView(bubbleView);
        }
        setCacheFlag(true);
        bubbleView.setBubbleCache(bubbleCache);
        adapter.selectBubble(bubbleConfig);
    }

    /**
     * Stores the text in the renderer and, when a view exists, hands the renderer back to it,
     * which is how the view picks up the change; with no view only the renderer is updated.
     */
    public void setText(String text) {
        bubbleCache.setText(text);

        if (bubbleView != null) {
            bubbleView.setBubbleCache(bubbleCache);
        }
    }

    /**
     * true is set on every strip tap and lets the renderer draw a bubble with no text; delete sets
     * it back to false.
     */
    public void setCacheFlag(boolean show) {
        bubbleCache.setDrawEmpty(show);
    }

    /**
     * The bubble and both handles are visible only while the view's layout width, which scale does
     * not change, exceeds 20 dp. If 20 dp is 60 px, a 50 px wide view hides all three. The handle
     * positions are written in both cases.
     */
    private void updateControls(int deleteLeft, int deleteTop, int zoomLeft, int zoomTop) {
        if (bubbleView != null && bubbleView.getWidth() > ScreenUtils.dpToPx(20.0F)) {
            bubbleView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            zoomView.setVisibility(View.VISIBLE);
        } else {
            if (bubbleView != null) {
                bubbleView.setVisibility(View.INVISIBLE);
            }

            deleteView.setVisibility(View.INVISIBLE);
            zoomView.setVisibility(View.INVISIBLE);
        }

        deleteView.setTranslationX(deleteLeft);
        deleteView.setTranslationY(deleteTop);

        zoomView.setTranslationX(zoomLeft);
        zoomView.setTranslationY(zoomTop);
    }

    private class BubbleAdapter extends RecyclerView.Adapter<BubbleViewHolder> {
        @Override
        public BubbleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BubbleViewHolder(LayoutInflater.from(context).inflate(R.layout.ugc_item_bubble_bg, parent, false));
        }

        @Override
        public void onBindViewHolder(BubbleViewHolder holder, int position) {
            // Enabled styles get a 48 dp icon slot and the others 32 dp; the width is set on every
            // bind because holders are recycled.
            ViewGroup.LayoutParams lp = holder.bgImage.getLayoutParams();

            if (bubbles.get(position).enabled) {
                lp.width = ScreenUtils.dpToPx(48.0F);
            } else {
                lp.width = ScreenUtils.dpToPx(32.0F);
            }

            holder.bind(bubbles.get(position));
        }

        /**
         * Clears every mark, scrolls to the style's index from indexOf, marks the style and
         * rebinds all rows.
         */
        public void selectBubble(BubbleConfig bubbleConfig) {
            resetSelection();

            recyclerView.getLayoutManager().scrollToPosition(bubbles.indexOf(bubbleConfig));
            bubbleConfig.setSelected(true);

            this.notifyDataSetChanged();
        }

        /**
         * Does nothing while the list is null; otherwise it unmarks every style and rebinds.
         */
        private void resetSelection() {
            if (bubbles != null) {
                for (BubbleConfig t : bubbles
                        ) {
                    t.setSelected(false);
                }

                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return bubbles.size();
        }
    }

    private class BubbleViewHolder extends RecyclerView.ViewHolder {
        private ImageView bgImage;
        private View selectView;

        /**
         * Style last bound to this row; the click handler reads it, so a recycled holder applies
         * the style it currently shows.
         */
        private BubbleConfig bubbleConfig;

        BubbleViewHolder(View view) {
            super(view);
            bgImage = (ImageView) view.findViewById(R.id.bgImg);
            selectView = view.findViewById(R.id.mSelectView);
            view.setOnClickListener((v) -> {
                applyBubble(bubbleConfig);
            });
        }

        void bind(BubbleConfig bubbleConfig) {
            bgImage.setImageResource(bubbleConfig.getIconResId());
            this.bubbleConfig = bubbleConfig;
            setSelectedState(bubbleConfig.isSelected());
        }

        void setSelectedState(boolean selected) {
            selectView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public String getText() {
        return bubbleCache.getText();
    }

    /**
     * Host callbacks: onBubbleSelected fires on qualifying strip taps and on dragger's callback,
     * and onBubbleCleared fires after delete.
     */
    public interface BubbleListener {
        void onBubbleSelected(BubbleConfig bubbleConfig);

        void onBubbleCleared();
    }

    /**
     * Takes the controller's layout listener off the current view; with no view it does nothing.
     */
    public void removeLayoutListener() {
        if (bubbleView != null) {
            bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
