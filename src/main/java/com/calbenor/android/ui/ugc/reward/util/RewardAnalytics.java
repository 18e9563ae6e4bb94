/*
 * Builds and sends analytics events for gifting and the reward chart: gift task results, gift
 * selection and sending clicks, recharge prompts, gift and recharge window show events, the reward
 * button, avatar clicks, and the reward list page pair. Each method builds one event and passes it
 * to the AnalyticsReporter call that matches its event kind.
 */
package com.calbenor.android.ui.ugc.reward.util;

import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.basefragment.model.detail.GiftUserDetail;
import com.calbenor.base.model.play.MGMediaInfo;

public class RewardAnalytics {

    /**
     * The caller's type ends up as the event status under the fixed type "gift", and result goes
     * into a "result" arg.
     */
    public static void trackGiftEvent(String type, String result){
        TaskEvent event = new TaskEvent();
        event.setType("gift");
        event.setStatus(type);
        event.addArg("result", result);
        AnalyticsReporter.reportEvent(event);
    }

    /**
     * When either argument is null, nothing is reported.
     */
    public static void trackGiftSelect(Gift gift, MGMediaInfo mediaInfo) {
        if (gift == null || mediaInfo == null) {
            return;
        }
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("gift");
        event.setActionAndRecord("select");
        event.addArg("gift_id", "" + gift.getId());
        event.addArg("gift_name", gift.getTitle());
        event.addArg("gift_value", "" + gift.getDiamondCount());
        event.addArg("video_id", mediaInfo.getId());
        event.addArg("video_title", mediaInfo.getTitle());
        event.addArg("avatar_id", mediaInfo.getOwnerId());
        event.addArg("avatar_title", mediaInfo.getOwnerName());
        AnalyticsReporter.reportTask(event);
    }

    /**
     * comboCount goes into carom_num; trackGiftSendingDefault and trackGiftSendingZero send the
     * same event with carom_num fixed at -1 and 0.
     */
    public static void trackGiftSending(Gift gift, int comboCount, MGMediaInfo mediaInfo) {
        if (gift == null || mediaInfo == null) {
            return;
        }
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("gift");
        event.setActionAndRecord("sending");
        event.addArg("carom_num", String.valueOf(comboCount));
        event.addArg("gift_id", "" + gift.getId());
        event.addArg("gift_name", gift.getTitle());
        event.addArg("gift_value", "" + gift.getDiamondCount());
        event.addArg("gift_value", "" + gift.getDiamondCount());
        event.addArg("video_id", mediaInfo.getId());
        event.addArg("video_title", mediaInfo.getTitle());
        event.addArg("avatar_id", mediaInfo.getOwnerId());
        event.addArg("avatar_title", mediaInfo.getOwnerName());
        AnalyticsReporter.reportTask(event);
    }

    public static void trackGiftSendingDefault(Gift gift, MGMediaInfo mediaInfo) {
        if (gift == null || mediaInfo == null) {
            return;
        }
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("gift");
        event.setActionAndRecord("sending");
        event.addArg("carom_num", String.valueOf(-1));
        event.addArg("gift_id", "" + gift.getId());
        event.addArg("gift_name", gift.getTitle());
        event.addArg("gift_value", "" + gift.getDiamondCount());
        event.addArg("gift_value", "" + gift.getDiamondCount());
        event.addArg("video_id", mediaInfo.getId());
        event.addArg("video_title", mediaInfo.getTitle());
        event.addArg("avatar_id", mediaInfo.getOwnerId());
        event.addArg("avatar_title", mediaInfo.getOwnerName());
        AnalyticsReporter.reportTask(event);
    }

    public static void trackGiftSendingZero(Gift gift, MGMediaInfo mediaInfo) {
        if (gift == null || mediaInfo == null) {
            return;
        }
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("gift");
        event.setActionAndRecord("sending");
        event.addArg("carom_num", String.valueOf(0));
        event.addArg("gift_id", "" + gift.getId());
        event.addArg("gift_name", gift.getTitle());
        event.addArg("gift_value", "" + gift.getDiamondCount());
        event.addArg("gift_value", "" + gift.getDiamondCount());
        event.addArg("video_id", mediaInfo.getId());
        event.addArg("video_title", mediaInfo.getTitle());
        event.addArg("avatar_id", mediaInfo.getOwnerId());
        event.addArg("avatar_title", mediaInfo.getOwnerName());
        AnalyticsReporter.reportTask(event);
    }

    public static void trackGiftRechargeClick() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("gift");
        event.setActionAndRecord("recharge");
        AnalyticsReporter.reportTask(event);
    }

    public static void trackRechargeConfirm() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("recharge");
        event.setActionAndRecord("confirm");
        AnalyticsReporter.reportTask(event);
    }

    public static void trackRechargeCancel() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("recharge");
        event.setActionAndRecord("cancel");
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Window show events are ShowEvent objects sent through reportDownload, not reportTask.
     */
    public static void trackGiftWindowShow() {
        ShowEvent event = new ShowEvent();
        event.setPage("detailplay");
        event.setAction("gift");
        event.setModule("window");
        AnalyticsReporter.reportDownload(event);
    }

    /**
     * Unlike trackGiftWindowShow, this sets no page, only the action and the module.
     */
    public static void trackRechargeWindowClick() {
        ShowEvent event = new ShowEvent();
        event.setAction("recharge");
        event.setModule("window");
        AnalyticsReporter.reportDownload(event);
    }

    public static void trackRewardButtonClick() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("bottom");
        event.setActionAndRecord("reward");
        AnalyticsReporter.reportTask(event);
    }

    /**
     * gift must be non-null, because its uid and username are read without any check.
     */
    public static void trackAvatarClick(GiftUserDetail gift) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("content");
        event.setActionAndRecord("avatar");
        event.addArg("avatar_id", String.valueOf(gift.uid));
        event.addArg("avatar_title", gift.username);
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Reported when the reward chart fragment is shown.
     */
    public static void trackRewardListShow() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("rewardlist");
        AnalyticsReporter.reportPageView(event);
    }

    /**
     * Reported when the reward chart fragment is hidden.
     */
    public static void trackRewardListClick() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("rewardlist");
        AnalyticsReporter.report(event);
    }
}
