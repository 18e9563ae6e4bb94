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

/**
 * Presenter for one duet source card. It shows the cover, title, duet count and author, and on a
 * click hands a built Video to the DuetListener.
 */
public class DuetInfoFragment extends BasePresenter {
    private TextView titleText;
    private TextView duetCountText;
    private TextView userNameText;
    private ImageView videoImage;

    private String thumbnailUrl;
    private DuetFragment.DuetListener listener;

    @Override
    protected void onBindModel(EntityWrapper model) {
        initViews();

        // Views are looked up on every bind. Data is bound only when play info exists, because the
        // duet count and the video URL come from it.
        if (getData() != null && getData().getPlayInfo() != null) {
            bindData();
        }
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();

        ViewTags.bindImageUrl(videoImage, thumbnailUrl);
        ViewTags.bindImageUrl(videoImage, getData().getVideo().getImageCover().gifUrl);
    }

    private void initViews() {
        videoImage = getItemView().findViewById(R.id.video_img);
        titleText = getItemView().findViewById(R.id.title_text);
        userNameText = getItemView().findViewById(R.id.user_name_text);
        duetCountText = getItemView().findViewById(R.id.duet_count_text);
    }

    @SuppressLint("DefaultLocale")
    private void bindData() {
        // The listener is taken only when present and a DuetListener. A listener set by an earlier
        // bind stays when this one has none.
        if (getData().getConfig().getCustomListener() != null && getData().getConfig().getCustomListener().get() != null
                && getData().getConfig().getCustomListener().get() instanceof DuetFragment.DuetListener) {
            listener = (DuetFragment.DuetListener) getData().getConfig().getCustomListener().get();
        }

        // The square thumbnail is sized from 72 dp in pixels, for example 216 px at density 3.0.
        thumbnailUrl = ImageUrlBuilder.buildSquareUrl(getData().getVideo().getImageCover().url,
                ScreenUtils.dpToPx(72.0F));
        // With no gif URL, a static image with a placeholder is bound. Otherwise the animated
        // preview loops 5 times and is cached under the image directory.
        if (CollectionUtils.isEmpty(getData().getVideo().getImageCover().gifUrl)) {
            ImageBinder.bindUrlWithPlaceholder(videoImage, thumbnailUrl, R.drawable.ic_default_duet_res);
        } else {
            ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                    .target(videoImage)
                    .url(thumbnailUrl)
                    .gifUrl(getData().getVideo().getImageCover().gifUrl)
                    .loopCount(5)
                    .frameDelay(0)
                    .placeholder(R.drawable.ic_default_duet_res)
                    .cacheDir(StoragePaths.getImageDir())
                    .build());
        }

        titleText.setText(getData().getVideo().title);

        duetCountText.setText(String.format("%s users duet",
                StringUtils.formatNumber(getData().getPlayInfo().duetCount)));

        // %d needs mageId to be an integral type, giving for example "@name(ID:1024)".
        userNameText.setText(String.format("@%s(ID:%d)", getData().getAuthor().username,
                getData().getAuthor().mageId));

        bindClickListeners();

        setupPlayerLog();
    }

    private void bindClickListeners() {
        // The duet button and the blank card area both select the video. Only the logged position
        // differs.
        ViewUtils.setOnClickById2(getItemView(), R.id.duet_layout, v -> {
            reportClick("button");
        });

        ViewUtils.setOnClickById2(getItemView(), R.id.root_constraintlayout, v -> {
            reportClick("blank");
        });
    }

    private void setupPlayerLog() {
        getData().getLogInfo().setPicloaded(true);
        // The show event is deferred. logAction runs whenever the log owner calls it, after
        // picloaded is set.
        getData().getLogInfo().logAction = () -> {
            EventTracker.logDuetShow(getData());
        };
    }

    private void reportClick(String position) {
        EventTracker.logDuetAction(getData(), position, getData().getConfig().getRecType());

        Video video = buildVideo();
        video.setResType(3);

        // Without a listener, the click is logged but no video is selected.
        if (listener != null) {
            listener.onVideoSelected(video);
        }
    }

    private Video buildVideo() {
        String url;
        // When sdAuthKey is present, it is decrypted and the "sd" URL is built from the video id.
        // Otherwise playLDUrl is decrypted and used as the URL.
        if (!CollectionUtils.isEmpty(getData().getPlayInfo().sdAuthKey)) {
            String key = AesCipher.decrypt(getData().getPlayInfo().sdAuthKey);
            url = MGMediaInfo.buildVideoUrl(getData().getVideo().id, "sd", key);
        } else {
            url = AesCipher.decrypt(getData().getPlayInfo().playLDUrl);
        }

        Video video = new Video();
        Origin origin = new Origin();
        origin.setVid(getData().getVideo().id);
        origin.setUid(getData().getAuthor().uid + "");
        origin.setUserName(getData().getAuthor().username);
        origin.setOnlineUrl(url);
        origin.setWidth(getData().getVideo().getImageCover().width);
        origin.setHeight(getData().getVideo().getImageCover().height);
        origin.setVideoTitle(getData().getVideo().getTitle());
        origin.setVideoImg(getData().getVideo().getImageCover().url);
        // The card position is recorded, and both duet flags are set to true.
        origin.setDuetResPos(getData().getPosition());
        origin.setDuetRes(true);
        origin.setDueted(true);
        video.setOrigin(origin);
        return video;
    }
}
