/*
 * Sends, acknowledges and retracts chat messages over the socket with command 8, and tracks
 * outgoing ones until the server answers. A send puts the wrapper into pendingMessages under its
 * client_msg_id and schedules a 10-second timeout in timeoutTasks. A socket reply with
 * serverSendType 1 settles the send and cancels the timeout, while serverSendType 2 is an incoming
 * message that is acknowledged and passed to receive listeners. Socket errors and timeouts mark
 * the pending wrapper failed (10002) and notify status listeners. On those paths, listener
 * callbacks run on the main looper through mainHandler.
 */
package com.calbenor.android.ui.messenger.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calbenor.android.entity.messenger.MsgItem;
import com.calbenor.android.ui.messenger.MessengerAnalytics;
import com.calbenor.android.ui.messenger.MessengerManager;
import com.calbenor.android.ui.messenger.MessengerUtils;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.SocketApi;
import com.calbenor.base.net.socket.SocketCallback;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.widget.ListenerRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSender {
    private Handler mainHandler;
    /**
     * Holds outgoing messages awaiting a server reply, keyed by client_msg_id. A server reply
     * removes the entry, but a timeout or network error does not, so getMessagesTo still returns
     * those items as failed.
     */
    private Map<String, MsgItemWrapper> pendingMessages;
    /**
     * Holds the timeout runnables by client_msg_id, so that a reply, an error or a resend can
     * remove the posted runnable from mainHandler.
     */
    private Map<String, Runnable> timeoutTasks;
    private ListenerRegistry<MessengerManager.MessageUpdateListener> receiveListeners;
    private ListenerRegistry<MessengerManager.MessageStatusListener> statusListeners;

    public MessageSender(){
        mainHandler = new Handler(Looper.getMainLooper());
        pendingMessages = new HashMap<>();
        timeoutTasks = new HashMap<>();
        receiveListeners = new ListenerRegistry<>();
        statusListeners = new ListenerRegistry<>();
        // Each MessageSender registers its own socket listener in the constructor. The listener
        // keeps only command 8 and routes each message by its serverSendType.
        SocketApi.addListener(new SocketCallback() {
            @Override
            public boolean shouldHandle(int eventType) {
                // socket command 8 carries chat messages
                return 8 == eventType;
            }

            @Override
            public void onMessage(SocketMessage message) {
                BaseDataApiModel<MsgItem> parsedModel;
                try {
                    // The body is parsed as BaseDataApiModel<MsgItem>. A read failure drops the
                    // message after logging, and items without a clientMsgId are dropped too,
                    // because both the ack and the pending lookup use that id.
                    parsedModel = JSON.parseObject(message.getBody().readString(), new TypeReference<BaseDataApiModel<MsgItem>>() {});
                } catch (IOException e) {
                    Log.e("SocketDataModel", "onEvent: error in parse result", e);
                    e.printStackTrace();
                    return;
                }

                if(TextUtils.isEmpty(parsedModel.getData().getClientMsgId())){
                    Log.e("SocketDataModel", "onEvent: clientMsgId is empty");
                    return;
                }
                int sendType = parsedModel.getData().getServerSendType();
                switch (sendType){
                    case 2:
                        // receive
                        notifyReceive(parsedModel);
                        break;
                    case 1:
                        // handleCallbackResponse
                        handleSendCallback(parsedModel);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(ErrorEvent errorEvent) {
                // Waits 1 second before matching the error to a pending message, and
                // handleNetworkError waits another second before notifying. Listeners therefore
                // hear of the failure about 2 seconds after the error.
                mainHandler.postDelayed(() -> handleNetworkError(errorEvent), 1000);
            }
        });
    }

    private void notifyReceive(BaseDataApiModel<MsgItem> parsedModel) {
        // The ack goes out before the listeners run. Each listener gets a fresh wrapper with the
        // incoming uiType 10101.
        sendAckFor(parsedModel.getData());
        mainHandler.post(() -> {
            receiveListeners.dispatch(listener -> {
                MsgItemWrapper wrapper = new MsgItemWrapper(parsedModel.getData(), 10101);
                listener.onMessageUpdated(wrapper);
            });
        });
    }

    private void handleSendCallback(BaseDataApiModel<MsgItem> parsedModel){
        String clientMsgId = parsedModel.getData().getClientMsgId();
        // Status 0 is handled as accepted, and any other value as a failure code. On success,
        // listeners get a new wrapper built from the server's copy of the item, not the pending
        // one.
        int status = parsedModel.getStatus();

        mainHandler.post(() -> {
            switch (status){
                case 0:
                    statusListeners.dispatch(listener -> {
                        MsgItemWrapper wrapper = new MsgItemWrapper(parsedModel.getData(), 10100);
                        listener.onSent(wrapper);
                    });
                    pendingMessages.remove(clientMsgId);
                    break;
                default:
                    MsgItemWrapper localPendingMsg = pendingMessages.get(clientMsgId);
                    if(localPendingMsg == null){
                        Log.e("SocketDataModel", "handleCallbackResponse: no sending fail item found in memory");
                        return;
                    }
                    // The failure code is stored twice, as responseStatus and as the item's
                    // permissionTag. The server's message becomes the error reason.
                    localPendingMsg.setSendStatus(10002);
                    localPendingMsg.setResponseStatus(parsedModel.getStatus());
                    localPendingMsg.getMsgItem().setPermissionTag(parsedModel.getStatus());
                    localPendingMsg.setErrorReason(parsedModel.getMessage());
                    statusListeners.dispatch(listener -> {
                        listener.onFailed(localPendingMsg);
                    });
                    pendingMessages.remove(clientMsgId);
                    break;
            }
            // Reached by the success branch and by a failure that found its pending item, so the
            // timeout cannot report that send a second time.
            cancelTimeout(clientMsgId);
        });
    }

    private void handleNetworkError(ErrorEvent errorEvent) {
        String errorStr;
        try {
            // The client_msg_id is recovered from the failed request's own payload, read as UTF-8
            // JSON with string values. If reading fails, only the exception message is tracked and
            // no listener is told.
            errorStr = new String(errorEvent.getRequest().getPayload().getBytes(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SocketDataModel", "onError: error in parse error data", errorEvent.getException());
            MessengerAnalytics.ChatEventTracker.trackMessageError("" + errorEvent.getException().getMessage());
            return;
        }
        Map<String , String> parsedMap = JSON.parseObject(errorStr, new TypeReference<Map<String, String>>() {});
        String clientMsgId = parsedMap.get("client_msg_id");
        if(TextUtils.isEmpty(clientMsgId)){
            Log.e("SocketDataModel", "onError: clientMsgId is empty");
            return;
        }

        MsgItemWrapper wrapper = pendingMessages.get(clientMsgId);
        if(wrapper == null){
            Log.e("SocketDataModel", "onError: no sending item found in memory");
            return;
        }
        wrapper.setSendStatus(10002);
        // -909 marks a network failure, distinct from the -1000 used for a timeout, so listeners
        // can tell the two apart by responseStatus.
        wrapper.setResponseStatus(-909);
        wrapper.setErrorReason("net work error");
        mainHandler.postDelayed(() -> {
            statusListeners.dispatch(listener -> {
                listener.onFailed(wrapper);
                cancelTimeout(clientMsgId);
            });
        }, 1000);
    }

    public MsgItemWrapper sendTextMessage(String content, String toUid, String toMageId){
        MsgItem msgItem = MessengerUtils.createOutgoingMsg(toUid, toMageId, content);
        MsgItemWrapper messageWrapper = new MsgItemWrapper(msgItem, 10100);
        messageWrapper.setSendStatus(10001);
        RequestParams requestParams = new RequestParams();
        // The sender uid, mage id and toUid are sent as ints. They must be decimal strings within
        // int range, or parseInt throws before anything is sent.
        requestParams.putInt("from_user", Integer.parseInt(ServiceRegistry.getUserManager().getUid()));
        requestParams.putInt("from_mage_id", Integer.parseInt(ServiceRegistry.getUserManager().getMageId()));
        requestParams.putInt("to_user", Integer.parseInt(toUid));
        requestParams.putParam("client_msg_id", msgItem.getClientMsgId());
        requestParams.putParam("content", content);
        // getMessagesTo reads create_time as seconds, while ts is milliseconds.
        requestParams.putLong("create_time", msgItem.getCreatedTime());
        requestParams.putInt("client_send_type", 1);
        requestParams.putParam("lang", MessengerUtils.getLanguage());
        requestParams.putLong("ts", System.currentTimeMillis());
        requestParams.putParam("utdid", AppSettings.getUtdid());
        SocketApi.sendRequest(8, requestParams);
        // The wrapper is registered after the request goes out. On failure, later status callbacks
        // update this same object, which is the one returned to the caller.
        pendingMessages.put(msgItem.getClientMsgId(), messageWrapper);
        scheduleTimeout(msgItem.getClientMsgId());
        return messageWrapper;
    }

    private void sendAckFor(MsgItem msgItem) {
        RequestParams requestParams = new RequestParams();
        // client_send_type 2 acknowledges a received message by echoing its ids back, with sender
        // and receiver as the server sent them.
        requestParams.putInt("client_send_type", 2);
        requestParams.putParam("from_user", msgItem.getFromUid());
        requestParams.putParam("to_user", msgItem.getToUid());
        requestParams.putParam("client_msg_id", msgItem.getClientMsgId());
        requestParams.putParam("id", msgItem.getId());
        requestParams.putParam("lang", MessengerUtils.getLanguage());
        requestParams.putLong("ts", System.currentTimeMillis());
        requestParams.putParam("utdid", AppSettings.getUtdid());
        SocketApi.sendRequest(8, requestParams);
    }

    public void sendRetract(MsgItemWrapper messageWrapper) {
        RequestParams requestParams = new RequestParams();
        // Type 3 sends the same fields as an ack but is not tracked, so no timeout or status
        // callback follows.
        requestParams.putInt("client_send_type", 3);
        requestParams.putParam("from_user", messageWrapper.getMsgItem().getFromUid());
        requestParams.putParam("to_user", messageWrapper.getMsgItem().getToUid());
        requestParams.putParam("client_msg_id", messageWrapper.getMsgItem().getClientMsgId());
        requestParams.putParam("id", messageWrapper.getMsgItem().getId());
        requestParams.putParam("lang", MessengerUtils.getLanguage());
        requestParams.putLong("ts", System.currentTimeMillis());
        requestParams.putParam("utdid", AppSettings.getUtdid());
        SocketApi.sendRequest(8, requestParams);
    }

    public void resendMessage(MsgItemWrapper messageWrapper){
        MsgItem msgItem = messageWrapper.getMsgItem();
        // Resets the same wrapper to sending and reuses its client_msg_id, so the new pending
        // entry replaces any old one and a reply updates this object. Here the ids are sent as
        // strings and from_mage_id is left out.
        messageWrapper.setSendStatus(10001);
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("client_send_type", 1);
        requestParams.putParam("from_user", msgItem.getFromUid());
        requestParams.putParam("to_user", msgItem.getToUid());
        requestParams.putParam("client_msg_id", msgItem.getClientMsgId());
        requestParams.putParam("content", msgItem.getContent());
        requestParams.putLong("create_time", msgItem.getCreatedTime());
        requestParams.putParam("lang", MessengerUtils.getLanguage());
        requestParams.putLong("ts", System.currentTimeMillis());
        requestParams.putParam("utdid", AppSettings.getUtdid());
        SocketApi.sendRequest(8, requestParams);
        pendingMessages.put(msgItem.getClientMsgId(), messageWrapper);
        scheduleTimeout(msgItem.getClientMsgId());
    }

    public List<MsgItemWrapper> getMessagesTo(String toUid) {
        List<MsgItemWrapper> result = new ArrayList<>();
        for(Map.Entry<String, MsgItemWrapper> entry: pendingMessages.entrySet()){
            MsgItemWrapper messageWrapper = entry.getValue();
            // messages still sending after 10 seconds are marked as failed
            if(messageWrapper.getSendStatus() == 10001 && System.currentTimeMillis() / 1000 - messageWrapper.getMsgItem().getCreatedTime() >= 10){
                Log.d("SocketDataModel", "sending msg out of date " + messageWrapper.getMsgItem().toString());
                markSendTimedOut(messageWrapper);
            }
            // Items already marked failed are returned along with those still sending. Their order
            // follows HashMap iteration, not send time.
            if(StringUtils.isEqual(toUid, messageWrapper.getMsgItem().getToUid())){
                result.add(entry.getValue());
            }
        }
        return result;
    }

    private void scheduleTimeout(String clientMsgId) {
        // A resend drops the earlier attempt's timeout, so only the latest one can fire.
        cancelTimeout(clientMsgId);
        Runnable timeoutTask = () -> {
            MsgItemWrapper pendingMessage = pendingMessages.get(clientMsgId);
            // Marks the wrapper failed with responseStatus -1000 but leaves it in pendingMessages,
            // so a later resend or getMessagesTo still finds it.
            markSendTimedOut(pendingMessage);
            statusListeners.dispatch(listener -> listener.onFailed(pendingMessage));
        };
        timeoutTasks.put(clientMsgId, timeoutTask);
        mainHandler.postDelayed(timeoutTask, 10000);
    }

    private void cancelTimeout(String clientMsgId) {
        this.mainHandler.removeCallbacks(timeoutTasks.get(clientMsgId));
        timeoutTasks.remove(clientMsgId);
    }

    private void markSendTimedOut(MsgItemWrapper messageWrapper) {
        messageWrapper.setSendStatus(10002);
        messageWrapper.setResponseStatus(-1000);
    }

    public void addStatusListener(MessengerManager.MessageStatusListener messageStatusListener){
        this.statusListeners.addListener(messageStatusListener);
    }

    public void addReceiveListener(MessengerManager.MessageUpdateListener messageUpdateListener){
        this.receiveListeners.addListener(messageUpdateListener);
    }

    public void removeStatusListener(MessengerManager.MessageStatusListener messageStatusListener) {
        this.statusListeners.removeListener(messageStatusListener);
    }

    public void removeReceiveListener(MessengerManager.MessageUpdateListener messageUpdateListener) {
        this.receiveListeners.removeListener(messageUpdateListener);
    }
}
