/*
 * Full-area error or empty-state view for lists. It inflates its layout once; each show call then
 * stores the error info and updates the message, image, retry button and click handler for the
 * chosen ErrorType, and adds the view to the given container if it has no parent. NET, EMPTY and
 * ERROR use fixed texts and images. Custom takes them from ErrorCustomInfo and falls back to the
 * empty-list text and image when an id is 0. Dimmed mode uses the C1 background and half alpha on
 * the error image instead of B3.
 */
package com.calbenor.base.basefragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbenor.base.R;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.language.widget.TextView;
import com.calbenor.base.util.ViewUtils;

public class BaseListErrorView extends FrameLayout {

    private ErrorCustomInfo errorInfo;

    private boolean dimmed = false;//弱化模式 半透明

    private ImageView errorImage;
    private ImageView retryImage;
    private TextView messageText;
    private TextView retryText;
    private LinearLayout retryLayout;

    public BaseListErrorView(Context context) {
        this(context, false);
    }

    public BaseListErrorView(Context context, boolean dimmed) {
        this(context, null, dimmed);
    }

    public BaseListErrorView(Context context, AttributeSet attrs, boolean dimmed) {
        this(context, attrs, 0, dimmed);
    }

    public BaseListErrorView(Context context, AttributeSet attrs, int defStyleAttr,
                             boolean dimmed) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before the findViewById calls below, which need its children
        // to exist.
        inflate(context, R.layout.baselist_error_view, this);

        this.dimmed = dimmed;
        this.setBackgroundResource(dimmed ? R.color.C1 : R.color.B3);

        errorImage = (ImageView) this.findViewById(R.id.image_error);
        retryImage = (ImageView) this.findViewById(R.id.retry_img);
        messageText = (TextView) this.findViewById(R.id.tv_message);
        retryText = (TextView) this.findViewById(R.id.tv_retry);
        retryLayout = (LinearLayout) this.findViewById(R.id.retry_rl);
    }

    public void removeFromParent() {
        // Does nothing without a parent, so it can be called repeatedly.
        if (this.getParent() != null) {
            ((ViewGroup)BaseListErrorView.this.getParent()).removeView(BaseListErrorView.this);
        }
    }

    /**
     * Only stores the info; the view is not updated until a show call.
     */
    public void setErrorCustomInfo(ErrorCustomInfo info) {
        this.errorInfo = info;
    }

    public void show(ErrorType errorType, View.OnClickListener listener, ViewGroup parentContainer) {
        // Builds fresh info around the listener, replacing any info set earlier.
        errorInfo = new ErrorCustomInfo(0, 0, 0, 0, listener);
        updateView(errorType, parentContainer);
    }

    public void show(ErrorType errorType, ErrorCustomInfo errorCustomInfo,
                     ViewGroup parentContainer) {
        this.errorInfo = errorCustomInfo;
        updateView(errorType, parentContainer);
    }

    private void updateView(ErrorType errorType, ViewGroup parentContainer) {

        // Retry visibility, text colour and background are reset on every call, so a previous
        // Custom style does not carry over to other types.
        if (!errorInfo.visRetry) {
            retryLayout.setVisibility(View.GONE);
        } else {
            retryLayout.setVisibility(View.VISIBLE);
        }
        retryText.setTextColor(getContext().getResources().getColor(R.color.C7));
        retryLayout.setBackgroundResource(R.drawable.bg_error_retry_n);

        errorImage.setAlpha(dimmed ? 0.5f : 1);

        switch (errorType) {
            case NET:
                retryImage.setVisibility(View.GONE);
                messageText.setText(R.string.g_network_error);
                retryText.setText(R.string.g_retry);
                errorImage.setImageResource(R.drawable.default_network_error_ic);
                // The retry row gets a debounced click handler only when a listener exists;
                // nothing here clears a handler attached by an earlier show.
                if (errorInfo != null && errorInfo.errorClickListener != null) {
                    ViewUtils.setDebouncedOnClickById(BaseListErrorView.this, R.id.retry_rl, errorInfo.errorClickListener);
                }
                break;
            case EMPTY:
                retryImage.setVisibility(View.GONE);
                messageText.setText(R.string.ugc_author_video_empty);
                errorImage.setImageResource(R.drawable.default_no_data_ic);
                retryText.setText(R.string.g_retry);
                if (errorInfo != null && errorInfo.errorClickListener != null) {
                    ViewUtils.setDebouncedOnClickById(BaseListErrorView.this, R.id.retry_rl, errorInfo.errorClickListener);
                }
                break;
            case Custom:
                if (errorInfo == null) {
                    break;
                }

                // Example: errorMsg 0 shows the empty-list text, and any other value is loaded as
                // a string resource.
                if (errorInfo.errorMsg != 0) {
                    messageText.setText(getContext().getResources().getString(errorInfo.errorMsg));
                } else {
                    messageText.setText(R.string.ugc_author_video_empty);
                }
                // With retryMsg 0 the retry text stays as an earlier call left it.
                if (errorInfo.retryMsg != 0) {
                    retryText.setText(getContext().getResources().getString(errorInfo.retryMsg));
                    retryText.setTextColor(getContext().getResources().getColor(R.color.C51));
                }
                if (errorInfo.errorImgRes != 0) {
                    errorImage.setImageResource(errorInfo.errorImgRes);
                } else {
                    errorImage.setImageResource(R.drawable.default_no_data_ic);
                }
                if (errorInfo.retryImgRes != 0) {
                    retryImage.setVisibility(View.VISIBLE);
                    retryImage.setImageResource(errorInfo.retryImgRes);
                } else {
                    retryImage.setVisibility(View.GONE);
                }
                if (errorInfo.errorClickListener != null) {
                    ViewUtils.setDebouncedOnClickById(BaseListErrorView.this, R.id.retry_rl, errorInfo.errorClickListener);
                }
                // Custom always applies the info's button background and text colour, replacing
                // the defaults set at the top of this method.
                retryLayout.setBackgroundResource(errorInfo.btnDrawableRes);
                retryText.setTextColor(getContext().getResources().getColor(errorInfo.btnTextColor));

                break;
            case ERROR:
                retryImage.setVisibility(View.GONE);
                messageText.setText(R.string.g_load_error);
                errorImage.setImageResource(R.drawable.default_error_load);
                retryText.setText(R.string.g_retry);
                if (errorInfo != null && errorInfo.errorClickListener != null) {
                    ViewUtils.setDebouncedOnClickById(BaseListErrorView.this, R.id.retry_rl, errorInfo.errorClickListener);
                }
                break;
            default:
                break;
        }
        // Added only when detached, so calling show again on a visible view updates it in place
        // instead of adding it twice.
        if (this.getParent() == null) {
            parentContainer.addView(BaseListErrorView.this);
        }
    }

    public enum ErrorType {
        NET, // 网络错误
        EMPTY, // 列表空错误
        ERROR,//请求接口失败 数据紊乱 等等
        /**
         * Takes its texts, images and button style from the stored ErrorCustomInfo.
         */
        Custom
    }
}
