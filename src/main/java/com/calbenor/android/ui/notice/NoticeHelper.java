/*
 * Static helpers for the notice rows: they map a notice type to an analytics label and an icon,
 * turn nicknames in a row's text into tappable spans, send a tapped notice to the screen that fits
 * its type, and build a cover image URL. NoticeTracker builds click events carrying feed_pos,
 * notice_type and user fields and hands them to AnalyticsReporter. The click handler and the
 * nickname spans call it before navigating. ColorClickableSpan is the span used for those
 * nicknames, drawn in a given color with bold text.
 */
package com.calbenor.android.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.msg.Notice;
import com.calbenor.android.entity.msg.NoticeUserDetail;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.detail.BaseDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.followview.FollowSourceHelper;

import java.util.List;

public class NoticeHelper {
    /**
     * Gives the label sent as the notice_type argument of each tracking event; separator types -1
     * and -2 and any unlisted type yield UNKNOWN.
     */
    static String getNoticeTypeName(int noticeType) {
        String eventStr;
        switch (noticeType) {
            case 2:
                eventStr = "LIKE";
                break;
            case 3:
                eventStr = "COMMENT";
                break;
            case 4:
                eventStr = "REPLY";
                break;
            case 5:
                eventStr = "FOLLOW";
                break;
            case 6:
                eventStr = "FOLLOW_BACK";
                break;
            case 7:
                eventStr = "SHARE";
                break;
            case 8:
                eventStr = "USER_SHARED";
                break;
            case 9:
                eventStr = "IMITATE";
                break;
            case 10:
                eventStr = "DUET";
                break;
            case 11:
                eventStr = "DUET_CONTRIBUTE";
                break;
            case 12:
                eventStr = "TITLE_AT_INFO";
                break;
            case 13:
                eventStr = "COMMENT_AT_INFO";
                break;
            case 14:
                eventStr = "WATERMARK_TIP";
                break;
            case 15:
                eventStr = "DUET_PK";
                break;
            case 16:
                eventStr = "MERGED_LIKES";
                break;
            case 608:
                eventStr = "MERGED_SHARES";
                break;
            case 17:
                eventStr = "ASK_FOR_VIDEOS";
                break;
            default:
                eventStr = "UNKNOWN";
                break;
        }

        return eventStr;
    }

    /**
     * Several types share an icon, e.g. 3 and 4 both use the comment icon; type 17, the separators
     * and unlisted types get the like icon.
     */
    public static int getNoticeIcon(Notice item) {
        int iconDrawableId;
        switch (item.getNoticeType()) {
            case 4:
                iconDrawableId = R.drawable.me_notice_icon_comment;
                break;
            case 3:
                iconDrawableId = R.drawable.me_notice_icon_comment;
                break;
            case 5:
                iconDrawableId = R.drawable.me_notice_icon_follow;
                break;
            case 6:
                iconDrawableId = R.drawable.me_notice_icon_follow;
                break;
            case 7:
                iconDrawableId = R.drawable.me_notice_icon_share;
                break;
            case 8:
                iconDrawableId = R.drawable.me_notice_icon_share;
                break;
            case 9:
                iconDrawableId = R.drawable.me_notice_icon_recreate;
                break;
            case 10:
                iconDrawableId = R.drawable.me_notice_icon_duet;
                break;
            case 11:
                iconDrawableId = R.drawable.me_notice_icon_duet_contribute;
                break;
            case 12:
                iconDrawableId = R.drawable.me_notice_icon_at;
                break;
            case 13:
                iconDrawableId = R.drawable.me_notice_icon_at;
                break;
            case 2:
                iconDrawableId = R.drawable.me_notice_icon_like;
                break;
            case 14:
                iconDrawableId = R.drawable.me_notice_icon_duet_contribute;
                break;
            case 15:
                iconDrawableId = R.drawable.me_notice_icon_praise;
                break;
            case 608:
                iconDrawableId = R.drawable.me_notice_icon_share;
                break;
            case 17: // fall through
            default:
                iconDrawableId = R.drawable.me_notice_icon_like;
        }

        return iconDrawableId;
    }

