/*
 * Supplies fixtures shared by the area's Robolectric tests: a post as JSON, parsed with fastjson
 * into an Entity, and a depth-first search of a view tree for a TextView whose text contains a
 * given string. Tests either wrap the post in an MGMediaInfo through post() or edit the raw string
 * before parsing it themselves, and pass any root view to findText.
 */
package com.calbenor.android.ui.ugc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.model.play.MGMediaInfo;

/**
 * Shared bits of the area's tests: a post as the gateway sends it, and a text lookup in a view tree.
 */
public final class UgcTests {
    /** A picture post (videoType 1) by user 7, as one entity of a feed or detail answer. */
    public static final String POST = "{baseDetail:{id:'v1',title:'sunset walk',videoType:1,commentCount:1,likeCount:3,"
            + "imageCover:{url:'http://files/c1.jpg',width:100,height:100}},"
            + "userDetail:{uid:7,mageId:70,username:'ann'},"
            + "pictureDetail:{albumList:[{imageUrl:'http://files/p1.jpg',width:100,height:100}]}}";

    /**
     * Parses the constant on every call, so each caller gets a new Entity and MGMediaInfo.
     */
    public static MGMediaInfo post() {
        return new MGMediaInfo(JSON.parseObject(POST, Entity.class));
    }

    /**
     * Checks the view itself before its children and returns the first match in pre-order, so when
     * two TextViews match, the one earlier in the tree wins. It returns null when nothing matches.
     * It tests containment, not equality, so searching for "sun" finds "sunset walk".
     */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
