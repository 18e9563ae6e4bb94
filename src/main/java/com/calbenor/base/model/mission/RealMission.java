/*
 * Real-time mission node with a task id, progress as current against total, a status, per-stage
 * coins, a fixed coin reward, a jump URL and a picture. It is built through the Lombok builder,
 * whose title setter fills this class's own title field rather than the inherited one.
 */
package com.calbenor.base.model.mission;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;

/**
 * @Description: 实时任务
 */
@Builder
public class RealMission extends MissionNode {

    /**
     * 任务id
     */
    private int taskId;
    /**
     * 第二标题
     */
    @Builder.Default
    private String title = "";
    /**
     * 描述文字
     */
    @Builder.Default
    private String desc = "";
    /**
     * 总的任务进度
     */
    private int total;
    /**
     * 当前任务进度
     */
    private int current;
    /**
     * 任务状态
     */
    private int status;
    /**
     * 任务各阶段对应的coin
     */
    @Builder.Default
    private List<Integer> stepInfo = new ArrayList<>();
    /**
     * 任务固定奖励的coin
     */
    private int coin;
    /**
     * 用户点击后跳转的页面
     */
    private String url;
    /**
     * 实时任务的图片
     */
    @Builder.Default
    private String pic = "";
    /**
     * 是否需要登录
     */
    @Builder.Default
    private boolean needLogin = true;


    public int getTaskId() {
        return this.taskId;
    }

    /**
     * This class declares its own title field, which hides MissionNode.title. getDisplayTitle and
     * setDisplayTitle use this one, while the inherited getTitle and setTitle use the parent's, so the
     * two titles are independent.
     */
    public String getDisplayTitle() {
        return this.title;
    }

    /**
     * desc is a separate field from the inherited description, so setDescription writes
     * MissionNode's description and leaves this value alone.
     */
    public String getDesc() {
        return this.desc;
    }

    public int getTotal() {
        return this.total;
    }

    public int getCurrent() {
        return this.current;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Returns the stored list itself; the builder gives each instance a new empty list unless
     * stepInfo is supplied.
     */
    public List<Integer> getStepInfo() {
        return this.stepInfo;
    }

    public int getCoin() {
        return this.coin;
    }

    /**
     * url has no builder default, so it is null when the builder never sets it.
     */
    public String getUrl() {
        return this.url;
    }

    public String getPic() {
        return this.pic;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Keeps the caller's list rather than a copy, so outside changes to it show through
     * getStepInfo.
     */
    public void setStepInfo(List<Integer> stepInfo) {
        this.stepInfo = stepInfo;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setDisplayTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
