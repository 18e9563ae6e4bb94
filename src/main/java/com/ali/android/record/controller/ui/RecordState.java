package com.ali.android.record.controller.ui;

/**
 * Observers register for subsets of these values, so a new value must be added to the matching key
 * list.
 */
public enum RecordState {
    RECORD_STATE, // (1), here --> actual recording
    RECORD_STOP, //actual pause recording
    REACH_ZERO, //all record over
    RECORD_STATE_DELAY, //record delay
    SHOW_ALL_VIEWS_ABOVE,// (2), show all views above,
    SHOW_ALL_VIEWS_BELOW,  // (3), show all views below
    HIDE_ALL_VIEWS, // hide all views

    //tab state
    TAB_SHOW,
    TAB_HIDE,

    SPEED_BOARD_SHOW,
    SPEED_BOARD_HIDE,

    // 添加美妆/美颜后清空美颜/美妆
    ADD_MAGIC, // 添加美颜
    ADD_MAKEUP, // 添加美妆
}
