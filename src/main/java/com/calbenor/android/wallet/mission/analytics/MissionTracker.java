/*
 * Builds analytics events for the mission screen and hands each one to a static AnalyticsReporter
 * method. Page start and end share one PageViewEvent with page "mission" but are sent through
 * reportPageView and report respectively. The two window display events go through reportDownload,
 * and every click event goes through reportTask. No state is kept, so the methods can be called in
 * any order.
 */
package com.calbenor.android.wallet.mission.analytics;

import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.basefragment.model.detail.MissionDetail;
import com.calbenor.base.model.mission.BonusMission;

public class MissionTracker {

    public static void trackMissionPageStart() {
        AnalyticsReporter.reportPageView(createMissionEvent());
    }

    /**
     * Same event as the page start, but sent through report rather than reportPageView.
     */
    public static void trackMissionPageEnd() {
        AnalyticsReporter.report(createMissionEvent());
    }

    public static void trackSignInWindowShown() {
        // Both show events use module "window" and differ only in the action string.
        ShowEvent show = new ShowEvent();
        show.setModule("window");
        show.setAction("signin");
        AnalyticsReporter.reportDownload(show);
    }

    public static void trackMissionHintShown() {
        ShowEvent show = new ShowEvent();
        show.setModule("window");
        show.setAction("mission_hint");
        AnalyticsReporter.reportDownload(show);
    }

    //任务中心入口点击
    public static void trackMissionMenuClick() {
        ClickEvent click = new ClickEvent();
        click.setActionAndRecord("mission");
        click.setModuleAndRecord("menu");
        AnalyticsReporter.reportTask(click);
    }

    //任务点击
    public static void trackJobItem(MissionDetail mission) {
        ClickEvent click = new ClickEvent();
        click.setActionAndRecord("job");
        click.setModuleAndRecord("list");
        // Numeric mission fields pass through String.valueOf because each arg is given as a
        // string.
        click.addArg("job_reward", String.valueOf(mission.getCoin()));
        click.addArg("job_status", String.valueOf(mission.getStatus()));
        click.addArg("job_id", String.valueOf(mission.getTaskId()));
        AnalyticsReporter.reportTask(click);
    }

    //奖励进度点击
    public static void trackRewardProgress(BonusMission mission, int index) {
        ClickEvent click = new ClickEvent();
        click.setActionAndRecord("reward");
        click.setModuleAndRecord("progress");
        click.addArg("reward_id", String.valueOf(mission.getId()));
        click.addArg("reward_template", String.valueOf(mission.getTemplateId()));
        click.addArg("reward_goal", String.valueOf(mission.getActiveGoal()));
        click.addArg("reward_level", String.valueOf(mission.getDatelevel()));
        click.addArg("reward_status", String.valueOf(mission.getStatus()));
        // index is the caller's position and goes into reward_index unchanged; fastjson serialises
        // the items list to a JSON string for reward_content.
        click.addArg("reward_index", String.valueOf(index));
        click.addArg("reward_content", com.alibaba.fastjson.JSON.toJSONString(mission.getItems()));
        AnalyticsReporter.reportTask(click);
    }

    //签到按钮点击
    public static void trackSignInPageView() {
        // Despite the method name, this sends a click event with action "signin" and module
        // "window" through reportTask, not a page view.
        ClickEvent click = new ClickEvent();
        click.setActionAndRecord("signin");
        click.setModuleAndRecord("window");
        AnalyticsReporter.reportTask(click);
    }

    private static PageViewEvent createMissionEvent() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("mission");
        return event;
    }
}
