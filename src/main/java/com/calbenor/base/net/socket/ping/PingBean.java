package com.calbenor.base.net.socket.ping;

import lombok.Builder;
import lombok.Getter;

/**
 * Built only through the builder; the two setters let Ping overwrite the time and the outcome
 * after the command has run.
 */
@Builder
@Getter
public class PingBean {
    /**
     * ping ip
     */
    private String ip;
    /**
     * ping 次数 默认3次
     */
    private int pingCount;
    /**
     * ping 超时时间 默认10s
     */
    private int pingWtime;
    /**
     * ping 执行结果日志
     */
    private StringBuffer resultBuffer;
    /**
     * 保存pin结果的信息 MS为单位
     */
    private String pingTime;
    /**
     * 标记ping 是否成功，false:表示ping 失败,true:表示ping 成功
     */
    private boolean result;

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
