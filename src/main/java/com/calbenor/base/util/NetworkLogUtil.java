/*
 * Debug helpers for network timing. One builds an overlay view to host a performance list; the
 * others print a NetworkLogEntity, or a plain map of timings, to the log under a tag chosen from
 * the kind of data. The overlay's ListView carries the id net_net_performance, so a caller can
 * look it up and attach an adapter.
 */
package com.calbenor.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calbenor.base.R;
import com.calbenor.base.model.log.NetworkLogEntity;
import com.calbenor.base.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class NetworkLogUtil {


    public static View createPerformanceView(Context context) {
        RelativeLayout layout;
        layout = new RelativeLayout(context);
        // 0xAB000000 is ARGB black with alpha 0xAB, so content behind the overlay stays partly
        // visible.
        layout.setBackgroundColor(0xAB000000);
        layout.setFocusable(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(layoutParams);
        // Created as wrap_content (-2), but both sizes are overwritten below to full width and 300
        // dp high.
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(-2, -2);
        ListView mListView = new ListView(context);
        mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mParams.height = ScreenUtils.dpToPx(300.0F);
        // Blocking descendant and item focus, together with the non-focusable layout, keeps the
        // overlay from taking focus from the screen underneath.
        mListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        mListView.setId(R.id.net_net_performance);
        mListView.setItemsCanFocus(false);
        mListView.setLayoutParams(mParams);
        layout.addView(mListView);
        return layout;
    }

    public static void logNetworkEntity(NetworkLogEntity entity, String tag) {
        // Every timing field goes through valueOrZero, so a missing or empty value prints "0"
        // instead of "null" or nothing.
        Logger.debug(tag, " dns consume:" + valueOrZero(entity.getDns()));
        Logger.debug(tag, " connect consume:" + valueOrZero(entity.getConnect()));
        Logger.debug(tag, " send header consume:" + valueOrZero(entity.getSendHeader()));
        Logger.debug(tag, " send body consume:" + valueOrZero(entity.getSendBody()));
        Logger.debug(tag, " response header consume:" + valueOrZero(entity.getReceiveHeader()));
        Logger.debug(tag, " response body consume:" + valueOrZero(entity.getReceiveBody()));
        Logger.debug(tag, " total time:" + valueOrZero(entity.getDuration()));
        Logger.debug(tag, " request id:" + entity.getRequestId());
        // The tag decides which URL field is printed: image logs use the picture URL, video logs
        // the video URL, and every other tag the request URL.
        if ("MGImageLog".equals(tag)) {
            Logger.debug(tag, entity.getPic_url());
        } else if ("MGVideoLog".equals(tag)) {
            Logger.debug(tag, entity.getVideoUrl());
        } else {
            Logger.debug(tag, entity.getRequest_url());
        }

        Logger.debug(tag, "====================================");
    }

    private static String valueOrZero(String s) {
        return TextUtils.isEmpty(s) ? "0" : s;
    }

    public static void logMap(Map<String, String> map, String type, String totalTime) {
        // Iterates a copy, so the caller's map is not walked directly while logging; since it is a
        // HashMap, entries print in no fixed order.
        Map<String, String> mapCopy = new HashMap<>();
        mapCopy.putAll(map);
        String tag;
        if ("launch".equals(type)) {
            tag = "MGLaunchLog";
        } else if ("upload".equals(type)) {
            tag = "MG_Upload";
        } else {
            tag = "MGLog";
        }
        for (Map.Entry<String, String> enty : mapCopy.entrySet()) {
            Logger.debug(tag, enty.getKey() + ":" + enty.getValue());
        }
        mapCopy.clear();
        Logger.debug(tag, "total time:" + totalTime);
        Logger.debug(tag, "====================================");
    }
}
