/*
 * Binds one duet source entry to a card view. It looks up the views, shows the cover as a square
 * thumbnail (animated when a gif URL exists), the title, the duet count and the user line, and
 * wires two click areas. Each click logs its position and, when the model's custom listener is a
 * DuetListener, passes it a Video whose Origin describes the source, with its play URL decrypted
 * from the model. bindData stores the listener and the thumbnail URL in fields, and click handling
 * and onUnbind read them later. Data is bound only when the model and its video detail are
 * present.
 */
package com.ali.android.record.helper2;

import android.annotation.SuppressLint;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Origin;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.fragment.DuetFragment;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.helper.EventTracker;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.network.AesCipher;

public class DuetInfoFragment extends BasePresenter {
    private TextView titleText;
    private TextView duetCountText;
    private TextView userNameText;
    private ImageView videoImage;

    /**
     * Square thumbnail URL built in bindData; it stays null until data has been bound once.
     */
    private String thumbnailUrl;
    /**
     * Set only when the custom listener reference holds a DuetListener; while it is null, clicks
     * still log but select nothing.
     */
    private DuetFragment.DuetListener listener;

    @Override
    protected void onBindModel(EntityWrapper model) {
        // Views are looked up on every bind, even when no data is bound afterwards.
        initViews();

        if (getModel() != null && getModel().getVideoDetail() != null) {
            bindData();
        }
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();

        // Expects a model with base detail and cover, since the gif URL is read without a null
        // check.
        ViewTags.bindImageUrl(videoImage, thumbnailUrl);
        ViewTags.bindImageUrl(videoImage, getModel().getBaseDetail().imageCover.gifUrl);
    }

    private void initViews() {
        videoImage = getView().findViewById(R.id.video_img);
        titleText = getView().findViewById(R.id.title_text);
        userNameText = getView().findViewById(R.id.user_name_text);
        duetCountText = getView().findViewById(R.id.duet_count_text);
    }

    @SuppressLint("DefaultLocale")
    private void bindData() {
        // The custom listener is a reference whose get may return null; it is null-checked and
        // type-tested before the cast, so any other object leaves listener as it was.
        if (getModel().getCustomInfo().getCustomListener() != null && getModel().getCustomInfo().getCustomListener().get() != null
                && getModel().getCustomInfo().getCustomListener().get() instanceof DuetFragment.DuetListener) {
            listener = (DuetFragment.DuetListener) getModel().getCustomInfo().getCustomListener().get();
        }

        // The cover is requested as a square whose side is 72 dp converted to pixels for this
        // screen.
        thumbnailUrl = ImageUrlBuilder.buildSquareUrl(getModel().getBaseDetail().imageCover.url,
                ScreenUtils.dpToPx(72.0F));
        // With no gif URL, a static image with a placeholder is bound. Otherwise the static image
        // is followed by the animated preview, cached under the image directory.
        if (CollectionUtils.isEmpty(getModel().getBaseDetail().imageCover.gifUrl)) {
            ImageBinder.bindUrlWithPlaceholder(videoImage, thumbnailUrl, R.drawable.ic_default_duet_res);
        } else {
            ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                    .type(5)
                    .view(videoImage)
                    .uri(thumbnailUrl)
                    .uri2(getModel().getBaseDetail().imageCover.gifUrl)
                    .defaultResource(R.drawable.ic_default_duet_res)
                    .storage(StoragePaths.getImageDir())
                    .build());
        }

        titleText.setText(getModel().getBaseDetail().title);

        // The formatted count fills the %s, giving text of the form "<count> users duet".
        duetCountText.setText(String.format("%s users duet",
                StringUtils.formatNumber(getModel().getVideoDetail().duetCount)));

        // %d needs mageId to be an integral number; the DefaultLocale lint check is suppressed for
        // these format calls.
        userNameText.setText(String.format("@%s(ID:%d)", getModel().getUserDetail().username,
                getModel().getUserDetail().mageId));

        bindClickListeners();

        setupPlayerLog();
    }

    private void bindClickListeners() {
        // Both areas call reportClick and differ only in the position string sent to tracking,
        // "button" or "blank".
        ViewUtils.setDebouncedOnClickById(getView(), R.id.duet_layout, v -> {
            reportClick("button");
        });

        ViewUtils.setDebouncedOnClickById(getView(), R.id.root_constraintlayout, v -> {
            reportClick("blank");
        });
    }

    private void setupPlayerLog() {
        // Marks the picture as loaded and stores a deferred action that logs the duet show event
        // when the exposure logic runs it.
        getModel().getExposureInfo().setPicloaded(true);
        getModel().getExposureInfo().logAction = () -> {
            EventTracker.logDuetShow(getModel());
        };
    }

    private void reportClick(String position) {
        // Clicks that arrive after the model or its video detail is gone do nothing, not even
        // logging.
        if (getModel() == null || getModel().getVideoDetail() == null) {
            return;
        }
        EventTracker.logDuetAction(getModel(), position, getModel().getCustomInfo().getRecType());

        // The video is built and typed even when no listener will receive it.
        Video video = buildVideo();
        video.setResType(3);

        if (listener != null) {
            listener.onVideoSelected(video);
        }
    }

    private Video buildVideo() {
        String url;
        // With an sd auth key, the decrypted key is combined with the video id and "sd" into a
        // URL; otherwise the decrypted playLDUrl is used directly.
        if (!CollectionUtils.isEmpty(getModel().getVideoDetail().sdAuthKey)) {
            String key = AesCipher.decrypt(getModel().getVideoDetail().sdAuthKey);
            url = MGMediaInfo.buildVideoUrl(getModel().getBaseDetail().id, "sd", key);
        } else {
            url = AesCipher.decrypt(getModel().getVideoDetail().playLDUrl);
        }

        Video video = new Video();
        Origin origin = new Origin();
        origin.setVid(getModel().getBaseDetail().id);
        // The numeric uid is turned into a string by concatenating it with an empty string.
        origin.setUid(getModel().getUserDetail().uid + "");
        origin.setUserName(getModel().getUserDetail().username);
        origin.setOnlineUrl(url);
        origin.setWidth(getModel().getBaseDetail().imageCover.width);
        origin.setHeight(getModel().getBaseDetail().imageCover.height);
        origin.setVideoTitle(getModel().getBaseDetail().title);
        origin.setVideoImg(getModel().getBaseDetail().imageCover.url);
        // Stores the model's list position and marks the origin both as a duet source and as
        // dueted.
        origin.setDuetResPos(getModel().getPosition());
        origin.setDuetRes(true);
        origin.setDueted(true);
        video.setOrigin(origin);
        return video;
    }
}
