/*
 * Starts PasterEditActivity with the video, origin and log taken from an EditParam. On success it
 * unpacks the edited paster list, a changed flag, a paster image path and its size into one
 * PasterCallback call. Nothing is reported through onResult.
 */
package com.ali.android.record.nier.component;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.ui.activity.PasterEditActivity;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.base.lifecycle.ActivityResult;

import java.util.ArrayList;
import java.util.List;

public class PasterPicker {

    /**
     * param must be non-null, since its getters are read before the activity starts.
     */
    public static void launch(FragmentActivity activity, RecordNav.EditParam param, PasterCallback callback){
        Intent intent = new Intent(activity, PasterEditActivity.class);
        intent.putExtra("key_video", param.getVideo());
        intent.putExtra("key_from", param.getFrom());
        intent.putExtra("key_log", param.getLog());
        ActivityResult.start(activity, intent, new ActivityResult.ResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                ArrayList<PasterDescriptor> pasterList = data.getParcelableArrayListExtra("key_paster");
                if (callback != null) {
                    // Missing extras fall back to false for the changed flag and 0 for width and
                    // height, while the list and path come back null when absent.
                    callback.onPasterChanged(pasterList,data.getBooleanExtra("key_paster_changed",false)
                    ,data.getStringExtra("key_paster_path")
                    ,data.getIntExtra("key_paster_width",0)
                    ,data.getIntExtra("key_paster_height",0));
                }
            }

            @Override
            public void onResult(int resultCode, Intent data) {

            }
        });
    }

    public interface PasterCallback{
        void onPasterChanged(List<PasterDescriptor> pasters, boolean pasterChanged
                , String pasterPath, int pasterWidth, int pasterHeight);
    }
}
