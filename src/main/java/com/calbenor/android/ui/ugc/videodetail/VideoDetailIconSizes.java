/*
 * Returns user avatar sizes in pixels by looking up dimension resources through the application
 * context on each call, with getDimensionPixelSize rounding the dimension to whole pixels.
 */
package com.calbenor.android.ui.ugc.videodetail;

import com.calbenor.android.R;
import com.calbenor.base.app.AppContext;

/**
 * description： 各类型用户头像大小
 **/
public class VideoDetailIconSizes {

    public static int userIconSize() {
        return AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.video_detail_user_icon_size);
    }

    public static int userIconSizeSmall() {
        return AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.video_detail_user_icon_size_small);
    }

    public static int userIconSizeLarge() {
        return AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.video_detail_user_icon_size_large);
    }
}
