/*
 * Base tree node for missions, with a title, a description, a child list and a parent link, all
 * protected so subclasses read them directly.
 */
package com.calbenor.base.model.mission;

import java.util.List;

public class MissionNode {
    protected String title;
    protected String description;
    protected List<MissionNode> children;
    protected MissionNode parent;

    public void setParent(MissionNode parent) {
        this.parent = parent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the list as given and does not set each child's parent, so callers link both
     * directions themselves.
     */
    public void setChildren(List<MissionNode> children) {
        this.children = children;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public List<MissionNode> getChildren() {
        return this.children;
    }
}
