/*
 * Keeps the currently open topic set and feed page in two static slots shared by the whole
 * process. Setters overwrite a slot, the clear methods set it to null, and the getters return null
 * when nothing has been set. TopicSetTracker reads the current topic set when it builds video
 * report parameters.
 */
package com.calbenor.android.ui.ugc.topicset.helper;

import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.base.basefragment.page.SimpleFeedPage;

public class TopicSetHolder {
    private static TopicSetInfo currentTopicSet;
    private static SimpleFeedPage currentPage;

    public static SimpleFeedPage getCurrentPage() {
        return currentPage;
    }
    public static void setCurrentPage(SimpleFeedPage currentPage) {
        TopicSetHolder.currentPage = currentPage;
    }
    public static void clearCurrentPage() {
        currentPage = null;
    }
    public static TopicSetInfo getCurrentTopicSet() {
        return currentTopicSet;
    }
    public static void setCurrentTopicSet(TopicSetInfo currentTopicSet) {
        TopicSetHolder.currentTopicSet = currentTopicSet;
    }
    public static void clearCurrentTopicSet() {
        currentTopicSet = null;
    }
}
