/*
 * Fills a reward row. When the data asks for a picture, the image is shown and loaded from its URL
 * with a default placeholder; otherwise it is set to GONE so it takes no layout space. The text
 * always gets the description.
 */
package com.calbenor.android.wallet.mission.analytics;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.model.mission.RewardData;
import com.calbenor.base.util.image.ImageBinder;

public class RewardViewBinder {

    public static void bindRewardView(TextView text, ImageView image, RewardData data) {
        if(data.isNeedPic()){
            image.setVisibility(View.VISIBLE);
            ImageBinder.bindUrlWithPlaceholder(image,data.getPic(), R.drawable.mission_reward_default);
        }else{
            image.setVisibility(View.GONE);
        }
        text.setText(String.valueOf(data.getDesc()));
    }
}
