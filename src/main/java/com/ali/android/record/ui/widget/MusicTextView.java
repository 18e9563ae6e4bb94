/*
 * Inflates a layout holding a single title text and exposes a setter for it.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.R;

/**
 * 音乐标题View
 */
public class MusicTextView extends RelativeLayout {
    private TextView titleView;
    private LayoutInflater inflater;

    /**
     * This constructor inflates nothing and leaves titleView null, so setMusicTitle has no effect.
     * The attribute constructors used by XML inflate the layout.
     */
    public MusicTextView(Context context) {
        super(context);
    }

    public MusicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MusicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_record_music_textview, this, true);

        titleView = (TextView) findViewById(R.id.ugc_record_music_title);
    }

    public void setMusicTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
