/*
 * A slide-up panel that lists hashtags from shared preferences in a vertical RecyclerView, with a
 * space view that closes it. Choosing a tag hides the panel and then passes the tag to
 * TagSelectListener. Tags are loaded only once, in the constructor. If no tags are stored, there
 * is no adapter and no tag listener.
 */
package com.ali.android.record.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.ui.adapter.HashTagAdapter;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.SpUtil;

public class HashTagView extends LinearLayout {

    private View spaceView;
    private RecyclerView tagRecycler;
    private boolean hiding;

    private HashTagAdapter adapter;

    private TagSelectListener listener;

    public HashTagView(Context context) {
        this(context, null);
    }

    public HashTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HashTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // loadTags must run before bindListeners, because the tag listener is attached only when
        // loadTags has created an adapter.
        loadTags();
        bindListeners();
    }

    public void setSelectListener(TagSelectListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_hashtag, this, true);
        spaceView = findViewById(R.id.viewSpace);
        tagRecycler = findViewById(R.id.recycler_hash_tag);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        tagRecycler.setLayoutManager(layoutManager);
    }

    private void bindListeners() {
        spaceView.setOnClickListener(v -> hide());
        if (adapter != null) {
            adapter.setListener(tag -> {
                hide();
                if (listener != null) {
                    listener.onTagSelected(tag);
                }
            });
        }
    }

    private void loadTags() {
        String tagsString = SpUtil.getString("pre_key_record_hash_tag", "");
        if (!CollectionUtils.isEmpty(tagsString)) {
            // Splits on runs of whitespace, so "a  b\tc" gives three tags. A leading space would
            // produce an empty first tag.
            String[] tags = tagsString.split("\\s+");
            if (!CollectionUtils.isEmpty(tags)) {
                adapter = new HashTagAdapter(tags);
                tagRecycler.setAdapter(adapter);
            }
        }
    }

    public void show() {
        // Slides up from 132 dp to 0. Visibility is set right after the animation starts, with no
        // listener involved.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", new float[] { ScreenUtils.dpToPx(132.0F), 0.0F });
        animator.start();
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Reversing the same range moves the panel from 0 down to 132 dp. While it runs, the space
        // view cannot be clicked and hiding is true, so isShowing is false. At the end only a
        // visible panel is set to GONE.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", new float[] { ScreenUtils.dpToPx(132.0F), 0.0F });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                spaceView.setClickable(false);
                hiding = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                spaceView.setClickable(true);
                hiding = false;
                if (getVisibility() == VISIBLE) {
                    setVisibility(View.GONE);
                }
            }
        });
        animator.reverse();
    }

    public boolean isShowing() {
        return !hiding && getVisibility() == VISIBLE;
    }

    public interface TagSelectListener {
        void onTagSelected(String tag);
    }
}
