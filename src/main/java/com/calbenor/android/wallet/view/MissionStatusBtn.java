/*
 * A mission button that inflates its own layout and switches between a normal, a claim, a complete
 * and a loading look by changing the visibility, text and background of its child views. setStyle
 * picks one of the three fixed looks. showLoading swaps the label for a progress bar, and
 * setCompleted ends loading either by bringing back the label or by switching to the complete
 * look. All state lives in the four child views found once in initView, which every constructor
 * reaches before any setter can run.
 */
package com.calbenor.android.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.android.R;

public class MissionStatusBtn extends RelativeLayout {

    private ProgressBar progressBar;
    private TextView nameText;
    private RelativeLayout root;
    private ImageView completeIcon;

    public MissionStatusBtn(Context context) {
        // Each shorter constructor passes defaults down the chain, so initView runs no matter how
        // the view is built.
        this(context, null);
    }

    public MissionStatusBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MissionStatusBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this (third argument true) makes the inflated views children of this
        // button, so the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.mission_status_btn_layout, this, true);
        root = findViewById(R.id.mission_btn_root);
        nameText = findViewById(R.id.mission_btn_name);
        completeIcon = findViewById(R.id.mission_complete_icon);
        progressBar = findViewById(R.id.mission_btn_progressbar);
    }

    // 1: normal, 2: claim, 3: complete
    public void setStyle(int style) {
        switch (style) {
            case 1:
                showNormal();
                break;
            case 2:
                showClaim();
                break;
            case 3:
                showComplete();
                break;
            // Any other value is ignored and the button keeps whatever look it already had.
            default:
                break;
        }
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.INVISIBLE);
    }

    /**
     * Always hides the progress bar. With false it only makes the label visible again and leaves
     * the background, text and icon from the last style as they were.
     */
    public void setCompleted(boolean completed) {
        progressBar.setVisibility(View.INVISIBLE);
        if (!completed) {
            nameText.setVisibility(View.VISIBLE);
        } else {
            showComplete();
        }
    }

    public void setBtnText(int resId) {
        // The text set here stays until showNormal or showClaim runs, because each of them sets
        // its own fixed string.
        nameText.setText(resId);
    }

    private void showNormal() {
        completeIcon.setVisibility(View.INVISIBLE);
        nameText.setVisibility(View.VISIBLE);
        root.setBackgroundResource(R.drawable.mission_normal_btn_bg);
        nameText.setText(R.string.mission_normal_btn_text);
        nameText.setTextColor(getContext().getResources().getColor(R.color.mission_btn_bg_color));
    }

    private void showClaim() {
        completeIcon.setVisibility(View.INVISIBLE);
        nameText.setVisibility(View.VISIBLE);
        root.setBackgroundResource(R.drawable.mission_claim_btn_bg);
        nameText.setText(R.string.mission_claim_btn_text);
        nameText.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    private void showComplete() {
        // Also hides the progress bar, so moving straight from loading to complete leaves only the
        // icon showing.
        progressBar.setVisibility(View.INVISIBLE);
        nameText.setVisibility(View.INVISIBLE);
        completeIcon.setVisibility(View.VISIBLE);
        root.setBackgroundResource(R.drawable.mission_complete_btn_bg);
    }

}
