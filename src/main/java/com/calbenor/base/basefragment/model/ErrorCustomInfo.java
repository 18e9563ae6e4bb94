/*
 * Serializable settings for an error view, built either with only a top margin or with message,
 * image and click-listener values. Field initializers run before each constructor body, so
 * visRetry starts true, needCleanDate false, and the button drawable and text color start at their
 * defaults unless the seven-argument constructor replaces them.
 */
package com.calbenor.base.basefragment.model;

import android.view.View;

import com.calbenor.base.R;

import java.io.Serializable;

public class ErrorCustomInfo implements Serializable {
    private static final long serialVersionUID = 2214429204685346291L;

    /****************************默认属性start****************************/
    public int marginTopDP;
    public boolean visRetry = true;
    public boolean needCleanDate = false;
    public int btnDrawableRes = R.drawable.bg_error_retry_n;
    public int btnTextColor = R.color.C7;

    /**
     * Leaves the customizable ints at 0 and errorClickListener null.
     */
    public ErrorCustomInfo(int marginTopDP) {
        this.marginTopDP = marginTopDP;
    }
    /****************************默认属性end****************************/

    /****************************可定制属性start****************************/
    public int errorMsg;
    public int retryMsg;
    public int errorImgRes;
    public int retryImgRes;
    public View.OnClickListener errorClickListener;

    /**
     * Leaves marginTopDP at 0.
     */
    public ErrorCustomInfo(int errorMsg, int retryMsg, int errorImgRes, int retryImgRes, View.OnClickListener errorClickListener, int btnDrawableRes, int btnTextColor) {
        this.errorMsg = errorMsg;
        this.retryMsg = retryMsg;
        this.errorImgRes = errorImgRes;
        this.retryImgRes = retryImgRes;
        this.errorClickListener = errorClickListener;
        this.btnDrawableRes = btnDrawableRes;
        this.btnTextColor = btnTextColor;
    }

    public ErrorCustomInfo(int errorMsg, int retryMsg, int errorImgRes, int retryImgRes, View.OnClickListener errorClickListener) {
        // Passes the same button defaults as the field initializers, so the result matches leaving
        // those two fields untouched.
        this(errorMsg, retryMsg, errorImgRes, retryImgRes, errorClickListener, R.drawable.bg_error_retry_n, R.color.C7);
    }
    /****************************可定制属性end****************************/
}
