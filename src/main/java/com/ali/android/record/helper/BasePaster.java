/*
 * Base for on-screen pasters that each wrap a model of type T. It keeps the sticker view
 * controller set through the delegate interface and the listener told when the model changes. The
 * added flag is left for subclasses to use.
 */
package com.ali.android.record.helper;

import com.ali.android.record.bean.EffectPaster;
import com.ali.android.record.listener.StickerDelegate;

public abstract class BasePaster<T> implements StickerDelegate {

    protected T paster;
    protected PasterListener listener;
    protected StickerView controller;

    protected boolean added;

    BasePaster(T paster) {
        this.paster = paster;
    }

    @Override
    public void setSticker(StickerView controller) {
        this.controller = controller;
    }

    @Override
    public StickerView getSticker() {
        return controller;
    }

    public String getImagePath() {
        return null;
    }

    public interface PasterListener {

        void onPasterChanged(EffectPaster paster);

    }

}
