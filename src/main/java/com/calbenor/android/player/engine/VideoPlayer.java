package com.calbenor.android.player.engine;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * 视频播放控制
 */
public interface VideoPlayer {
    /**
     * 准备监听器
     */
    interface PreparedListener {
        /**
         * 准备完成回调
         *
         * @param player 播放器
         */
        void onPrepared(VideoPlayer player);
    }

    /**
     * 播放完成监听器
     */
    interface CompletionListener {
        /**
         * 播放完成
         *
         * @param player 播放器
         */
        void onCompletion(VideoPlayer player);
    }

    /**
     * 缓冲监听器
     */
    interface BufferingListener {
        /**
         * 缓冲更新进度
         *
         * @param player  播放器
         * @param percent 缓冲进度
         */
        void onBufferingUpdate(VideoPlayer player, int percent);
    }

    /**
     * 出错监听器
     */
    interface ErrorListener {
        /**
         * 出错回调
         *
         * @param player 播放器
         * @param code   错误码
         * @param extra  附加信息
         * @param error  详细错误异常对象，(如果没有，则为 null)
         * @return 返回 true，表示已经处理错误，返回 false，表示未处理错误
         */
        boolean onError(VideoPlayer player, int code, int extra, Exception error);
    }

    /**
     * 播放相关信息
     */
    interface InfoListener {
        /**
         * 播放信息回调
         *
         * @param player 播放器
         * @param what   相关类型标识
         * @param extra  附加信息
         * @return 返回 true，表示处理了消息，返回 false，表示为处理消息
         */
        boolean onInfo(VideoPlayer player, int what, int extra);
    }

    /**
     * 画面大小改变回调
     */
    interface VideoSizeListener {
        /**
         * 当画面大小改变的时候回调
         *
         * @param player 播放器
         * @param width  宽度
         * @param height 高度
         */
        void onVideoSizeChanged(VideoPlayer player, int width, int height);
    }

    /**
     * seek 完成监听
     */
    interface SeekCompleteListener {
        /**
         * 当前 seek 完成后会回调
         *
         * @param player 播放器
         */
        void onSeekComplete(VideoPlayer player);
    }

    /**
     * 播放状态回调
     */
    interface StatisticListener {
        /**
         * 播放状态回调
         *
         * @param statistics 统计信息
         * @return 是否处理改信息，true 标识已经处理
         */
        boolean onStatistics(Map<String, String> statistics);
    }

    /**
     * 重置，会回到未初始化的状态
     */
    void reset();

    /**
     * 跳转到指定时间
     *
     * @param progress 指定播放位置
     */
    void seekTo(int progress);

    /**
     * 设置 Surface
     *
     * @param surface Surface
     */
    void setSurface(Surface surface);

    /**
     * 设置显示面板
     *
     * @param holder 显示控制
     */
    void setDisplay(SurfaceHolder holder);

    /**
     * 设置播放状态监听器
     */
    void setStatisticListener(StatisticListener listener);

    /**
     * 设置播放资源
     */
    void setDataSource(String uri) throws IllegalStateException, IllegalArgumentException, SecurityException, IOException;

    /**
     * 保持屏幕常亮
     *
     * @param on true 表示保持屏幕常亮
     */
    void setKeepScreenOn(boolean on);

    /**
     * 获得当前播放时间
     *
     * @return 当前播放时间
     */
    int getCurrentPosition();

    /**
     * 播放器是否正在播放
     *
     * @return true 表示正在播放
     */
    boolean isPlaying();

    /**
     * 开始播放
     */
    void start();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 释放播放器
     */
    void release();

    /**
     * 无阻塞式地打开资源
     */
    void prepareAsync();

    /**
     * 获得视频宽度
     *
     * @return 视频宽度
     */
    int getVideoWidth();

    /**
     * 获取视频高度
     *
     * @return 视频高度
     */
    int getVideoHeight();

    /**
     * 音轨选择
     *
     * @param stream 音轨索引
     */
    void setAudioStream(int stream);

    /**
     * 设置准备监听器
     *
     * @param listener 监听器
     */
    void setPreparedListener(PreparedListener listener);

    /**
     * 设置播放完成监听器
     *
     * @param listener 监听器
     */
    void setCompletionListener(CompletionListener listener);

    /**
     * 缓冲变化监听器
     *
     * @param listener 监听器
     */
    void setBufferingListener(BufferingListener listener);

    /**
     * 播放错误监听器
     *
     * @param listener 监听器
     */
    void setErrorListener(ErrorListener listener);

    /**
     * 播放信息监听器
     *
     * @param listener 监听器
     */
    void setInfoListener(InfoListener listener);

    /**
     * 画面大小改变回调监听
     *
     * @param listener 监听器
     */
    void setVideoSizeListener(VideoSizeListener listener);

    /**
     * seek 完成回调监听
     *
     * @param listener 监听器
     */
    void setSeekCompleteListener(SeekCompleteListener listener);

    /**
     * 设置循环
     *
     * @param loop 自动循环
     */
    void setLooping(boolean loop);

    /**
     * 获得开始缓冲的标识
     *
     * @return 标识码
     */
    int getBufferingStartCode();

    /**
     * 缓冲结束标识
     *
     * @return 标识码
     */
    int getBufferingEndCode();

    /**
     * 释放 Surface
     */
    void releaseSurface();

    /**
     * 获取当前视频帧
     *
     * @return 视频帧 bitmap
     */
    Bitmap getCurrentFrame();
}
