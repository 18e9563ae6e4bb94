/*
 * Builds analytics events for the messenger screens and passes them to AnalyticsReporter. The
 * current chat context lives in static fields. setNavInfo records the chat partner, setChatMeta
 * records the chat time and last message, and reset clears them. buildParams copies that context
 * into every chat, window, top and head click event, so the setters must run first for those
 * events to describe the current chat. The page-view methods and the conversation click take their
 * values from their arguments instead.
 */
package com.calbenor.android.ui.messenger;

import com.calbenor.android.entity.messenger.ConversationItem;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;

import java.util.HashMap;
import java.util.Map;

public class MessengerAnalytics {

    /**
     * Static, so only one chat context exists at a time for every event that uses buildParams.
     */
    private static String avatarId;
    private static String avatarName;
    /**
     * 0 until setChatMeta or reset runs; reset sets it to -1.
     */
    private static long chatTime;
    private static int lastMessage;
    /**
     * reset leaves this alone, so the last setNavInfo value carries over into the next chat.
     */
    private static int userType = 0;

    public static void setNavInfo(MessengerNavInfo navInfo) {
        avatarId = navInfo.getUid();
        avatarName = navInfo.getNick();
        userType = navInfo.getUserType();
    }

    /**
     * The parameters shadow the fields, hence the class-qualified assignments.
     */
    public static void setChatMeta(long chatTime, int lastMessage) {
        MessengerAnalytics.chatTime = chatTime;
        MessengerAnalytics.lastMessage = lastMessage;
    }

    /**
     * After this, buildParams sends null for the avatar id and name and "-1" for the chat time and
     * last message.
     */
    public static void reset() {
        avatarId = null;
        avatarName = null;
        chatTime = -1;
        lastMessage = -1;
    }

    /**
     * Makes a new map on every call. Example after setChatMeta(120, 3) and nav info with user type
     * 1: chat_time "120", last_message "3", is_official "1".
     */
    private static Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("avatar_id", avatarId);
        params.put("avatar_name", avatarName);
        params.put("chat_time", String.valueOf(chatTime));
        params.put("last_message", String.valueOf(lastMessage));
        params.put("is_official", String.valueOf(userType));
        return params;
    }

    public static class MessageTabTracker {

        /**
         * A plain page view with no args, sent through reportPageView.
         */
        public static void trackMessageTabOpen() {
            PageViewEvent event = new PageViewEvent();
            event.setPage("message");
            AnalyticsReporter.reportPageView(event);
        }

        /**
         * Same page as trackMessageTabOpen, but it goes through report and carries an is_chat flag
         * of "1" or "0".
         */
        public static void trackChatToggle(boolean chatEnabled) {
            PageViewEvent event = new PageViewEvent();
            event.setPage("message");
            event.addArg("is_chat", chatEnabled ? "1" : "0");
            AnalyticsReporter.report(event);
        }

        /**
         * Uses the avatar passed in, not the static fields; the name goes out as avatar_title,
         * whereas buildParams uses avatar_name.
         */
        public static void trackChatOpen(String avatarId, String avatarName) {
            PageViewEvent event = new PageViewEvent();
            event.setPage("chat");
            event.addArg("avatar_id", avatarId);
            event.addArg("avatar_title", avatarName);
            AnalyticsReporter.reportPageView(event);
        }

        /**
         * Pairs the passed avatar with the static chat time and last message, so setChatMeta
         * should run first.
         */
        public static void trackChatDetail(String avatarId, String avatarName) {
            PageViewEvent event = new PageViewEvent();
            event.setPage("chat");
            event.addArg("avatar_id", avatarId);
            event.addArg("avatar_title", avatarName);
            event.addArg("chat_time", String.valueOf(chatTime));
            event.addArg("last_message", String.valueOf(lastMessage));
            AnalyticsReporter.report(event);
        }
    }

    public static class ChatEventTracker {

        /**
         * Every value comes from the item, so this works before any chat context is set; is_red is
         * "1" for any unread count other than 0.
         */
        public static void trackConversationClick(ConversationItem item) {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("content");
            event.setActionAndRecord("chat");
            event.addArg("avatar_id", item.getToUid());
            event.addArg("avatar_title", item.getNickname());
            event.addArg("is_red", item.getUnread() == 0 ? "0" : "1");
            event.addArg("chat_time", String.valueOf(item.getLastTime()));
            event.addArg("is_official", String.valueOf(item.getUserType()));
            AnalyticsReporter.reportTask(event);
        }

        public static void trackActiveChat() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("chat");
            event.setActionAndRecord("activechat");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        /**
         * Adds the message text and client message id to the shared chat context.
         */
        public static void trackMessageSend(MsgItemWrapper wrapper) {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("chat");
            event.setActionAndRecord("chat");
            event.addArg("content", wrapper.getMsgItem().getContent());
            event.addArg("request_id", wrapper.getMsgItem().getClientMsgId());
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        /**
         * request_id links this event to the matching trackMessageSend event.
         */
        public static void trackMessageSuccess(MsgItemWrapper wrapper) {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("chat");
            event.setActionAndRecord("suc");
            event.addArg("message_id", wrapper.getMsgItem().getId());
            event.addArg("request_id", wrapper.getMsgItem().getClientMsgId());
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        public static void trackMessageFailure(MsgItemWrapper wrapper) {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("chat");
            event.setActionAndRecord("fail");
            event.addArg("request_id", wrapper.getMsgItem().getClientMsgId());
            event.addArg("message_id", wrapper.getMsgItem().getId());
            // The message's permission tag, turned into a string, is sent as error_message.
            event.addArg("error_message", String.valueOf(wrapper.getMsgItem().getPermissionTag()));
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        /**
         * Used when there is no message object: both ids go out as "-1", the given reason becomes
         * error_message, and the action is the same as in trackMessageFailure.
         */
        public static void trackMessageError(String reason) {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("chat");
            event.setActionAndRecord("fail");
            event.addArg("request_id", "-1");
            event.addArg("message_id", "-1");
            event.addArg("error_message", reason);
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        /**
         * This tracker and the ones after it, up to trackSettingChange, send only the shared chat
         * context under their own module and action pair.
         */
        public static void trackAvatarClick() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("chat");
            event.setActionAndRecord("avatar");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        public static void trackChatDetailClick() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("chat");
            event.setActionAndRecord("detail");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        public static void trackBlockWindow() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("window");
            event.setActionAndRecord("block");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        public static void trackForgiveWindow() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("window");
            event.setActionAndRecord("forgive");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        public static void trackReportWindow() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("window");
            event.setActionAndRecord("report");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        public static void trackChatForgive() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("chat");
            event.setActionAndRecord("forgive");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        public static void trackTopThreeClick() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("top");
            event.setActionAndRecord("three");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        public static void trackHeadSubClick() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("head");
            event.setActionAndRecord("sub");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        public static void trackHeadCloseClick() {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("head");
            event.setActionAndRecord("close");
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }

        /**
         * Adds the chosen setting to the shared chat context.
         */
        public static void trackSettingChange(String mode) {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("content");
            event.setActionAndRecord("message");
            event.addArg("setting", mode);
            event.addArgs(buildParams());
            AnalyticsReporter.reportTask(event);
        }
    }
}
