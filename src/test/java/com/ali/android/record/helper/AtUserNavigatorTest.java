/*
 * Checks that mentioned users are filtered by the video title. Only those whose @name still
 * appears are kept, both in the comma-separated id string and in the upload JSON.
 */
package com.ali.android.record.helper;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ali.android.record.bean.AtUidsBean;
import com.ali.android.record.nier.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtUserNavigatorTest {

    private static AtUidsBean user(String id, String name) {
        AtUidsBean bean = new AtUidsBean();
        bean.setUserId(id);
        bean.setUserName(name);
        return bean;
    }

    @Test
    public void onlyUsersStillNamedInTheTitleArePosted() {
        List<AtUidsBean> users = new ArrayList<>();
        users.add(user("11", "ann"));
        users.add(user("22", "bob"));
        users.add(user("33", "cid"));
        Video video = new Video();
        // bob is in the list but not in the title, so he must be left out.
        video.setTitle("dance with @ann and @cid");
        video.setAtUidBeans(users);

        assertEquals("11,33", AtUserNavigator.getAtUidsFromVideo(video));

        // Reads the video's own list after getAtUidsFromVideo and expects two entries, so that
        // call must leave bob out of the stored list.
        JSONArray posted = JSON.parseArray(AtUserNavigator.toUploadJson(video.getAtUidBeans()));
        assertEquals(2, posted.size());
        // Entry 1 is cid, so list order is kept; the keys are atUserId and atUserName.
        assertEquals("33", posted.getJSONObject(1).getString("atUserId"));
        assertEquals("cid", posted.getJSONObject(1).getString("atUserName"));
    }
}
