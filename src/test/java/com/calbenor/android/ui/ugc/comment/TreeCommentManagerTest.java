/*
 * Loads comments for a video through TreeCommentManager against the test Backend and checks the
 * flat list that comes back, in which a reply follows its root comment. load builds a minimal
 * video entity for an id, gives it to a new manager and collects the items delivered to onSuccess.
 * setUp starts a Backend for each test and tearDown stops it.
 */
package com.calbenor.android.ui.ugc.comment;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.comment.treecomment.model.ReplyComment;
import com.calbenor.android.ui.ugc.comment.treecomment.model.TreeCommentManager;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.model.play.MGMediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeCommentManagerTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The vid selects which seeded video's comments are requested; userDetail carries uid 10001 as
     * the post's user.
     */
    private List<CommentItem> load(String vid) throws InterruptedException {
        Entity entity = JSON.parseObject("{baseDetail:{id:'" + vid + "',videoType:0},userDetail:{uid:10001},videoDetail:{}}", Entity.class);
        TreeCommentManager manager = new TreeCommentManager("");
        manager.setMediaInfo(new MGMediaInfo(entity));
        List<CommentItem> loaded = new ArrayList<>();
        // onSuccess appends to the list that waitFor watches. onError does nothing, so a failed
        // load only shows up as an empty list.
        manager.loadComments(new LoadCallback<CommentItem>() {
            @Override
            public void onSuccess(List<CommentItem> list) {
                loaded.addAll(list);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        Backend.waitFor(() -> !loaded.isEmpty());
        return loaded;
    }

    @Test
    public void repliesFollowTheirCommentWithTheirTextAuthorAndTarget() throws Exception {
        // The seed: Budi's "So smooth!" on Lina's v00000001, and her reply to it.
        List<CommentItem> items = load("v00000001");

        // As asserted here, type 0 marks a top-level comment row and type 1 marks a reply row.
        assertEquals(0, items.get(0).getType());
        assertEquals("So smooth!", items.get(0).getText());
        assertEquals("Budi", items.get(0).getNickname());
        ReplyComment reply = (ReplyComment) items.get(1);
        assertEquals(1, reply.getType());
        assertEquals("Thank you!", reply.getText());
        // The reply's parent nickname is the root comment's author, and its root id points at
        // comment c1.
        assertEquals("Budi", reply.getParentNickname());
        assertEquals("c1", reply.getRootId());
    }

    @Test
    public void anEmptyPageShowsOnlyTheFirstCommentRow() throws Exception {
        List<CommentItem> items = load("v00000002");

        // A video without comments still yields one row, of type 4, and that row is what lets
        // load's wait on a non-empty list end.
        assertEquals(1, items.size());
        assertEquals(4, items.get(0).getType());
    }
}