    /**
     * Scans only the first five users of the notice, so a later user's nickname stays plain text
     * even if it appears in content.
     */
    public static SpannableStringBuilder buildNickSpans(final Context context, final Notice notice, String content, final int position) {
        List<NoticeUserDetail> userDetailList = notice.getUserDetailList();
        SpannableStringBuilder spans = new SpannableStringBuilder(content);
        if (!CollectionUtils.isEmpty(userDetailList)) {
            for (int i = 0; i < Math.min(5, userDetailList.size()); i++) {
                final NoticeUserDetail userDetail = userDetailList.get(i);
                String nickName = userDetail.getNickName();
                // indexOf finds only the first occurrence, so a nickname that appears twice is
                // made tappable once, and one that is part of an earlier word may be matched
                // there; each nickname must be non-null, since indexOf throws on null.
                int start = content.indexOf(nickName);
                if (start >= 0) {
                    // The color is read from the application context rather than the passed one; a
                    // tap records the nick event before opening that user's profile with the
                    // source NOTICE.
                    ColorClickableSpan span = new ColorClickableSpan(ContextCompat.getColor(AppContext.getAppContext(), R.color.C9), v -> {
                        NoticeTracker.trackNick(notice, userDetail, position);
                        NavigationUtils.openUserInfoById(context,
                                userDetail.getUid(), "NOTICE");
                    });
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later
                    // inserted at either edge of the nickname.
                    spans.setSpan(span, start, start + nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spans;
    }

    public static void handleNoticeClick(Context context, Notice notice, int position) {
        // Every click is tracked first, including types that then do nothing.
        NoticeTracker.trackContent(notice, position);
        switch (notice.getNoticeType()) {
            case 5:
            case 6:
            case 8:
                // Follow and user-shared notices open the profile of the first listed user; with
                // no users the tap is only tracked.
                if (!CollectionUtils.isEmpty(notice.getUserDetailList())) {
                    NavigationUtils.openUserInfoById(context,
                            notice.getUserDetailList().get(0).getUid(), "NOTICE");
                }
                break;

            // Opens the recorder with a blank video of resource type 1; the cast requires context
            // to be an Activity, otherwise it throws ClassCastException.
            case 17:
                Video video = new Video();
                video.setResType(1);
                ToRecordExtra recordExtra = ToRecordExtra.builder()
                        .video(video)
                        .build();
                RecordNav.navigateToRecord((Activity) context, recordExtra);

                break;

            case 3:
            case 4:
                // Comment and reply notices need both the video and the comment detail, and pass
                // the comment id along with the video.
                if (notice.getEntity() != null && notice.getCommentDetail() != null) {
                    NavigationUtils.openVideoDetailByMedia(context, new MGMediaInfo(notice.getEntity()), notice.getCommentDetail().getCommentId());
                }
                break;
            case 10:
            case 7:
            case 9:
            case 13:
            case 12:
            case 15:
            case 608:
                if (notice.getEntity() != null) {
                    NavigationUtils.openVideoDetailByMedia(context, new MGMediaInfo(notice.getEntity()), null);
                }
                break;
            case 2:
            case 16:
                if (notice.getEntity() != null) {
                    MGMediaInfo mediaInfo = new MGMediaInfo(notice.getEntity());
                    // Like notices, single or merged, set the scroll-to-likes flag on the media
                    // config before opening the video.
                    mediaInfo.getConfig().setScrollToLikes(true);
                    NavigationUtils.openVideoDetailByMedia(context, mediaInfo, null);
                }
                break;
            // Opens the recorder for a duet on the notice's video id; as with type 17 it needs an
            // Activity context, and a missing entity or baseDetail makes the tap do nothing.
            case 11:
                if (notice.getEntity() != null && notice.getEntity().baseDetail != null) {
                    Video duetVideo = new Video();
                    duetVideo.setResType(1);
                    final ToRecordExtra extra = ToRecordExtra.builder()
                            .video(duetVideo)
                            .duetResId(notice.getEntity().baseDetail.id)
                            .forDuetRes(true)
                            .build();
                    RecordNav.navigateToRecord((Activity) context, extra);
                }
                break;
            // Type 14 and any type not listed are only tracked.
            case 14:
                break;
        }
    }

    public static String getCoverUrl(BaseDetail item) {
        // Returns an empty string, not null, when the detail or its cover is missing; otherwise a
        // square URL sized to 32dp converted to pixels.
        return null != item && null != item.getImageCover() ? ImageUrlBuilder.buildSquareUrl(item.getImageCover().url, ScreenUtils.dpToPx(32f)) : "";
    }

    public static class NoticeTracker {
        static void trackContent(Notice notice, final int pos) {
            ClickEvent clickEvent = new ClickEvent();
            clickEvent.setActionAndRecord("notice");
            clickEvent.setModuleAndRecord("content");
            // feed_pos is one-based, so the row at adapter position 0 is sent as 1; the same holds
            // in every tracker below.
            clickEvent.addArg("feed_pos", String.valueOf(pos + 1));
            clickEvent.addArg("notice_type", getNoticeTypeName(notice.getNoticeType()));
            if (null != notice.getEntity() && null != notice.getEntity().baseDetail) {
                clickEvent.addArg("video_id", notice.getEntity().baseDetail.id);
                clickEvent.addArg("video_title", notice.getEntity().baseDetail.title);
            }

            String title = "";
            String id = "";
            // Joins all users, not just the first five, adding a bar after each, e.g. users a and
            // b with uids 1 and 2 give a|b| and 1|2| before trimming.
            if (!CollectionUtils.isEmpty(notice.getUserDetailList())) {
                for (NoticeUserDetail userDetail : notice.getUserDetailList()) {
                    title += userDetail.getNickName() + "|";
                    id += userDetail.getUid() + "|";
                }
            }
            // Strips the one trailing bar, giving a|b and 1|2; with no users both stay empty
            // strings and are still sent.
            if (id.endsWith("|")) id = id.substring(0, id.length() - 1);
            if (title.endsWith("|")) title = title.substring(0, title.length() - 1);
            clickEvent.addArg("avatar_title", title);
            clickEvent.addArg("avatar_id", id);

            AnalyticsReporter.reportTask(clickEvent);
        }

        /**
         * Sends only the given user, rather than the joined list trackContent builds; userDetail
         * must be non-null.
         */
        public static void trackAvatar(Notice notice, final NoticeUserDetail userDetail, final int pos) {
            ClickEvent clickEvent = new ClickEvent();
            clickEvent.setActionAndRecord("avatar");
            clickEvent.setModuleAndRecord("content");
            clickEvent.addArg("avatar_id", userDetail.getUid());
            clickEvent.addArg("avatar_title", userDetail.getNickName());
            clickEvent.addArg("feed_pos", String.valueOf(pos + 1));
            clickEvent.addArg("notice_type", getNoticeTypeName(notice.getNoticeType()));
            AnalyticsReporter.reportTask(clickEvent);
        }

        public static void trackSub(Notice notice, int pos) {
            ClickEvent clickEvent = new ClickEvent();
            clickEvent.setActionAndRecord("sub");
            clickEvent.setModuleAndRecord("content");

            // User fields are sent only when the notice has exactly one user; with several or
            // none, the event carries no avatar_id or avatar_title.
            if (notice.getUserDetailList() != null && notice.getUserDetailList().size() == 1) {
                NoticeUserDetail userDetail = notice.getUserDetailList().get(0);
                clickEvent.addArg("avatar_id", userDetail.getUid());
                clickEvent.addArg("avatar_title", userDetail.getNickName());
            }
            clickEvent.addArg("feed_pos", String.valueOf(pos + 1));
            // sub_source is read from FollowSourceHelper's current source info at the moment the
            // event is built.
            clickEvent.addArg("sub_source", FollowSourceHelper.getSourceInfo().name);
            clickEvent.addArg("notice_type", getNoticeTypeName(notice.getNoticeType()));
            AnalyticsReporter.reportTask(clickEvent);
        }

        /**
         * Event for a nickname tap made through buildNickSpans, carrying the tapped user.
         */
        static void trackNick(Notice notice, NoticeUserDetail userDetail, int pos) {
            ClickEvent clickEvent = new ClickEvent();
            clickEvent.setActionAndRecord("nick");
            clickEvent.setModuleAndRecord("content");

            clickEvent.addArg("feed_pos", String.valueOf(pos + 1));
            clickEvent.addArg("avatar_id", userDetail.getUid());
            clickEvent.addArg("avatar_title", userDetail.getNickName());
            clickEvent.addArg("notice_type", getNoticeTypeName(notice.getNoticeType()));
            AnalyticsReporter.reportTask(clickEvent);
        }
    }

    /**
     * Clickable span whose look and click action are supplied by the caller: a fixed color and a
     * listener.
     */
    public static class ColorClickableSpan extends ClickableSpan {
        private final int color;
        private final View.OnClickListener clickListener;

        public ColorClickableSpan(int color, View.OnClickListener clickListener) {
            this.color = color;
            this.clickListener = clickListener;
        }

        @Override
        public void updateDrawState(final TextPaint drawState) {
            // The parent's updateDrawState is not called, so the link color and underline it would
            // apply are replaced by this color and fake bold text with no underline.
            drawState.setColor(color);
            drawState.setFakeBoldText(true);
        }

        @Override
        public void onClick(View widget) {
            // A null listener leaves the span styled but inert.
            if (clickListener != null) {
                clickListener.onClick(widget);
            }
        }


    }
}
