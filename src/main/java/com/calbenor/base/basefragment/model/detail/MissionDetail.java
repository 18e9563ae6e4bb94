/*
 * Serializable mission record whose Lombok annotations do the work: @Data generates accessors,
 * equals, hashCode and toString over the ten instance fields, and @Builder adds builder() for
 * creating instances.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.FieldDefaults;

/**
 * @Description 任务详情
 */
@Data
@Builder
@FieldDefaults(level= AccessLevel.PRIVATE)
public class MissionDetail implements Serializable {

    private static final long serialVersionUID = -5172707939890071770L;

    private String name;

    private int taskId;

    private String title;

    private String desc;

    private int coin;

    private int currentStep;

    private int requiredStep;

    private String targetUrl;

    private String pic;

    private int status;
}
