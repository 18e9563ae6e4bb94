/*
 * Supplies a StickerView with its backing view, size, centre and initial rotation, and receives
 * its selection, deselection and removal events. In attach, StickerView calls createView,
 * getWidth, getHeight, setSticker and then getRotation, and canDeselect gates every deselect.
 */
package com.ali.android.record.listener;

import android.content.Context;
import android.widget.ImageView;

import com.ali.android.record.bean.EffectPaster;
import com.ali.android.record.helper.BasePaster;
import com.ali.android.record.helper.StickerView;

public interface StickerDelegate {

    StickerView getSticker();

    void setSticker(StickerView stickerView);

    void setListener(BasePaster.PasterListener listener);

    ImageView createView(Context context);

    int getWidth();

    int getHeight();

    int getCenterX();

    int getCenterY();

    float getRotation();

    void onSelected();

    void onDeselected();

    int onRemoved();

    //是否可以取消选中
    boolean canDeselect();

    EffectPaster getPaster();
}
