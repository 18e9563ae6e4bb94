/*
 * Runs music database work on one background thread. fetchMusicList reads a page of saved music,
 * and recordMusicUsage keeps a most-recently-used list capped at ten entries. Each task opens its
 * own MusicDatabase and closes it when done. The single-thread executor runs the tasks one at a
 * time in the order they were submitted.
 */
package com.ali.android.record.helper;

import com.ali.android.record.data.db.MusicDatabase;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音乐数据管理
 */
public class MusicRepository {

    public interface MusicListCallback {
        /**
         * 查询结果回调
         *
         * @param success   是否查询成功 true——查询成功
         * @param musicList 查询出来的音乐列表
         */
        void onResult(boolean success, List<MusicInfo> musicList);
    }

    /**
     * Shared by both methods; because it has a single thread, a usage write and a later fetch
     * never overlap.
     */
    private static ExecutorService executor;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 获取音乐列表数据
     *
     * @param page     页码
     * @param limit    获取长度
     * @param callback 回调
     */
    public static void fetchMusicList(final int page, final int limit, final MusicListCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                MusicDatabase musicDatabase = new MusicDatabase(AppContext.getAppContext());
                List<MusicInfo> musicInfoList = musicDatabase.queryMusicList(page, limit);
                if (callback != null) {
                    // Success means the query returned a non-null list. The callback runs on the
                    // executor thread, not the main thread, and before the database is closed.
                    callback.onResult(musicInfoList == null ? false : true, musicInfoList);
                }
                musicDatabase.close();
            }
        });
    }

    /**
     * 记录选中音乐的使用记录
     * 选用的本地数据库，最多存放10首，相同的音乐只存一条，
     * 已有的音乐更新时间，新的音乐在已满时先删除排在最后的数据再存
     */
    public static void recordMusicUsage(MusicInfo musicInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                MusicDatabase musicDatabase = new MusicDatabase(AppContext.getAppContext());
                // The lookup by music id decides between inserting a new row and refreshing the
                // time of an existing one, so the same music is stored only once.
                List<MusicInfo> tempData = musicDatabase.queryByMusicId(musicInfo.musicBean.id);
                if (CollectionUtils.isEmpty(tempData)) {
                    //没有时，判断是否要删除数据
                    List<MusicInfo> listData = musicDatabase.queryAll();
                    // When ten or more rows exist, every row from index 9 on is deleted before the
                    // insert. For example, with 12 rows, indices 9, 10 and 11 are removed, 9 rows
                    // remain, and the insert brings the count back to 10.
                    if (!CollectionUtils.isEmpty(listData) && CollectionUtils.size(listData) >= 10) {
                        //找到需要被删除的id
                        List<String> needRemoveIds = new ArrayList<>();
                        for (int i = 0; i < listData.size(); i++) {
                            if (i >= 9) {
                                needRemoveIds.add(listData.get(i).musicBean.id);//把排在最后的都删掉
                            }
                        }
                        musicDatabase.deleteByIds(needRemoveIds);
                    }
                    //写入最新的数据
                    musicDatabase.insert(musicInfo, System.currentTimeMillis() + "");
                } else {
                    //有这个数据,更新时间
                    musicDatabase.updateTime(musicInfo, System.currentTimeMillis() + "");
                }
                musicDatabase.close();
            }
        });
    }

}
