/*
 * Pairs a MsgItem with the display state added on top of it: the row's uiType, the send status,
 * and the server's failure code and reason.
 */
package com.calbenor.android.ui.messenger.message;

import com.calbenor.android.entity.messenger.MsgItem;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class MsgItemWrapper {
    private int uiType;
    // 10000 sent, 10001 sending, 10002 failed
    private int sendStatus = 10000;
    private int responseStatus;
    private String errorReason;
    private MsgItem msgItem;

    public MsgItemWrapper(MsgItem msgItem, int uiType){
        this.msgItem = msgItem;
        this.uiType = uiType;
    }
}
