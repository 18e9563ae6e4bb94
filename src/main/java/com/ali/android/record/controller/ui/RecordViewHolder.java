/*
 * Holds public references to the recording screen's views so that controllers can toggle them
 * directly. bindViews must run before any field is read. It stores the root view and fills each
 * field by an id lookup under that root, casting the result to the field's widget type. A view
 * whose type differs from its field therefore fails with a ClassCastException at bind time, not
 * later.
 */
package com.ali.android.record.controller.ui;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.ui.widget.FilterHorizontalScrollView;
import com.ali.android.record.ui.widget.MusicCoverLayout;
import com.ali.android.record.ui.widget.MusicTextView;
import com.ali.android.record.ui.widget.RoundRecordTimeBar;
import com.calbenor.base.widget.buce.BuceImageView;

public class RecordViewHolder {
    /**
     * The root passed to bindViews. RecordViewController also passes it to SpeedBoardManager when
     * the speed board is first shown.
     */
    public ViewGroup rootView;

    //camera close button
    public ImageView closeButton;

    //camera open light
    public BuceImageView openLightButton;

    //switch front and back camera button
    public ImageView switchCameraButton;

    // beauty button
    public LinearLayout beautyButton;

    // magic list
    public ConstraintLayout magicLayout;

    //filter
    public FilterHorizontalScrollView filterScrollView;

    // count down button
    public BuceImageView countDownButton;

    // speed button
    public LinearLayout speedButton;

    // complete button
    public LinearLayout completeButton;

    //  start over button
    public TextView startOverButton;

    /**
     * The duet resource container. RecordViewController shows it only for res type 3 videos whose
     * origin is a duet resource.
     */
    public ConstraintLayout  duetResLayout;

    // music button
    public MusicCoverLayout musicCoverLayout;

    // delete button
    public View deleteButton;

    // record time bar
    public RoundRecordTimeBar recordTimeBar;
    /**
     * RecordViewController toggles this only for res type 6 videos: hidden while recording, shown
     * when everything is cleared.
     */
    public ImageView lightningButton;
    public TextView completeText;
    // filter title and underline
    public TextView filterTitle;
    public ImageView filterUnderline;
    public ImageView duetResImage;
    public TextView  duetResTitle;
    /**
     * RecordViewController hides this both while recording and when paused.
     */
    public MusicTextView musicTextView;


    /**
     * Each call repeats every lookup, so binding to another root replaces all references. Ids
     * missing from the layout leave their fields null.
     */
    public void bindViews(ViewGroup rootView) {
        this.rootView = rootView;

        closeButton = (ImageView) rootView.findViewById(R.id.record_btn_close);
        openLightButton = (BuceImageView) rootView.findViewById(R.id.record_open_light);
        switchCameraButton = (ImageView) rootView.findViewById(R.id.record_switch_camera);
        beautyButton = (LinearLayout) rootView.findViewById(R.id.record_btn_beauty);
        magicLayout = (ConstraintLayout) rootView.findViewById(R.id.record_magic_layout);
        filterScrollView = (FilterHorizontalScrollView) rootView.findViewById(R.id.record_btn_filter);
        countDownButton = (BuceImageView) rootView.findViewById(R.id.record_count_down);
        speedButton = (LinearLayout) rootView.findViewById(R.id.record_speed);
        completeButton = (LinearLayout) rootView.findViewById(R.id.record_complete_btn);
        startOverButton = (TextView) rootView.findViewById(R.id.record_start_over);
        duetResLayout = (ConstraintLayout) rootView.findViewById(R.id.duet_res_cl);
        musicCoverLayout = (MusicCoverLayout) rootView.findViewById(R.id.ugc_record_btn_music);
        deleteButton = rootView.findViewById(R.id.record_delete_btn);
        recordTimeBar = (RoundRecordTimeBar) rootView.findViewById(R.id.ugc_record_start);
        lightningButton =(ImageView)rootView.findViewById(R.id.ugc_record_lightning);
        completeText = (TextView) rootView.findViewById(R.id.record_complete_text);
        filterTitle = (TextView) rootView.findViewById(R.id.record_filter_title);
        filterUnderline = (ImageView) rootView.findViewById(R.id.record_filter_underline);
        duetResImage = (ImageView) rootView.findViewById(R.id.duet_res_img);
        duetResTitle = (TextView) rootView.findViewById(R.id.duet_res_title);
        musicTextView = (MusicTextView) rootView.findViewById(R.id.record_music);
        lightningButton = (ImageView)rootView.findViewById(R.id.ugc_record_lightning);
    }
}
