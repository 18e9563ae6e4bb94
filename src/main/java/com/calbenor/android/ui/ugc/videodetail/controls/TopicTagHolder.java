/*
 * Fills a video's title and its music, duet and magic tags, and opens the matching topic set when
 * a tag is tapped. onInfoLoaded and onSyncInfo both run refreshTags. refreshTags binds the hashtag
 * title, shows or hides each tag by its validity check, and reports a show event for each tag it
 * shows. It then sizes the music tag to fit beside the others. The music tag becomes a looping
 * marquee, which onInvisible stops.
 */
package com.calbenor.android.ui.ugc.videodetail.controls;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.ld.presenter.BaseVideoPagePresenter;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.ugc.videodetail.widget.HashTagTextBinder;
import com.calbenor.base.basefragment.model.detail.MagicDetail;
import com.calbenor.base.basefragment.model.detail.TopicSongDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.Video;
import com.calbenor.base.util.ScreenUtils;

public class TopicTagHolder extends BaseVideoPagePresenter {
    private TextView titleText;
    private TextView musicTagText;
    private TextView duetTagText;
    private TextView magicTagText;
    private View root;

    TopicTagHolder(View view, VideoDetailFragment fragment) {
        super(fragment);
        this.root = view;
        titleText = (TextView) view.findViewById(R.id.media_title);
        // The title spans the full screen width.
        titleText.getLayoutParams().width = ScreenUtils.getScreenWidth();
        musicTagText = (TextView) view.findViewById(R.id.detail_music_tag);
        musicTagText.setOnClickListener(v -> {
            MGMediaInfo info = getMediaInfo();
            // The media info and its topic detail may be null while the tag is still visible.
            if (info != null && info.getTopicDetail() != null && info.getTopicDetail().song != null) {
                NavigationUtils.openTopicSet(activity, new TopicSetInfo(info.getTopicDetail().song), info.getId(), true);
                VideoDetailStatistics.getInstance(activity).reportMusicPlay(info);
            }
        });
        duetTagText = (TextView) view.findViewById(R.id.detail_duet_tag);
        // The duet topic set is built from the whole media info rather than from a detail object.
        duetTagText.setOnClickListener(v -> {
            MGMediaInfo info = getMediaInfo();
            if (info != null) {
                NavigationUtils.openTopicSet(activity, new TopicSetInfo(info), info.getId(), true);
                VideoDetailStatistics.getInstance(activity).reportDuetPlay(info);
            }
        });
        magicTagText = (TextView) view.findViewById(R.id.detail_magic_tag);
        magicTagText.setOnClickListener(v -> {
            MGMediaInfo info = getMediaInfo();
            if (info != null && info.getTopicDetail() != null && info.getTopicDetail().magicEmoji != null) {
                NavigationUtils.openTopicSet(activity, new TopicSetInfo(info.getTopicDetail().magicEmoji), info.getId(), true);
                VideoDetailStatistics.getInstance(activity).reportFaceuPlay(info);
            }
        });
    }

    @Override
    protected void onInfoLoaded(MGMediaInfo info, boolean update) {
        refreshTags();
    }

    @Override
    protected void onSyncInfo(MGMediaInfo info) {
        refreshTags();
    }

    private void refreshTags() {
        MGMediaInfo info = getMediaInfo();
        // The title is bound even when info is null; the tags stay as they are in that case.
        HashTagTextBinder.bindText(activity, titleText, info);
        // The music and magic tags need a topic detail, while the duet tag needs only the info.
        if (info != null && info.getTopicDetail() != null) {
            updateMusicTag();
            updateMagicTag();
        }
        if (info != null) {
            updateDuetTag();
        }
        // Widths are recomputed after every refresh, once tag visibility is settled.
        layoutTagWidths();
    }

