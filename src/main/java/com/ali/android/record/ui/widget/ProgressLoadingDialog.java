/*
 * Modal loading dialog showing a progress view with a tip text and a cancel action; neither back
 * nor an outside touch dismisses it. The loading view exists only after onCreate, which the
 * platform runs on the first show, so setProgress and setTipText do nothing before that. The
 * cancel listener is stored and applied in onCreate, and show starts the progress animation once
 * the content is built.
 */
package com.ali.android.record.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ali.android.R;
import com.calbenor.base.widget.loading.MageLoadingView;

/**
 * 合成loading页(拥有进度)
 */
public class ProgressLoadingDialog extends Dialog {

    private MageLoadingView loadingView;
    private View.OnClickListener cancelListener;

    public ProgressLoadingDialog(Context context) {
        super(context, R.style.cancel_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.ugc_common_progress_loading_dialog);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setBackGroundTips(R.string.record_recreate_video_loading);
        loadingView.setCancelListener(cancelListener);

    }

    /**
     * Must be set before the first show. onCreate hands it to the view once, and later calls only
     * change the stored field.
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setProgress(int progress) {
        if (loadingView != null) {
            loadingView.setCurProgress(progress);
        }
    }

    public void setTipText(int strId) {
        if (loadingView != null) {
            loadingView.setBackGroundTips(strId);
        }
    }

    /**
     * Types 2–5 each pick a tip string, and any other value leaves the current tip in place; type
     * 2 gives the same tip that onCreate sets.
     */
    public void setLoadingType(int type) {
        switch (type) {
            case 2:
                setTipText(R.string.record_recreate_video_loading);
                break;
            case 3:
                setTipText(R.string.record_recreate_filter_loading);
                break;
            case 4:
                setTipText(R.string.record_recreate_magic_loading);
                break;
            case 5:
                setTipText(R.string.record_recreate_music_loading);
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        if (loadingView != null) {
            loadingView.startProgressAnimation();
        }
    }
}
