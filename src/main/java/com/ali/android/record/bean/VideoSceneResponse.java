/*
 * API model whose JSON "data" object deserializes into topicSetInfo through fastjson's field-name
 * mapping. Lombok adds getters, setters and toString.
 */
package com.ali.android.record.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.calbenor.base.net.model.BaseApiModel;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class VideoSceneResponse extends BaseApiModel {
    private static final long serialVersionUID = -8556438921498154606L;
    @JSONField(name = "data")
    private VideoSceneInfo topicSetInfo;
}