    private void layoutTagWidths() {
        int duetWidth = 0;
        int magicWidth = 0;
        // An unspecified spec lets each tag measure at its natural size. The same spec is used for
        // both width and height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
        );
        if (duetTagText.getVisibility() == View.VISIBLE) {
            duetTagText.measure(widthSpec, widthSpec);
            // Each visible tag counts its measured width plus 8 dp of spacing.
            duetWidth = duetTagText.getMeasuredWidth() + ScreenUtils.dpToPx(8);
        }
        if (magicTagText.getVisibility() == View.VISIBLE) {
            magicTagText.measure(widthSpec, widthSpec);
            magicWidth = magicTagText.getMeasuredWidth() + ScreenUtils.dpToPx(8);
        }
        // The music tag takes the width left by the visible tags, at most 56% of the screen
        int w = ScreenUtils.getScreenWidth() - duetWidth - magicWidth - ScreenUtils.dpToPx(88);
        // For example, on a 1080 px screen at density 3, with a 200 px duet tag and no magic tag:
        // w = 1080 - 224 - 0 - 264 = 592. That is below 56% of the screen (604.8), so the music
        // tag gets 592 px.
        musicTagText.getLayoutParams().width = (int) Math.min(w, ScreenUtils.getScreenWidth() * 0.56f);
        musicTagText.requestLayout();
    }

    private void updateMagicTag() {
        MGMediaInfo info = getMediaInfo();
        // With no magic detail, the tag keeps its earlier visibility. Otherwise it is shown only
        // if valid, and showing it also sends the show event.
        if (info.getTopicDetail().magicEmoji != null) {
            MagicDetail magicDetail = info.getTopicDetail().magicEmoji;
            if (isMagicValid(magicDetail)) {
                magicTagText.setVisibility(View.VISIBLE);
                sendMagicEvent();
            } else {
                magicTagText.setVisibility(View.GONE);
            }
        }
    }

    private void updateDuetTag() {
        MGMediaInfo info = getMediaInfo();
        // With no video, the duet tag keeps its earlier visibility. Otherwise it is shown only if
        // the duet data is valid.
        if (info.getVideo() != null) {
            if (isDuetValid(info.getVideo())) {
                duetTagText.setVisibility(View.VISIBLE);
                sendDuetEvent();
            } else {
                duetTagText.setVisibility(View.GONE);
            }
        }
    }

    private void updateMusicTag() {
        MGMediaInfo info = getMediaInfo();
        // Runs only while the tag text is empty, so the marquee text is set once for this holder.
        // Later refreshes leave both the text and its visibility alone.
        if (info.getTopicDetail().song != null && TextUtils.isEmpty(musicTagText.getText())) {
            TopicSongDetail topicSong = info.getTopicDetail().song;
            if (isSongValid(topicSong)) {
                musicTagText.setVisibility(View.VISIBLE);
                showSongMarquee(topicSong);
                sendMusicEvent();
            } else {
                musicTagText.setVisibility(View.GONE);
            }
        }
    }

    private void showSongMarquee(TopicSongDetail song) {
        if (musicTagText != null) {
            String music;
            // Type 4 shows the title and, if a singer exists, a separator and the singer. Other
            // types show the origin-sound string with the singer. Eight trailing spaces separate
            // the repeats.
            if (song.topicType == 4) {
                music = song.title + (TextUtils.isEmpty(song.singer) ? "" : " \u30fc " + song.singer) + "        ";
            } else {
                music = String.format(activity.getResources().getString(R.string.origin_sound), song.singer) + "        ";
            }
            // Repeat the text so the marquee has enough to scroll
            int LOOP_COUNT = 2;
            // Doubling twice gives four copies; for example, "A " becomes "A A A A ".
            for (int i = 0; i < LOOP_COUNT; ++i) {
                music += music;
            }
            musicTagText.setText(music);
            musicTagText.setEnabled(true);
            // The selected state, marquee ellipsize and a repeat limit of -1 (no limit) keep the
            // text scrolling.
            musicTagText.setSelected(true);
            musicTagText.setFocusable(true);
            musicTagText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            musicTagText.setMarqueeRepeatLimit(-1);
        }
    }

    @Override
    public void onInvisible() {
        // Drops focus and disables the tag, undoing the enabled state that showSongMarquee turned
        // on.
        musicTagText.clearFocus();
        musicTagText.setEnabled(false);
    }

    private boolean isSongValid(TopicSongDetail song) {
        boolean isValid;
        // Type 4 songs need a title and an id and must not be deleted. Other types need a singer
        // and an id. Every type must not break the rules.
        if (song.topicType == 4) {
            isValid = !song.isBreakRule && !song.isDeleted
                    && !TextUtils.isEmpty(song.title)
                    && !TextUtils.isEmpty(song.id);
        } else {
            isValid = !song.isBreakRule
                    && !TextUtils.isEmpty(song.singer)
                    && !TextUtils.isEmpty(song.id);
        }
        return isValid;
    }

    private boolean isMagicValid(MagicDetail magicDetail) {
        return !magicDetail.isBreakRule && !magicDetail.isDeleted
                && !TextUtils.isEmpty(magicDetail.id)
                && !TextUtils.isEmpty(magicDetail.title);
    }

    private boolean isDuetValid(Video video) {
        // A duet tag needs the source video id and owner name, and a source that does not break
        // the rules.
        return !video.isDuetSourceBreakRule()
                && !TextUtils.isEmpty(video.getDuetVid())
                && !TextUtils.isEmpty(video.getDuetOwnerName());
    }

    /**
     * Each show event is reported only while its tag is visible, which the matching update method
     * has just set.
     */
    private void sendMusicEvent() {
        if (musicTagText.getVisibility() == View.VISIBLE) {
            VideoDetailStatistics.getInstance(activity).reportMusicShowOnce(view, getMediaInfo());
        }
    }

    private void sendMagicEvent() {
        if (magicTagText.getVisibility() == View.VISIBLE) {
            VideoDetailStatistics.getInstance(activity).reportFaceuShowOnce(view, getMediaInfo());
        }
    }

    private void sendDuetEvent() {
        if (duetTagText.getVisibility() == View.VISIBLE) {
            VideoDetailStatistics.getInstance(activity).reportDuetShowOnce(view, getMediaInfo());
        }
    }
}
