/*
 * Builds the login policy sentence as a SpannableString with two tappable phrases. The template is
 * filled with the terms-of-use text and the privacy title. Each phrase is found in the result by
 * indexOf and covered with a ClickableSpan. A tap on either span first notifies the optional
 * PolicyClickListener, then opens a page through NavigationUtils.openWebView.
 */
package com.calbenor.android.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;

public class PolicySpanFactory {

    public static SpannableString buildPolicyText(final Context context, final PolicyClickListener listener) {
        String policyTextTemp = context.getResources().getString(R.string.login_policy_describe);
        String policyTitle = context.getString(R.string.login_policy);
        String policyDetail = context.getString(R.string.login_policy_terms_of_use);
        // The template's first argument slot receives policyDetail and the second receives
        // policyTitle, so the template must keep that order for the spans to match the wording.
        String policyText = String.format(policyTextTemp, policyDetail, policyTitle);
        SpannableString stringSpan = new SpannableString(policyText);
        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener may be null; the page still opens, and when a listener is present
                // its callback always runs before navigation.
                if (listener != null) {
                    listener.onPrivacyClick();
                }
                NavigationUtils.openWebView(context, "http://app.example/privacy", context.getString(R.string.privacy_setting_title));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#28adff"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onTermsClick();
                }
                NavigationUtils.openWebView(context, "http://app.example/terms", context.getString(R.string.settings_about_terms_of_use));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#28adff"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        int policyTitleLength = policyTitle.length();
        // indexOf takes the first occurrence, so if policyDetail or the template text also
        // contains policyTitle, the span covers that earlier copy.
        int policyTitleStart = policyText.indexOf(policyTitle);
        // The end offset is start plus length; for example, a title of length 14 found at 20
        // covers 20 to 34. EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted
        // at either edge.
        stringSpan.setSpan(policySpan, policyTitleStart, policyTitleStart + policyTitleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int policyDetailLength = policyDetail.length();
        int policyDetailStart = policyText.indexOf(policyDetail);
        stringSpan.setSpan(agreementSpan, policyDetailStart, policyDetailStart + policyDetailLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringSpan;
    }

    /**
     * onTermsClick fires for the terms phrase and onPrivacyClick for the privacy phrase, each
     * before its page opens.
     */
    public interface PolicyClickListener {
        void onTermsClick();
        void onPrivacyClick();
    }
}
