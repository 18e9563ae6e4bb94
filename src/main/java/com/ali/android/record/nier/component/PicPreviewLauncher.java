/*
 * Opens PicPreviewActivity at the given index of the selected media. On success it replaces the
 * contents of the caller's own selected list with the list the preview returns, then passes that
 * same list to PicCallback.
 */
package com.ali.android.record.nier.component;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.ui.activity.PicPreviewActivity;
import com.calbenor.base.lifecycle.ActivityResult;

import java.util.ArrayList;

public class PicPreviewLauncher {
    public static void launch(FragmentActivity activity, int current, ArrayList<LocalMedia> selected, PicCallback callback) {
        Intent intent = new Intent(activity, PicPreviewActivity.class);
        intent.putParcelableArrayListExtra("key_local_pic_selected_list", selected);
        intent.putExtra("key_local_pic_current", current);
        ActivityResult.start(activity, intent, new ActivityResult.ResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                ArrayList<LocalMedia> list = data.getParcelableArrayListExtra("key_local_pic_selected_list");
                // Clearing and refilling the same ArrayList means every holder of selected sees
                // the new selection, even without a callback.
                selected.clear();
                selected.addAll(list);
                if (callback != null) {
                    callback.onPicsChanged(selected);
                }
            }

            @Override
            public void onResult(int resultCode, Intent data) {
            }
        });

    }


    public interface PicCallback {
        void onPicsChanged(ArrayList<LocalMedia> selected);
    }

}
