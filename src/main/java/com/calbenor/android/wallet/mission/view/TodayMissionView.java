/*
 * Shows today's points, five daily reward tiers and the weekly, monthly and yearly badges, and
 * responds to taps on those badges. updateMissions reads activeness missions for point totals and
 * bonus missions for goals and badge state. It collects the daily goals in ascending order for
 * TodayMissionProgressView and, when performSync is set, posts the reached tier to
 * TodayRewardHelper. Each badge icon carries its mission title as a tag, so its tap handler asks
 * the mission manager for the current status before opening a chest, calling the reward helper or
 * showing a toast. updateDayProgress and updateMissions share suppressDayText so that an animated
 * point change is not overwritten by the next plain text update.
 */
package com.calbenor.android.wallet.mission.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.wallet.presenter.AddPointAnimator;
import com.calbenor.android.wallet.helper.TodayRewardHelper;
import com.calbenor.android.wallet.mission.analytics.MissionTracker;
import com.calbenor.android.wallet.mission.sync.MissionDialogs;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.model.mission.ActivenessMission;
import com.calbenor.base.model.mission.BonusMission;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TodayMissionView extends FrameLayout
{
    private Context context;

    private TextView todayPointTv;

    private TextView today1Tv;

    private TextView today2Tv;

    private TextView today3Tv;

    private TextView today4Tv;

    private TextView today5Tv;

    private ImageView today1Iv;

    private ImageView today2Iv;

    private ImageView today3Iv;

    private ImageView today4Iv;

    private ImageView today5Iv;

    private ImageView today1AbleBg;

    private ImageView today2AbleBg;

    private ImageView today3AbleBg;

    private ImageView today4AbleBg;

    private ImageView today5AbleBg;

    private ImageView weekAbleBg;

    private ImageView monthAbleBg;

    private ImageView yearAbleBg;

    private TextView weekActivityPointTv;

    private TextView monthActivityPointTv;

    private TextView yearActivityPointTv;

    private TextView weeklyPointTv;

    private TextView monthlyPointTv;

    private TextView yearlyPointTv;

    private ImageView weekIv;

    private ImageView monthIv;

    private ImageView yearIv;

    /**
     * Gets the reached tier from updateMissions and the tapped view from status 1 daily badge
     * taps.
     */
    private TodayRewardHelper rewardHelper;

    private TodayMissionProgressView progressView;

    /**
     * Played by updateDayProgress from the manager's stored "day_active" amount to the new
     * progress.
     */
    private AddPointAnimator dayProgressUpdater;

    /**
     * Set by updateDayProgress and cleared by the next updateMissions that meets a "day_active"
     * mission, so one call leaves todayPointTv alone.
     */
    private boolean suppressDayText;

    /**
     * Size data for one badge icon: size for the normal states, expandedSize for status 2, and the
     * background drawable shown behind the icon in that state. badgeSizeFor builds a new one on
     * each call.
     */
    public class BadgeSize
    {
        int size;

        int expandedSize;

        int backgroundRes;

        public void setSize(int size)
        {
            this.size = size;
        }

        public void setExpandedSize(int expandedSize)
        {
            this.expandedSize = expandedSize;
        }

        public void setBackgroundRes(int backgroundRes)
        {
            this.backgroundRes = backgroundRes;
        }

        public int getSize()
        {
            return size;
        }

        public int getExpandedSize()
        {
            return expandedSize;
        }

        public int getBackgroundRes()
        {
            return backgroundRes;
        }
    }

    public TodayMissionView(Context context)
    {
        this(context, null, 0);
    }

    public TodayMissionView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TodayMissionView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Every constructor reaches here, so the views are looked up before the helpers are
        // created around this view.
        initViews();
        initHelpers();
    }

    private void initViews()
    {
        // Passing this as the root attaches the layout's children to this FrameLayout and returns
        // this, so the lookups below search the inflated children.
        View view = inflate(context, R.layout.view_today_mission, this);

        progressView = view.findViewById(R.id.mission_today_progress_view);
        todayPointTv = view.findViewById(R.id.mission_today_point_tv);
        today1Iv = view.findViewById(R.id.mission_today_1_iv);
        today2Iv = view.findViewById(R.id.mission_today_2_iv);
        today3Iv = view.findViewById(R.id.mission_today_3_iv);
        today4Iv = view.findViewById(R.id.mission_today_4_iv);
        today5Iv = view.findViewById(R.id.mission_today_5_iv);

        today1AbleBg = view.findViewById(R.id.mission_today_1_iv_able_bg);
        today2AbleBg = view.findViewById(R.id.mission_today_2_iv_able_bg);
        today3AbleBg = view.findViewById(R.id.mission_today_3_iv_able_bg);
        today4AbleBg = view.findViewById(R.id.mission_today_4_iv_able_bg);
        today5AbleBg = view.findViewById(R.id.mission_today_5_iv_able_bg);

        weekAbleBg = view.findViewById(R.id.mission_week_iv_able_bg);
        monthAbleBg = view.findViewById(R.id.mission_month_iv_able_bg);
        yearAbleBg = view.findViewById(R.id.mission_year_iv_able_bg);

        today1Tv = view.findViewById(R.id.mission_today_1_tv);
        today2Tv = view.findViewById(R.id.mission_today_2_tv);
        today3Tv = view.findViewById(R.id.mission_today_3_tv);
        today4Tv = view.findViewById(R.id.mission_today_4_tv);
        today5Tv = view.findViewById(R.id.mission_today_5_tv);

        weekActivityPointTv = view.findViewById(R.id.mission_week_activity_point_tv);
        monthActivityPointTv = view.findViewById(R.id.mission_month_activity_point_tv);
        yearActivityPointTv = view.findViewById(R.id.mission_year_activity_point_tv);
        weeklyPointTv = view.findViewById(R.id.mission_week_total_point_tv);
        monthlyPointTv = view.findViewById(R.id.mission_month_total_point_tv);
        yearlyPointTv = view.findViewById(R.id.mission_year_total_point_tv);

        weekIv = view.findViewById(R.id.mission_week_iv);
        monthIv = view.findViewById(R.id.mission_month_iv);
        yearIv = view.findViewById(R.id.mission_year_iv);

        ViewUtils.setBackgroundById(this, R.id.mission_today_fire_bg,
                R.drawable.mission_today_point_bg_fire);

        ViewUtils.setOnClickById(this, R.id.mission_FAQ_iv, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonDialog.create(getContext())
                        .setTitleRes(R.string.mission_faq_title)
                        .setContentRes(R.string.mission_faq_msg)
                        .setSingleButton(true)
                        .setSingleRightTextRes(R.string.g_ok)
                        .display();
            }
        });
        // Enlarges the FAQ icon's touch area, passing 36 dp as the third of its four extents and 0
        // for the others.
        ViewUtils.expandClickArea(findViewById(R.id.mission_FAQ_iv), 0, 0,
                ScreenUtils.dpToPx(36), 0);
    }

    private void initHelpers()
    {
        rewardHelper = new TodayRewardHelper(this);
        dayProgressUpdater = new AddPointAnimator(this);
    }

    /**
     * 以动画更新今日积分；下一次updateMissions不再设置今日积分文字
     */
    public void updateDayProgress(int progress)
    {
        // The flag is set before the lookup, so it applies even when no "day_active" achievement
        // exists. The animation starts from the manager's stored amount and runs to progress, and
        // only the first match is used.
        suppressDayText = true;
        List<ActivenessMission> achievements = ServiceRegistry.getMissionManager().getAchievements();

        for(ActivenessMission mission: achievements)
        {
            if("day_active".equals(mission.getTitle()))
            {
                dayProgressUpdater.play(mission.getActiveAmount(), progress);
                break;
            }
        }
    }

    public void updateMissions(List<BonusMission> bonusMissions,
            List<ActivenessMission> activenessMissions, boolean performSync)
    {
        // Only day_1 to day_5 add goals here, so weekly, monthly and yearly goals stay out of the
        // progress bar.
        List<Integer> levels = new ArrayList<>();
        int todayProgress = 0;

        // Titles without a case are ignored, and a null title throws NullPointerException from the
        // String switch.
        for (ActivenessMission mission : activenessMissions)
        {
            switch (mission.getTitle())
            {
                case "day_active":
                    // 以下各项用于UI更新
                    if (!suppressDayText)
                    {
                        todayPointTv.setText(String.valueOf(mission.getActiveAmount()));
                    }
                    else
                    {
                        // Uses up the single skip that updateDayProgress asked for, so the next
                        // call writes the text again.
                        suppressDayText = false;
                    }

                    // The bar still gets the new amount even when the text write was skipped.
                    todayProgress = mission.getActiveAmount();
                    break;
                case "weekly_active":
                    weekActivityPointTv.setText(String.valueOf(mission.getActiveAmount()));
                    break;
                case "mothly_active":
                    monthActivityPointTv.setText(String.valueOf(mission.getActiveAmount()));
                    break;
                case "yearly_active":
                    yearActivityPointTv.setText(String.valueOf(mission.getActiveAmount()));
                    break;
            }
        }

        // Binds each badge from its bonus mission. Day tiers pass their tier number 1 to 5 to
        // bindMissionLevel, and weekly, monthly and yearly all pass 1.
        for (BonusMission mission : bonusMissions)
        {
            switch (mission.getTitle())
            {
                case "day_1":
                    levels.add(mission.getActiveGoal());
                    bindMissionLevel(today1Tv, today1Iv, today1AbleBg,
                            R.drawable.mission_today_point_level_1_open,
                            R.drawable.mission_today_point_level_1,
                            mission, 1);
                    break;
                case "day_2":
                    levels.add(mission.getActiveGoal());
                    bindMissionLevel(today2Tv, today2Iv, today2AbleBg,
                            R.drawable.mission_today_point_level_2_open,
                            R.drawable.mission_today_point_level_2,
                            mission, 2);
                    break;
                case "day_3":
                    levels.add(mission.getActiveGoal());
                    bindMissionLevel(today3Tv, today3Iv, today3AbleBg,
                            R.drawable.mission_today_point_level_3_open,
                            R.drawable.mission_today_point_level_3,
                            mission, 3);
                    break;
                case "day_4":
                    levels.add(mission.getActiveGoal());
                    bindMissionLevel(today4Tv, today4Iv, today4AbleBg,
                            R.drawable.mission_today_point_level_4_open,
                            R.drawable.mission_today_point_level_4,
                            mission, 4);
                    break;
                case "day_5":
                    levels.add(mission.getActiveGoal());
                    bindMissionLevel(today5Tv, today5Iv, today5AbleBg,
                            R.drawable.mission_today_point_level_5_open,
                            R.drawable.mission_today_point_level_5,
                            mission, 5);
                    break;
                // The weekly and monthly badges reuse the fifth daily tier's drawables.
                case "weekly":
                    bindMissionLevel(weeklyPointTv, weekIv, weekAbleBg,
                            R.drawable.mission_today_point_level_5_open,
                            R.drawable.mission_today_point_level_5,
                            mission, 1);
                    break;
                case "monthly":
                    bindMissionLevel(monthlyPointTv, monthIv, monthAbleBg,
                            R.drawable.mission_today_point_level_5_open,
                            R.drawable.mission_today_point_level_5,
                            mission, 1);
                    break;
                case "yearly":
                    bindMissionLevel(yearlyPointTv, yearIv, yearAbleBg,
                            R.drawable.mission_year_level_open,
                            R.drawable.mission_year_level,
                            mission, 1);
                    break;
            }
        }

        // Sorting is needed because findLevel counts correctly only on an ascending list, and the
        // progress view measures each segment between consecutive goals.
        Collections.sort(levels);
        // Example: goals 20, 40, 60, 80, 100 with todayProgress 50 give findLevel 2. The bar then
        // fills two segments plus half of the third, and setProgress returns 3.
        progressView.setProgress(levels, todayProgress);

        if (performSync)
        {
            // Unlike setProgress, this passes findLevel's raw count, which is 2 in the example
            // above. The copy is final so the posted lambda can capture it.
            final int finalLevel = TodayMissionProgressView.findLevel(levels, todayProgress);
            AppContext.postToMain(() -> rewardHelper.onLevelReached(finalLevel));
        }
    }

    /**
     * Shows the goal, applies the badge look for the mission's current status, and installs a tap
     * handler. The handler reads the title back from the icon's tag and fetches the live mission
     * from the manager, so a tap acts on the status at tap time rather than on the mission passed
     * in here. The level argument is used only for tracking.
     */
    private void bindMissionLevel(TextView textView, ImageView iconView, ImageView badgeBgView,
            int openRes, int defaultRes, BonusMission mission, int level)
    {
        textView.setText(String.valueOf(mission.getActiveGoal()));
        iconView.setTag(R.id.mission_name, mission.getTitle());
        applyBadgeState(iconView, badgeBgView, openRes, defaultRes, mission);

        iconView.setOnClickListener(v -> {
            // A tap does nothing unless the manager's isClaimed returns true for this title and
            // the looked-up node is a BonusMission.
            boolean isClaimed = ServiceRegistry.getMissionManager()
                    .isClaimed((String) v.getTag(R.id.mission_name));
            if (isClaimed)
            {
                IMissionManager missionManager = ServiceRegistry.getMissionManager();
                final String missionType = (String) v.getTag(R.id.mission_name);
                MissionNode missionNode = missionManager
                        .getMission((String) v.getTag(R.id.mission_name));

                if (missionNode instanceof BonusMission)
                {
                    final BonusMission bonusMission = (BonusMission) missionNode;
                    MissionTracker.trackRewardProgress(bonusMission, level);
                    // For status 2, once fetchMissionData delivers data, the chest dialog opens
                    // with true. The icon then shrinks to its normal size with the open drawable
                    // and its background hidden, the same look applyBadgeState gives status 3.
                    if (bonusMission.getStatus() == 2)
                    {
                        missionManager.fetchMissionData(missionType,
                                new IMissionManager.MissionDataCallback<BaseApiModel>()
                                {
                                    @Override
                                    public void onData(BaseApiModel data)
                                    {
                                        // This cast needs the view's context to be an Activity.
                                        MissionDialogs.showChest((Activity) getContext(),
                                                bonusMission, true);

                                        ViewGroup.LayoutParams layoutParams = iconView
                                                .getLayoutParams();
                                        BadgeSize badgeSize = badgeSizeFor(mission.getTitle());
                                        layoutParams.width = badgeSize.getSize();
                                        layoutParams.height = badgeSize.getSize();
                                        iconView.setLayoutParams(layoutParams);
                                        badgeBgView.setVisibility(View.INVISIBLE);
                                        iconView.setImageResource(openRes);
                                    }

                                    @Override
                                    public void onError(Throwable tr)
                                    {

                                    }
                                });
                    }
                    else if (bonusMission.getStatus() == 1)
                    {
                        // For status 1, daily tiers pass the tapped view to the reward helper,
                        // while weekly, monthly and yearly open the chest dialog with false.
                        if (isDailyMission(bonusMission.getTitle()))
                        {
                            rewardHelper.onBonusClick(v);
                        }
                        else
                        {
                            MissionDialogs.showChest((Activity) getContext(), bonusMission, false);
                        }
                    }
                    else if (bonusMission.getStatus() == 3)
                    {
                        // Status 3 only shows a toast, and any other status does nothing.
                        ToastUtils.showToastRes(R.string.mission_bonus_claimed_text);
                    }
                }
            }
        });
    }

    /**
     * Status 3 shows the open picture at normal size. Status 2 grows the icon to the expanded size
     * and shows the tier background behind it. Status 0 and 1 show the lock picture at normal
     * size. openRes or defaultRes goes to ImageBinder along with the mission's picture URL, and
     * any other status leaves the icon's size, image and background unchanged.
     */
    private void applyBadgeState(ImageView iconView, ImageView badgeBgView, int openRes,
            int defaultRes, BonusMission mission)
    {
        // The layout params are changed in place and set again with setLayoutParams so the new
        // size takes effect.
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        BadgeSize badgeSize = badgeSizeFor(mission.getTitle());
        if (mission.getStatus() == 3)
        {
            layoutParams.width = badgeSize.getSize();
            layoutParams.height = badgeSize.getSize();
            iconView.setLayoutParams(layoutParams);
            badgeBgView.setVisibility(View.INVISIBLE);
            ImageBinder.bindUrlWithPlaceholder(iconView, mission.getOpenPic(), openRes);
        }
        else if (mission.getStatus() == 2)
        {
            layoutParams.width = badgeSize.getExpandedSize();
            layoutParams.height = badgeSize.getExpandedSize();
            iconView.setLayoutParams(layoutParams);
            badgeBgView.setBackgroundResource(badgeSize.getBackgroundRes());
            badgeBgView.setVisibility(View.VISIBLE);
            ImageBinder.bindUrlWithPlaceholder(iconView, mission.getLockPic(), defaultRes);
        }
        else if (mission.getStatus() == 1
                || mission.getStatus() == 0)
        {
            layoutParams.width = badgeSize.getSize();
            layoutParams.height = badgeSize.getSize();
            iconView.setLayoutParams(layoutParams);
            badgeBgView.setVisibility(View.INVISIBLE);
            ImageBinder.bindUrlWithPlaceholder(iconView, mission.getLockPic(), defaultRes);
        }
    }

    /**
     * Daily badges get 40 dp normal and 44 dp expanded with the daily background. Weekly, monthly
     * and yearly badges get 50 dp and 60 dp with the weekly background.
     */
    private BadgeSize badgeSizeFor(String title)
    {
        BadgeSize badgeSize = new BadgeSize();
        boolean daily = isDailyMission(title);
        badgeSize.setSize(daily ? ScreenUtils.dpToPx(40) : ScreenUtils.dpToPx(50));
        badgeSize.setExpandedSize(daily ? ScreenUtils.dpToPx(44) : ScreenUtils.dpToPx(60));
        badgeSize.setBackgroundRes(daily ? R.drawable.mission_today_able_bg
                : R.drawable.mission_week_able_bg);
        return badgeSize;
    }

    /**
     * Every title except "weekly", "monthly" and "yearly" counts as daily, including null and
     * unknown titles, because equals called on a literal never throws.
     */
    private boolean isDailyMission(String title)
    {
        return !"weekly".equals(title)
                && !"monthly".equals(title)
                && !"yearly".equals(title);
    }
}
