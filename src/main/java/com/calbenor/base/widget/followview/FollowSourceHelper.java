/*
 * Maps string source tags to follow-source codes and keeps a shared static list of active tags.
 * Callers push a tag with addSource and pop it with removeSource. getSourceInfo translates the
 * last tag in the list through mapSourceInfo, so the most recent tag wins. mapSourceInfo is also
 * called directly for a single tag, and null or unmatched tags fall back to FOLLOW_FROM_FOR_YOU.
 */
package com.calbenor.base.widget.followview;

import java.util.ArrayList;
import java.util.List;

public class FollowSourceHelper {
    /**
     * Each constant pairs a numeric id, which FollowView passes to the follow request, with a
     * display name.
     */
    public enum FollowSourceInfo {
        FOLLOW_FROM_FOR_YOU(1, "For You"),
        FOLLOW_FROM_COMMENT(2, "Comment"),
        FOLLOW_FROM_TOPICS(3, "Topics"),
        FOLLOW_FROM_SEARCH(4, "Search"),
        FOLLOW_FROM_FOLLOW_BACK(5, "Follow Back"),
        FOLLOW_FROM_NOTICE(6, "Follow Back"),
        FOLLOW_FROM_DUET(7, "Duet"),
        FOLLOW_FROM_LIKE(8, "Like"),
        FOLLOW_FROM_FOLLOW_RECOMENT(9, "Suggested"),
        FOLLOW_FROM_MESSAGE(10, "Message"),
        FOLLOW_FROM_PUSH(11, "Push");

        public int id;
        public String name;

        private FollowSourceInfo(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Duplicates are kept, so a tag added twice needs two removeSource calls before it stops
     * counting.
     */
    private static List<String> sources = new ArrayList<>();

    public static void addSource(String source){
        sources.add(source);
    }

    public static void removeSource(String source){
        // List.remove(Object) drops only the first equal entry.
        if(sources.contains(source)){
            sources.remove(source);
        }
    }

    /**
     * Returns the mapping of the most recently added source, or FOLLOW_FROM_FOR_YOU if there is none.
     */
    public static FollowSourceInfo getSourceInfo(){
        FollowSourceInfo tmp = FollowSourceInfo.FOLLOW_FROM_FOR_YOU;
        // Every entry is mapped but only the last result survives. For example, ["SEARCH",
        // "UNKNOWN"] yields FOLLOW_FROM_FOR_YOU, because the unmatched last tag maps to the
        // fallback.
        for(String source: sources){
            tmp = mapSourceInfo(source);
        }
        return tmp;
    }

    public static FollowSourceInfo mapSourceInfo(String source){
        FollowSourceInfo tmp = FollowSourceInfo.FOLLOW_FROM_FOR_YOU;
        // A switch on a null String would throw, so null skips straight to the fallback.
        if(source != null) {
            switch (source){
                case "VD_HASHTAG":
                case "HASHTAG": tmp = FollowSourceInfo.FOLLOW_FROM_TOPICS; break;
                case "FOLLOWING":
                case "FOLLOWER":
                case "NOTICE": tmp = FollowSourceInfo.FOLLOW_FROM_FOLLOW_BACK; break;
                case "VD_DUET": tmp = FollowSourceInfo.FOLLOW_FROM_DUET; break;
                case "LIKE":
                case "VD_LIKE": tmp = FollowSourceInfo.FOLLOW_FROM_LIKE; break;
                case "VD_COMMENT": tmp = FollowSourceInfo.FOLLOW_FROM_COMMENT; break;
                case "MESSENGER": tmp = FollowSourceInfo.FOLLOW_FROM_MESSAGE; break;
                case "MAIN_FOLLOW": tmp = FollowSourceInfo.FOLLOW_FROM_FOLLOW_RECOMENT; break;
                case "SEARCH": tmp = FollowSourceInfo.FOLLOW_FROM_SEARCH; break;
                case "PUSH": tmp = FollowSourceInfo.FOLLOW_FROM_PUSH; break;
                default: break;
            }
        }
        return tmp;
    }
}
