/*
 * Response model built on BaseApiModel with Lombok getters and setters. data holds the notices of
 * page pageNo and stays null when nothing fills it.
 */
package com.calbenor.android.entity.msg;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One page of notices, with its page number and the last time the user read them.
 */
@Keep
@Getter
@Setter
public class NoticeDataListApiModel extends BaseApiModel {
    private static final long serialVersionUID = 1L;

    private int pageNo;
    private long lastReadTime;
    private List<Notice> data;
}
