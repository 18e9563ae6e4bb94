/*
 * Binds the header card of a topic ranking list from the wrapper's TopicRankDetail: avatar, title,
 * diamond total, event period, status label and click targets. Each bind looks up the views again
 * and rebuilds listeners that close over the detail, so a recycled card always acts on its latest
 * model. Binding is skipped when the model or its detail is null.
 */
package com.calbenor.android.ui.ugc.topic.rank;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.TopicRankDetail;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TopicRankHeaderViewHolder extends BasePresenter {
    private View root;

    @Override
    protected void onBindModel(EntityWrapper model) {
        // Cached so the click lambdas and helper methods below can reach the context.
        root = getView();
        if (model != null && model.getTopicRankDetail() != null) {
            bindHeader(model);
        }
    }

    private void bindHeader(EntityWrapper model) {
        final TopicRankDetail topicRankDetail = model.getTopicRankDetail();

        ImageView headerView = (ImageView) root.findViewById(R.id.topic_item_icon);
        ImageBinder.bindUrlWithPlaceholder(headerView, topicRankDetail.userAvatar, R.drawable.home_user_header_default);
        ViewUtils.setDebouncedClickListener(headerView, v -> {
            NavigationUtils.openUserInfoById(root.getContext(), topicRankDetail.getUserId(), "");
        });

        ViewUtils.setTextById(root, R.id.topic_item_title, getTopicTitle());
        ViewUtils.setTextById(root, R.id.diamond, String.valueOf(topicRankDetail.totalDiamond));


        // Both ends are formatted separately and joined with a dash; for example, timestamps
        // falling on 3 and 17 March give "3 Mar - 17 Mar" in an English locale, inserted into the
        // topic_event_period string.
        ViewUtils.setTextById(root, R.id.period_event, root.getContext().getString(R.string.topic_event_period, formatDate(topicRankDetail.startTime) + " - " + formatDate(topicRankDetail.endTime)));

        ViewUtils.setDebouncedOnClickById(root, R.id.topic_leader_board_header, v -> {
            NavigationUtils.openTopicDetail(root.getContext(), topicRankDetail.topicEncodeId, "TOPIC_LEADER_BOARD", "");
        });

        ViewUtils.setDebouncedOnClickById(root, R.id.goRecord, v -> {
            openRecord(root.getContext(), topicRankDetail.topicTitle);
        });

        // The record button is shown only when UgcVideoHelper reports cache support, though its
        // click listener is attached in every case.
        ViewUtils.setVisibilityById(root, R.id.goRecord, UgcVideoHelper.isCacheSupported() ? View.VISIBLE : View.GONE);

        // Status -1, 0 and 1 map to coming soon, join now and ended; any other value leaves the
        // status text as it was.
        if (-1 == topicRankDetail.status) {
            ViewUtils.setTextById(root, R.id.status, root.getContext().getString(R.string.coming_soon));
        } else if (topicRankDetail.status == 0) {
            ViewUtils.setTextById(root, R.id.status, root.getContext().getString(R.string.join_now));
        } else if (1 == topicRankDetail.status) {
            ViewUtils.setTextById(root, R.id.status, root.getContext().getString(R.string.ended));
        }
    }

    private void openRecord(Context context, String topic) {
        final Video video = new Video();
        video.setResType(1);
        video.setTopic(topic);
        // The cast requires the card's context to be an Activity; any other context throws
        // ClassCastException on click.
        RecordNav.navigateToRecord((Activity) context, ToRecordExtra.builder().video(video).build());
    }


    private String formatDate(long timeStamp) {
        // A new formatter per call using the default locale and time zone; the timestamp is in
        // epoch milliseconds.
        return new SimpleDateFormat("d MMM").format(new Date(timeStamp));
    }

    /**
     * Reads the title from the current model rather than a parameter; every '#' is removed, so
     * "#dance#" becomes "dance", and a missing model, detail or empty title yields an empty
     * string.
     */
    private String getTopicTitle() {
        String title = "";
        if (getModel() != null && getModel().getTopicRankDetail() != null) {
            title = getModel().getTopicRankDetail().topicTitle;
            if (!TextUtils.isEmpty(title)) {
                title = title.replace("#", "");
            } else {
                title = "";
            }
        }
        return title;
    }

}
