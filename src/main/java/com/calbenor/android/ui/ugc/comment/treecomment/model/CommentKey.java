/*
 * Holds the type and id that every comment entry shares, and equality on both; subclasses extend
 * it by calling super.equals before comparing their own fields.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.model;

public class CommentKey {
    private int type = -1;
    private String id = "";

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CommentKey) {
            CommentKey key = (CommentKey) obj;
            // id is dereferenced on this side, so it must not be null; type -1 marks a key never
            // typed.
            return type == key.type && id.equals(key.getId());
        }
        return false;
    }
}
