package com.calbenor.base.analytics;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calbenor.base.TestServices;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.model.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogEventTest {

    @Test
    public void builtEventCarriesTypeArgsAndUser() {
        AppContext.init(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setMageId("m7");
        TestServices.users().user = user;
        TaskEvent event = new TaskEvent();
        event.setType("upload");
        event.addArg("rec_id", "r1");

        JSONObject log = JSON.parseObject(event.build());

        assertEquals("upload", log.getString("type"));
        assertEquals("r1", log.getJSONObject("args").getString("rec_id"));
        assertEquals("m7", log.getString("mage_id"));
    }
}
