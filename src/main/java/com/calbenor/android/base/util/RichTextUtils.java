/*
 * Renders HTML into a TextView so that each link is drawn without an underline and its click goes
 * to UrlDispatcher instead of the default view action. setHtmlWithLinks parses the markup, swaps
 * every URLSpan for an UnderlineLessUrlSpan over the same range, then wires up link movement and
 * sets the text.
 */
package com.calbenor.android.base.util;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.core.manager.dispatch.UrlDispatcher;

public class RichTextUtils {

    public static void setHtmlWithLinks(TextView textView, String html) {
        // TextUtils.isEmpty also covers null, and in both cases the view is left unchanged.
        if (!TextUtils.isEmpty(html)) {
            Spanned spanned = Html.fromHtml(html);
            SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
            URLSpan[] spans = builder.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                int flag = builder.getSpanFlags(span);
                String url = span.getURL();
                // Copying start, end and flags keeps the replacement on exactly the same
                // characters with the same edit behavior.
                builder.setSpan(new UnderlineLessUrlSpan(url), start, end, flag);
                builder.removeSpan(span);
            }
            textView.setLinksClickable(true);
            // Without LinkMovementMethod the spans would not receive taps; the transparent
            // highlight below hides the pressed-link background.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder);
            textView.setHighlightColor(ContextCompat.getColor(textView.getContext(), android.R.color.transparent));
        }
    }

    public static class UnderlineLessUrlSpan extends URLSpan {
        UnderlineLessUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super also leaves the link color unapplied, so links keep the view's
            // normal text color.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            UrlDispatcher.dispatch(widget.getContext(), Uri.parse(getURL()));
        }
    }
}
