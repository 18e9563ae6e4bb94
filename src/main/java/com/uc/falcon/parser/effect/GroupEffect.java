/*
 * Composes child effects into one FilterGroup. addChild keeps the category as the OR of the
 * children's categories, getTriggerMask ORs the children's masks with an optional node trigger,
 * and build turns each child into a filter inside a group that is conditional when a node trigger
 * is set and clipped when corners were given. Start and end times go onto the built group.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.ActionTriggerPair;
import com.uc.falcon.graphics.ConditionalFilterGroup;
import com.uc.falcon.graphics.FilterGroup;
import com.uc.falcon.graphics.filter.IFilter;

import java.util.ArrayList;

public class GroupEffect extends BaseEffect {
    private ArrayList<BaseEffect> children;
    private long categoryMask;
    private boolean cornersSet = false;
    private double[] corners;
    private long startTime = 0;
    private long endTime = -1;
    private ActionTriggerPair nodeTrigger;

    public GroupEffect(FalconContext context, String name) {
        super(context, name, "scene");
    }

    public void setStartTime(long time){
        startTime = time;
    }

    public void setEndTime(long time){
        endTime = time;
    }

    public void setNodeTrigger(ActionTriggerPair trigger){
        nodeTrigger = trigger;
    }

    public void addChild(BaseEffect e) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(e);
        // The category is a snapshot taken here, so a nested group must receive its own children
        // before it is added; later changes to a child's category are not seen.
        updateCategoryMask();
    }

    public void setCorners(double x1, double y1, double x2, double y2) {
        cornersSet = true;
        corners = new double[] { x1, y1, x2, y2 };
    }

    /**
     * Valid only for i below getChildCount(); before the first addChild the list is null.
     */
    public BaseEffect getChild(int i) {
        return children.get(i);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    @Override
    public long getTriggerMask() {
        long result = 0;
        // Children is null before the first addChild, so the loop is skipped until then.
        if (children != null)
        for (BaseEffect e : children) {
            result = result | e.getTriggerMask();
        }
        return nodeTrigger != null ? (result | nodeTrigger.getActionCode()) : result;
    }

    @Override
    public long getCategory() {
        return categoryMask;
    }

    private void updateCategoryMask() {
        long result = 0;
        for (BaseEffect e : children) {
            result = result | e.getCategory();
        }
        this.categoryMask = result;
    }

    @Override
    public IFilter build() {
        FilterGroup fileGroup = null;
        // With no children, build returns null rather than an empty group.
        if (this.getChildCount() > 0) {
            fileGroup = createFilter();
            for (BaseEffect c : children) {
                IFilter filter = c.build();
                // Each child filter is tagged with its own child's category, while the group gets
                // the combined one.
                filter.setCategory(c.getCategory());
                fileGroup.addFilter(filter);
            }

            fileGroup.setStartTime(startTime);
            fileGroup.setMaxTime(endTime);
            fileGroup.setCategory(getCategory());
        }
        return fileGroup;
    }

    protected FilterGroup createFilter() {
        FilterGroup fileGroup = null;
        if (nodeTrigger != null) {
            ConditionalFilterGroup group = new ConditionalFilterGroup(context);
            fileGroup = group;
            group.setTriggers(nodeTrigger);
        } else
            fileGroup = new FilterGroup(context);
        // The scissor is applied only after setCorners has run; the values go in the x1, y1, x2,
        // y2 order they were given.
        if (cornersSet && corners != null) {
            fileGroup.setScissor(corners[0], corners[1], corners[2], corners[3]);
        }

        return fileGroup;
    }
}
