/*
 * Carries a list of LikeUser entries from an API response, on top of whatever fields BaseApiModel
 * already holds.
 */
package com.calbenor.android.entity.like;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

import java.util.List;

@Keep
public class LikeListResponse extends BaseApiModel {

    private List<LikeUser> entities;

    public void setEntities(List<LikeUser> entities) {
        this.entities = entities;
    }

    public List<LikeUser> getEntities() {
        return entities;
    }

}
