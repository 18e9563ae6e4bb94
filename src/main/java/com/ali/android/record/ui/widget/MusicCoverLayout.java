/*
 * Shows the chosen music's title and square cover, or a default label and icon when no music is
 * set. Child views are looked up once inflation finishes, so setMusic works only after that.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

/**
 * 音乐封面布局
 */
public class MusicCoverLayout extends ConstraintLayout {

    private ImageView musicIcon;
    private ImageView coverImage;
    private TextView titleView;
    private View coverDot;

    public MusicCoverLayout(Context context) {
        super(context);
    }

    public MusicCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicCoverLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        musicIcon = (ImageView) findViewById(R.id.img_music_icon);
        coverImage = (ImageView) findViewById(R.id.img_music_cover);
        coverDot = findViewById(R.id.img_music_cover_dot);
        titleView = (TextView) findViewById(R.id.img_music_title);
    }

    /**
     * Any non-null name, even an empty one, counts as music. The cover URL asks for a 120 square
     * image, with the default drawable as placeholder.
     */
    public void setMusic(String name, String cover) {
        if (name != null) {
            titleView.setText(name);
            titleView.setSelected(true);
            coverImage.setVisibility(VISIBLE);
            musicIcon.setVisibility(GONE);
            String coverUrl = ImageUrlBuilder.buildSquareUrl(cover, 120);
            ImageBinder.bindUrlWithPlaceholder(coverImage,
                    coverUrl, R.drawable.music_tab_item_default);
            coverDot.setVisibility(VISIBLE);
        } else {
            // The cover is reset to the default drawable as well as hidden, so an earlier cover
            // does not stay in it.
            titleView.setText(R.string.ugc_record_music);
            musicIcon.setVisibility(VISIBLE);
            coverImage.setVisibility(GONE);
            coverImage.setImageResource(R.drawable.music_tab_item_default);
            coverDot.setVisibility(GONE);
        }
    }
}
