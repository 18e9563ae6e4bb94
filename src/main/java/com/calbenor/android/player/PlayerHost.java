package com.calbenor.android.player;

import android.content.Context;

import com.calbenor.android.player.core.MediaPlayerCore;

/**
 * 播放器对外接口实现方。
 */
public interface PlayerHost {
    /**
     * 创建一个播放器
     *
     * @param context 上下文
     * @return 播放器实现
     */
    MediaPlayerCore createCore(Context context);

    /**
     * 创建一个特定的播放器
     *
     * @param context    上下文
     * @param playerType 播放器类型
     * @return 播放器实现
     */
    MediaPlayerCore createCoreForType(Context context, int playerType);

    /**
     * 获得视频播放核心
     *
     * @return 播放器实现
     */
    MediaPlayerCore getCore();

    /**
     * 打开视频资源
     *
     * @param context 上下文
     * @param url     视频资源地址
     */
    void openSource(Context context, String url);

    /**
     * 保持屏幕常亮
     *
     * @param on 是否保持
     */
    void setKeepScreenOn(boolean on);

    /**
     * 播放器内核类型
     *
     * @return 内核类型
     */
    int getCoreType();
}
