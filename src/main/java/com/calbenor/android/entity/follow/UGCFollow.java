/*
 * User record for follow lists, mapped from JSON by fastjson through the @JSONField names, for
 * example user_id to mUserId and follow_flag to mFollowFlag. The follow state is an int in which
 * only 1 means following, and both isFollowing methods test for it.
 */
package com.calbenor.android.entity.follow;

import com.alibaba.fastjson.annotation.JSONField;

public class UGCFollow {

    public static final int FOLLOW_STATUS_YES = 1;
    public static final int FOLLOW_STATUS_NO = 0;

    @JSONField(name = "user_id")
    public String mUserId;

    @JSONField(name = "nickname")
    public String mUserName;

    @JSONField(name = "avatar_url")
    public String mUserAvatar;

    @JSONField(name = "follow_flag")
    public int mFollowFlag;

    @JSONField(name = "gender")
    public String mGender; //性别

    @JSONField(name = "follow_source")
    public String mFollowSource;//关注来源

    @JSONField(name = "biography")
    public String mBiography;

    @JSONField(name = "mageId")
    public String mMageId;

    public int itemType;

    /**
     * minorBio fills mBiography, and mMageId and itemType keep their defaults of null and 0.
     */
    public UGCFollow(String userId, String userName, String userAvatar, int followFlag, String gender, String followSource, String minorBio) {
        mUserId = userId;
        mUserName = userName;
        mUserAvatar = userAvatar;
        mFollowFlag = followFlag;
        mGender = gender;
        mFollowSource = followSource;
        mBiography = minorBio;
    }

    public UGCFollow() {
    }

    public boolean isFollowing() {
        if (mFollowFlag == FOLLOW_STATUS_YES)
            return true;
        else
            return false;
    }

    /**
     * Any flag other than 1 reads as not following, including unexpected values such as 2 or -1.
     */
    public static boolean isFollowing(int flag) {
        if (flag == FOLLOW_STATUS_YES)
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        // mMageId and itemType are not included in this output.
        return "UGCFollow{" +
                "mUserId='" + mUserId + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mUserAvatar='" + mUserAvatar + '\'' +
                ", mFollowFlag=" + mFollowFlag +
                ", mGender=" + mGender +
                ", mFollowSource=" + mFollowSource +
                ", mBiography=" + mBiography +
                '}';
    }
}
