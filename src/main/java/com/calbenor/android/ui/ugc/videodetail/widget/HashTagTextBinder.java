/*
 * Turns a media item's title into a clickable TextView, with hashtag and @-mention segments turned
 * into styled spans that open a topic page or a user profile. bindText asks parseTextSegments for
 * the title and a segment list built from the media's hashtags and @-users, then looks for each
 * segment in a lower-cased copy of the title. findMatchRange prefers a hashtag occurrence that
 * ends at a word boundary. Each span keeps the context and segment it needs to report a click to
 * VideoDetailStatistics and to navigate.
 */
package com.calbenor.android.ui.ugc.videodetail.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.base.basefragment.model.detail.HashTag;
import com.calbenor.base.model.play.AtUserBean;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class HashTagTextBinder {
    public static void bindText(Context context, TextView textView, MGMediaInfo mediaBean) {
        // The returned title is never null, and exposure reports for @-users are already sent
        // during this call, before any matching.
        Pair<String, List<TextSegment>> textAndSegments = parseTextSegments(context, mediaBean.getTitle(), mediaBean);
        final String originText = textAndSegments.first;
        // Matching runs on this copy; because it keeps the title's length, an index found in it is
        // also a valid span index in originText.
        String lowText = toLowerCaseSameLength(originText);
        if (TextUtils.isEmpty(originText)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        final List<TextSegment> textSegments = textAndSegments.second;
        if (TextUtils.isEmpty(originText)) {
            textView.setVisibility(View.GONE);
            return;
        }
        // Spans are set on a copy of the original text, so the user still sees the original letter
        // case while matching ignores it.
        final SpannableString spannableString = new SpannableString(originText);
        for (TextSegment segment : textSegments) {
            if (segment instanceof HashTagItem) {
                String hashTagText = segment.text != null ? segment.text : "";
                String hashTagLowText = toLowerCaseSameLength(hashTagText);
                // A -1 start means the tag is not in the title, and that tag then gets no span and
                // no show report.
                Pair<Integer, Integer> matchRange = findMatchRange(lowText, hashTagLowText);
                if (matchRange.first >= 0) {
                    spannableString.setSpan(new HashTagSpan(context, segment, mediaBean.getId()), matchRange.first, matchRange.second,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // This runs on every bind for each hashtag found in the title, not only on the
                    // first bind.
                    VideoDetailStatistics.getInstance(context).reportThemeShowOnce(mediaBean, (HashTagItem) segment);
                }
            } else if (segment instanceof AtUserItem) {
                String atUserText = segment.text != null ? segment.text : "";
                // Mentions take the first case-insensitive occurrence, with no boundary check, so
                // "@ann" also matches inside "@anna".
                int start = lowText.indexOf(toLowerCaseSameLength(atUserText));
                int end = atUserText.length() + start;
                if (start >= 0) {
                    spannableString.setSpan(new AtUserSpan(context, (AtUserItem) segment), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // ClickableSpan.onClick is only called when the TextView uses a movement method such as
        // LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A fully transparent colour, so a tapped span shows no highlight background.
        textView.setHighlightColor(0x00000000);
        textView.setText(spannableString);
    }

    // Lower-cases each char on its own so the result keeps the offsets of the input
    private static String toLowerCaseSameLength(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // Prefers a match followed by a space, a '#' or the end of the text
    private static Pair<Integer, Integer> findMatchRange(String indexText, String subText) {
        Pair<Integer, Integer> range;
        // If either string is empty or the tag is absent, the result is (-1, -1).
        if (!CollectionUtils.isEmpty(indexText) && !CollectionUtils.isEmpty(subText) && indexText.contains(subText)) {
            int start = indexText.indexOf(subText);
            int end = start + subText.length();
            if (end < indexText.length()) {
                char c = indexText.charAt(end);
                if (c != ' ' && c != '#') {
                    // Only one retry is made. For "#cats #cat" and "#cat", the first hit at 0 is
                    // followed by 's', so the search restarts at 4 and gives (6, 10). For "#cats"
                    // alone it gives start -1, which the caller skips.
                    start = indexText.indexOf(subText, end);
                    end = start + subText.length();
                }
            }
            range = new Pair<>(start, end);
        } else {
            range = new Pair<>(-1, -1);
        }
        return range;
    }

    /**
     * Hashtag segments come first in the list, then @-user segments, each mention text being "@"
     * plus the user name.
     */
    private static Pair<String, List<TextSegment>> parseTextSegments(Context context, String text, MGMediaInfo mediaBean) {
        if (CollectionUtils.isEmpty(text)) {
            text = "";
        }
        List<TextSegment> textSegments = new ArrayList<>();
        List<AtUserBean> atUserList = mediaBean.getAtUidBeans();
        if (mediaBean.getHashTags() != null) {
            for (HashTag item : mediaBean.getHashTags()) {
                textSegments.add(new HashTagItem(item));
            }
            // @-user segments are only built inside the non-null hashtag check, so a null hashtag
            // list also drops every mention.
            if (!CollectionUtils.isEmpty(atUserList)) {
                for (AtUserBean atUser : atUserList) {
                    textSegments.add(new AtUserItem(atUser.getAtUserId(), "@" + atUser.getAtUserName()));
                    // The exposed flag lives on the AtUserBean, so each bean object is reported
                    // once across repeated binds of the same media.
                    if (!atUser.isExposed()) {
                        VideoDetailStatistics.getInstance(context).reportAvatarTitleShow(mediaBean, atUser.getAtUserId(), atUser
                                .getAtUserName());
                    }
                    atUser.setExposed(true);
                }
            }
        }
        return new Pair<>(text, textSegments);
    }

    /**
     * Keeps the whole HashTag next to its id and tag text, because click statistics need the full
     * object.
     */
    public static class HashTagItem extends TextSegment {
        public HashTag getHashTag() {
            return hashTag;
        }

        private HashTag hashTag;

        HashTagItem(HashTag hashTag) {
            super(hashTag.id, hashTag.tag);
            this.hashTag = hashTag;
        }
    }

    static class AtUserItem extends TextSegment {
        AtUserItem(String id, String text) {
            super(id, text);
        }
    }

    /**
     * Common shape for matching: id is what navigation uses, and text is what is searched for in
     * the title.
     */
    private static class TextSegment {
        TextSegment(String id, String text) {
            this.id = id;
            this.text = text;
        }

        String id;
        String text;
    }

    /**
     * Built only by bindText, and always with a HashTagItem.
     */
    private static class HashTagSpan extends ClickableSpan {
        HashTagSpan(Context context, TextSegment textSegment, String mediaId) {
            this.context = context;
            this.item = textSegment;
            this.mediaId = mediaId;
        }

        @Override
        public void onClick(View widget) {
            // The cast holds because bindText only creates this span for HashTagItem segments.
            VideoDetailStatistics.getInstance(context).reportThemeClick(((HashTagItem) item).hashTag);
            NavigationUtils.openTopicDetail(context, item.id, "VD_HASHTAG", mediaId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super.updateDrawState is not called, so the span gets no underline and no default
            // link colour.
            ds.setColor(context.getResources().getColor(R.color.C51));
            ds.setFakeBoldText(true);
        }

        private String mediaId;
        private Context context;
        private TextSegment item;
    }

    private static class AtUserSpan extends ClickableSpan {
        AtUserSpan(Context context, AtUserItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View widget) {
            VideoDetailStatistics.getInstance(context).reportAtClick(item.id, item.text);
            NavigationUtils.openUserInfoById(context, item.id, "VIDEO_DETAIL");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            Typeface old = ds.getTypeface();
            Typeface newTypefaceFont;
            if (old == null) {
                newTypefaceFont = Typeface.defaultFromStyle(Typeface.BOLD);
            } else {
                newTypefaceFont = Typeface.create(old, Typeface.BOLD);
            }
            // Fake the bold style when the typeface itself has none
            int fake = ~newTypefaceFont.getStyle() & Typeface.BOLD;
            if ((fake & Typeface.BOLD) != 0) {
                ds.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                ds.setTextSkewX(-0.25f);
            }
            ds.setTypeface(newTypefaceFont);
            // Uses the same colour resource as the hashtag spans.
            ds.setColor(ContextCompat.getColor(context, R.color.C51));
        }

        private Context context;
        private AtUserItem item;
    }
}
