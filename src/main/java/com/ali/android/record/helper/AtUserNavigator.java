/*
 * Lets the user pick a followed account to @-mention, and turns stored mention lists into values
 * for upload. showAtUserPicker requires a login first, then launchFollowList opens the follow list
 * activity through ActivityResult and hands the returned id, name and image back to the caller as
 * an AtUidsBean. getAtUidsFromVideo and getAtUidsInText keep only the mentions whose "@name" still
 * appears in the text and join their ids with commas. toUploadJson serialises a mention list as a
 * JSON array of id and name objects.
 */
package com.ali.android.record.helper;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ali.android.record.bean.AtUidsBean;
import com.ali.android.record.bridge.upload.bean.UploadAtUserBean;
import com.ali.android.record.nier.model.Video;
import com.alibaba.fastjson.JSONArray;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.lifecycle.ActivityResult;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * At用户选择跳转器
 */
public class AtUserNavigator {

    /**
     * At用户选择回调
     */
    public interface AtUserSelectCallback {

        /**
         * 用户选择成功
         * @param atUidsBean 选中的用户信息
         */
        void onAtUserSelected(AtUidsBean atUidsBean);
    }

    /**
     * 显示@用户选择页面
     */
    public static void showAtUserPicker(final FragmentActivity activity, final AtUserSelectCallback callback) {
        // When logged out, the follow list opens only from the login dialog's success callback,
        // and this code does not invoke the AtUserSelectCallback on any other login outcome.
        if (!ServiceRegistry.getUserManager().isLoggedIn()) {
            //未登录，弹登录框
            ServiceRegistry.getUserManager().createLoginDialog(activity, new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    launchFollowList(activity, callback);
                }
            }, null);
        } else {
            launchFollowList(activity, callback);
        }
    }

    /**
     * 启动关注列表页面
     */
    public static void launchFollowList(final FragmentActivity activity, final AtUserSelectCallback callback) {
        // Without a uid the method logs and returns, so the callback is never invoked.
        String uid = ServiceRegistry.getUserManager().getUid();
        if (TextUtils.isEmpty(uid)) {
            Logger.error("NavigationUtils showFollowListPage uid isEmpty");
            return;
        }
        Intent followIntent = new Intent();
        // The target activity is named by a class string, so a renamed or moved activity shows up
        // only when the intent is launched, not at compile time.
        followIntent.setClassName(activity, "com.calbenor.android.ui.ugc.follow.UGCMeFollowActivity");
        followIntent.putExtra("key_tab_index", 0);
        followIntent.putExtra("key_uid", uid);
        followIntent.putExtra("key_at_info", true);
        //使用ActivityResult跳转，等待结果返回
        ActivityResult.start(activity, followIntent, new ActivityResult.ResultCallback() {
            // Only onSuccess carries the selection; onResult is left empty.
            @Override
            public void onResult(int resultCode, Intent data) {
            }

            @Override
            public void onSuccess(Intent data) {
                // A null result intent is ignored, and a missing extra comes through as a null
                // field in the bean rather than stopping the callback.
                if (data != null) {
                    String userId = data.getStringExtra("user_id");
                    String userName = data.getStringExtra("user_name");
                    String userImage = data.getStringExtra("user_image");
                    //返回选中用户信息
                    AtUidsBean atUidsBean = new AtUidsBean();
                    atUidsBean.setUserId(userId);
                    atUidsBean.setUserName(userName);
                    atUidsBean.setUserImage(userImage);
                    if (callback != null) {
                        callback.onAtUserSelected(atUidsBean);
                    }
                }
            }
        });
    }

    /**
     * 获取视频title匹配的atUids
     * 被删除的AT用户不参与匹配
     * @param video 视频
     */
    public static String getAtUidsFromVideo(Video video) {
        String atUids = "";
        List<AtUidsBean> beans = new ArrayList<>();
        // An empty or null mention list returns "" and leaves the video's list untouched.
        if (CollectionUtils.isEmpty(video.getAtUidBeans())) {
            return atUids;
        }
        String uidName;
        String uids;
        for (int i = 0; i < video.getAtUidBeans().size(); i++) {
            AtUidsBean atUidsBean = video.getAtUidBeans().get(i);
            uidName = "@" + atUidsBean.getUserName();
            uids = atUidsBean.getUserId();
            // Matching is a plain substring test on the title. For the title "hi @Tom" with beans
            // Tom (id 7) and Ann (id 9), only Tom matches and the result is "7".
            if (video.getTitle().contains(uidName)) {
                // A comma is added only once something has already been accumulated, so two
                // matches give "7,9" rather than ",7,9".
                atUids += (TextUtils.isEmpty(atUids) ? uids : "," + uids);
                beans.add(atUidsBean);
            }
        }
        // As a side effect, the video's mention list is replaced by only the matched beans, so
        // mentions whose name was deleted from the title are dropped from the video itself.
        video.setAtUidBeans(beans);
        return atUids;
    }

    /**
     * 获取文本匹配的atUids
     * 被删除的AT用户不参与匹配
     * @param text 文本
     * @param atUidsBeans 被AT用户集合
     */
    public static String getAtUidsInText(String text, List<AtUidsBean> atUidsBeans) {
        String atUids = "";
        if (CollectionUtils.isEmpty(atUidsBeans)) {
            return atUids;
        }
        String uidName;
        String uids;
        for (int i = 0; i < atUidsBeans.size(); i++) {
            AtUidsBean atUidsBean = atUidsBeans.get(i);
            uidName = "@" + atUidsBean.getUserName();
            uids = atUidsBean.getUserId();
            // Uses the same substring matching as getAtUidsFromVideo, but leaves the input list
            // unchanged.
            if (text.contains(uidName)) {
                atUids += (TextUtils.isEmpty(atUids) ? uids : "," + uids);
            }
        }
        return atUids;
    }

    public static String toUploadJson(List<AtUidsBean> atUidsBeans) {
        String json = null;
        try {
            JSONArray array = new JSONArray();
            // Only the id and the name are copied, so the image is not part of the upload JSON. An
            // empty list yields "[]".
            for (AtUidsBean atUidsBean : atUidsBeans) {
                UploadAtUserBean bean = new UploadAtUserBean();
                bean.setAtUserId(atUidsBean.getUserId());
                bean.setAtUserName(atUidsBean.getUserName());
                array.add(com.alibaba.fastjson.JSON.toJSON(bean));
            }
            json = array.toJSONString();
        } catch (Exception e) {
        }
        // Any exception during conversion, including iterating a null list, makes the method
        // return null.
        return json;
    }
}
