package com.calbenor.android.ui.ugc.comment;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.calbenor.android.testing.GatewayServer;
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.comment.treecomment.model.ReplyComment;
import com.calbenor.android.ui.ugc.comment.treecomment.model.TreeCommentManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.model.play.MGMediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeCommentManagerTest {
    private GatewayServer api;
    private TreeCommentManager manager;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        api = new GatewayServer();
        Entity entity = JSON.parseObject("{baseDetail:{id:'v1',title:'t',videoType:0},userDetail:{uid:7,username:'ann'},videoDetail:{}}", Entity.class);
        manager = new TreeCommentManager("");
        manager.setMediaInfo(new MGMediaInfo(entity));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private List<CommentItem> load() throws InterruptedException {
        List<CommentItem> loaded = new ArrayList<>();
        manager.loadComments(new LoadCallback<CommentItem>() {
            @Override
            public void onSuccess(List<CommentItem> list) {
                loaded.addAll(list);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        GatewayServer.waitFor(() -> !loaded.isEmpty());
        return loaded;
    }

    @Test
    public void repliesFollowTheirCommentWithTheirTextAuthorAndTarget() throws Exception {
        api.answers.put("/gateway/comment/v1/list_stack", "{status:0,data:[{cid:'c1',vid:'v1',content:'nice',tm:'100',"
                + "userinfo:{uid:'5',nick:'bob',avatar:'a'},replys:[{cid:'c2',vid:'v1',content:'thanks',tm:'101',"
                + "userinfo:{uid:'7',nick:'ann'},replyTo:{uid:'5',nick:'bob'}}]}]}");

        List<CommentItem> items = load();

        assertEquals(0, items.get(0).getType());
        assertEquals("nice", items.get(0).getCommentId());
        assertEquals("bob", items.get(0).getNickname());
        ReplyComment reply = (ReplyComment) items.get(1);
        assertEquals(1, reply.getType());
        assertEquals("thanks", reply.getCommentId());
        assertEquals("bob", reply.getParentNickname());
        assertEquals("c1", reply.getRootId());
    }

    @Test
    public void anEmptyPageShowsOnlyTheFirstCommentRow() throws Exception {
        api.answers.put("/gateway/comment/v1/list_stack", "{status:0,data:[]}");

        List<CommentItem> items = load();

        assertEquals(1, items.size());
        assertEquals(4, items.get(0).getType());
    }
}
