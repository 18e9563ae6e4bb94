/*
 * Holds the rows shown by NoticeAdapter and tells the adapter of each change. setNotices replaces
 * the list and addNotices appends to it. Both first drop notices whose type is not in
 * Notice.supportTypes and then rebuild the two separator rows: type -2 above the first notice
 * newer than the stored read time, and type -1 above the first one at or before it.
 */
package com.calbenor.android.ui.notice;

import com.calbenor.android.entity.msg.Notice;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NoticeDataManager {
    private NoticeAdapter adapter;
    private List<Integer> supportedTypes;
    private List<Notice> notices = new ArrayList<>();

    /**
     * Runs from NoticeAdapter's field initializer while the adapter is still being constructed; it
     * only stores the reference and wraps Notice.supportTypes as a list view.
     */
    NoticeDataManager(NoticeAdapter adapter) {
        this.adapter = adapter;
        this.supportedTypes = Arrays.asList(Notice.supportTypes);
    }

    public void setNotices(List<Notice> notices) {
        // An empty incoming list leaves the current rows and the screen untouched rather than
        // clearing them.
        if (!CollectionUtils.isEmpty(notices)) {
            List<Notice> filteredNotices = filterByType(notices);
            this.notices.clear();
            this.notices.addAll(filteredNotices);
            // The full refresh comes first; insertSeparators then issues its own per-item
            // notifications against the new contents.
            adapter.notifyDataSetChanged();
            insertSeparators();
        }
    }

    /**
     * Removes unsupported notices from the passed list itself through its iterator and returns
     * that same list, so the caller's list is changed and must support removal.
     */
    private List<Notice> filterByType(List<Notice> notices) {
        if (!CollectionUtils.isEmpty(notices)) {
            Iterator<Notice> iterator = notices.iterator();
            while (iterator.hasNext()) {
                int type = iterator.next().getNoticeType();
                if (!isSupportedType(type)) {
                    iterator.remove();
                }
            }
        }
        return notices;
    }

    public void addNotices(List<Notice> notices) {
        if (!CollectionUtils.isEmpty(notices)) {
            List<Notice> filteredNotices = filterByType(notices);
            // Only the first incoming notice's id is compared; if any held notice has that id, the
            // whole batch is dropped and none of it is appended.
            if (!containsNotice(filteredNotices)) {
                this.notices.addAll(filteredNotices);
                // The inserted range starts at the old size, e.g. 10 rows held plus 5 added gives
                // an insert at 10 for 5 items.
                adapter.notifyItemRangeInserted(this.notices.size() - filteredNotices.size(), filteredNotices.size());
                insertSeparators();
            }
        }
    }

    private boolean containsNotice(List<Notice> inNotices) {
        boolean contains = false;
        if (!CollectionUtils.isEmpty(inNotices)) {
            Notice theFirstInNotices = inNotices.get(0);
            for (Notice notice : notices) {
                if (theFirstInNotices.getId() == notice.getId()) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    private boolean isSupportedType(int type) {
        return supportedTypes.contains(type);
    }

    // Separator types: -2 heads the newer notices, -1 heads the older ones.
    private void insertSeparators() {
        List<Integer> separatorIndexes = new ArrayList<>();
        for (int i = 0; i < notices.size(); i++) {
            Notice notice = notices.get(i);
            if (notice.getNoticeType() == -2
                    || notice.getNoticeType() == -1) {
                separatorIndexes.add(i);
            }
        }
        int offset = 0;
        // Each removal shifts later rows up by one, so the index is reduced by the removals done
        // so far; separators found at 0 and 3 are removed at 0 and then at 2.
        for (Integer i : separatorIndexes) {
            notices.remove(i - offset);
            adapter.notifyItemRemoved(i - offset);
            offset++;
        }

        int recentNoticeInsertPosition = -1;
        int earlierNoticeInsertPosition = -1;
        for (int i = 0; i < notices.size(); i++) {
            Notice notice = notices.get(i);
            // A ctime that is not a decimal long makes Long.parseLong throw NumberFormatException,
            // aborting the rebuild.
            Long ctime = Long.parseLong(notice.getCtime());
            if (ctime > AppSettings.getNoticeReadTime() && recentNoticeInsertPosition == -1) {
                recentNoticeInsertPosition = i;
            }
            if (ctime <= AppSettings.getNoticeReadTime() && earlierNoticeInsertPosition == -1) {
                earlierNoticeInsertPosition = i;
            }
            // Stops as soon as both first positions are known; the order of the list is not
            // otherwise checked.
            if (recentNoticeInsertPosition != -1 && earlierNoticeInsertPosition != -1) {
                break;
            }
        }

        Notice newNoticeSeparator = new Notice();
        newNoticeSeparator.setNoticeType(-2);

        Notice earlierNoticeSeparator = new Notice();
        earlierNoticeSeparator.setNoticeType(-1);

        if (recentNoticeInsertPosition != -1) {
            notices.add(recentNoticeInsertPosition, newNoticeSeparator);
            adapter.notifyItemInserted(recentNoticeInsertPosition);
        }

        if (recentNoticeInsertPosition != -1 && earlierNoticeInsertPosition != -1) {
            // Inserting the -2 row first shifts each later row by one; with ctimes 300, 200, 100
            // and a read time of 150, recent is 0 and earlier is 2, so -2 goes in at 0 and -1 at
            // 3.
            earlierNoticeInsertPosition++;
        }
        // A separator is added only when its group exists: all-new notices get just -2, all-old
        // ones just -1.
        if (earlierNoticeInsertPosition != -1) {
            notices.add(earlierNoticeInsertPosition, earlierNoticeSeparator);
            adapter.notifyItemInserted(earlierNoticeInsertPosition);
        }
    }

    public List<Notice> getNotices() {
        return notices;
    }
}
