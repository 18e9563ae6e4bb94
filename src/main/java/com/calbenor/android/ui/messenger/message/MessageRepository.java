/*
 * Fetches conversation lists and message history through GatewayApi and posts block and unblock
 * events, passing results to MessengerManager callbacks. Each method starts one asynchronous
 * request and answers only from its ResponseCallback, so nothing is returned directly. Server
 * MsgItems are wrapped in MsgItemWrapper with a uiType, which picks how the row is shown, and a
 * sendStatus. Event items built locally use the event uiType 10102.
 */
package com.calbenor.android.ui.messenger.message;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.messenger.ConversationItem;
import com.calbenor.android.entity.messenger.MsgEventAddResponse;
import com.calbenor.android.entity.messenger.MsgItem;
import com.calbenor.android.ui.messenger.MessengerManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseDataApiModel;

import java.util.ArrayList;
import java.util.List;

public class MessageRepository {
    /**
     * Always requests page 1, so only the first pageSize conversations are loaded. The list from
     * getData is passed on unchanged, and the error is cast to Exception for onLoadFailed.
     */
    public void loadConversations(final MessengerManager.ConversationLoadCallback callback, int pageSize){
        GatewayApi.listNotices(1, pageSize, new ResponseCallback<BaseDataApiModel<List<ConversationItem>>>() {
            @Override
            public void onSuccess(BaseDataApiModel<List<ConversationItem>> baseDataApiModel){
                callback.onLoaded(baseDataApiModel.getData());
            }

            @Override
            public void onError(Throwable e){
                callback.onLoadFailed((Exception)e);
            }
        });
    }

    public void loadMessages(String toUid, String msgId, final MessengerManager.MessageListListener callback){
        // The ids are passed to listMessages as (msgId, toUid), the reverse of this method's
        // parameter order.
        GatewayApi.listMessages(msgId, toUid, new ResponseCallback<BaseDataApiModel<List<MsgItem>>>() {
            @Override
            public void onSuccess(BaseDataApiModel<List<MsgItem>> msgDataModel){
                List<MsgItemWrapper> wrappers = new ArrayList<>();
                // Keeps server order and makes one wrapper per MsgItem, so the result list is as
                // long as the data list.
                for(MsgItem msgItem : msgDataModel.getData()){
                    int uiType = 0;
                    // msgType 1 is split three ways: userType 1 gives 10103, and otherwise the
                    // sender's uid decides. Any other msgType is treated as an event.
                    switch (msgItem.getMsgType()){
                        case 1:
                            if(msgItem.getUserType() == 1){
                                uiType = 10103;
                            } else {
                                // own messages are outgoing, the rest incoming
                                if(msgItem.getFromUid().equals(ServiceRegistry.getUserManager().getUid())){
                                    uiType = 10100;
                                } else{
                                    uiType = 10101;
                                }
                            }
                            break;
                        default:
                            // event message
                            uiType = 10102;
                            break;
                    }
                    MsgItemWrapper wrapper = new MsgItemWrapper(msgItem, uiType);
                    // A permissionTag of 0 shows a history item as sent (10000), and any other
                    // value shows it as failed (10002). MessageSender stores the server's failure
                    // code in this same tag when a send fails.
                    if(msgItem.getPermissionTag() == 0){
                        wrapper.setSendStatus(10000);
                    } else{
                        wrapper.setSendStatus(10002);
                    }
                    wrappers.add(wrapper);
                }
                callback.onMessagesLoaded(wrappers);
            }
        });
    }

    public void addBlockEvent(String toUid, final MessengerManager.MessageSendCallback callback){
        GatewayApi.addMessageEvent(toUid, 1, null, 0, new ResponseCallback<MsgEventAddResponse>() {
            @Override
            public void onSuccess(MsgEventAddResponse msgEventAddResponse){
                // The server returns only the event id, so the rest of the item is filled in
                // locally. The created time is in seconds from the device clock, msgType 2 matches
                // the event branch in loadMessages, and the text is a localized notice.
                MsgItem msgItem = new MsgItem();
                msgItem.setId(String.valueOf(msgEventAddResponse.getEventId()));
                msgItem.setEventType(1);
                msgItem.setCreatedTime(System.currentTimeMillis() / 1000);
                msgItem.setMsgType(2);
                msgItem.setContent(AppContext.getAppContext().getString(R.string.message_block_message));
                MsgItemWrapper wrapper = new MsgItemWrapper(msgItem, 10102);
                callback.onSuccess(wrapper);
            }

            @Override
            public void onError(Throwable e){
                callback.onError(e);
            }
        });
    }

    public void addUnblockEvent(String toUid, final MessengerManager.MessageSendCallback callback){
        // Matches addBlockEvent except for event type 2 and the unblocked notice string. Both hand
        // back a wrapper whose sendStatus is left at the default 10000.
        GatewayApi.addMessageEvent(toUid, 2, null, 0, new ResponseCallback<MsgEventAddResponse>() {
            @Override
            public void onSuccess(MsgEventAddResponse msgEventAddResponse){
                MsgItem msgItem = new MsgItem();
                msgItem.setId(String.valueOf(msgEventAddResponse.getEventId()));
                msgItem.setEventType(2);
                msgItem.setMsgType(2);
                msgItem.setCreatedTime(System.currentTimeMillis() / 1000);
                msgItem.setContent(AppContext.getAppContext().getString(R.string.message_unblocked_message));
                MsgItemWrapper wrapper = new MsgItemWrapper(msgItem, 10102);
                callback.onSuccess(wrapper);
            }

            @Override
            public void onError(Throwable e){
                callback.onError(e);
            }
        });
    }
}
