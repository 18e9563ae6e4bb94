/*
 * An API response model that fastjson fills by mapping the JSON "data" object onto a TopicSetInfo,
 * which is exposed through the getter and shown in toString.
 */
package com.calbenor.android.ui.ugc.topicset.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.base.net.model.BaseApiModel;

public class TopicSetDetailResponse extends BaseApiModel {
    /**
     * The field name differs from the JSON key, so this annotation maps the key to the field.
     */
    @JSONField(name = "data")
    private TopicSetInfo topicSetInfo;

    public void setTopicSetInfo(TopicSetInfo topicSetInfo) {
        this.topicSetInfo = topicSetInfo;
    }

    @Override
    public String toString() {
        return "TopicSetDetailResponse(topicSetInfo=" + getTopicSetInfo() + ")";
    }

    public TopicSetInfo getTopicSetInfo() {
        return topicSetInfo;
    }
}
