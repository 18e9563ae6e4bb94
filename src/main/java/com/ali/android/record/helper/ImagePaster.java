/*
 * Adapts an EffectPaster model to the sticker delegate interface. The geometry getters read
 * straight from the model, and createView builds the ImageView that shows it. On each deselection
 * the controller's current size, centre and rotation are copied back into the model. Only the
 * first deselection also reports the model to the listener and sets added, so later ones just
 * update the model in place.
 */
package com.ali.android.record.helper;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.bean.EffectPaster;
import com.calbenor.base.util.FrameAnimator;
import com.calbenor.base.util.image.ImageBinder;

import java.io.File;
import java.util.Locale;

public class ImagePaster extends BasePaster<EffectPaster> {

    ImagePaster(EffectPaster paster) {
        super(paster);
    }

    @Override
    public int getCenterY() {
        return paster.y;
    }

    @Override
    public int getCenterX() {
        return paster.x;
    }

    @Override
    public int getWidth() {
        return paster.width;
    }

    @Override
    public int getHeight() {
        return paster.height;
    }

    @Override
    public float getRotation() {
        return paster.rotation;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public int onRemoved() {
        return 0;
    }

    @Override
    public void onDeselected() {
        if(controller != null) {
            applyEdits();
        }
        if(added) {
            Log.e("DraftVido", "already add");
            return;
        }
        Log.e("DraftVido", "editCompleted addEffectPaster");
        // setListener must run before the first deselection, since the listener is called here
        // with no null check.
        listener.onPasterChanged(paster);
        added = true;
    }

    /**
     * A zero from the controller counts as no value, so width, height and centre keep their old
     * values; for example, a centre X of 0 leaves paster.x unchanged. Rotation is always copied,
     * zero included.
     */
    private void applyEdits() {
        int width = controller.getScaledWidth();
        if(width != 0) {
            paster.width = width;
        }
        int height = controller.getScaledHeight();
        if(height != 0) {
            paster.height = height;
        }
        int cx = controller.getCenterX();
        if(cx != 0) {
            paster.x = cx;
        }
        int cy = controller.getCenterY();
        if(cy != 0) {
            paster.y = cy;
        }
        paster.rotation = controller.getRotation();
    }

    @Override
    public boolean canDeselect() {
        // Deselection is allowed only while the path from getPath exists on disk.
        return new File(paster.getPath()).exists();
    }

    @Override
    public ImageView createView(Context context) {
        ImageView preview = new ImageView(context);
        preview.setId(R.id.ugc_paster_img_id);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        //显示图片
        if(paster.sticker_type == 0){

            // Type 0 shows one still image and is tagged not live. Type 1 starts a frame animation
            // over the paster's path and keeps it in a view tag so it can be reached later. Any
            // other type returns an empty view.
            ImageBinder.bindUrl(preview, getImagePath());
            preview.setTag(R.id.ugc_paster_img_is_live, false);

        }else if(paster.sticker_type == 1){

            final FrameAnimator animation = new FrameAnimator(
                preview,  paster.getPath(), paster.count, paster.frameDur, true);
            animation.start();
            preview.setTag(R.id.ugc_paster_img_is_live, true);
            preview.setTag(R.id.ugc_paster_img_live_animation, animation);

        }
        return preview;
    }

    @Override
    public String getImagePath() {
        // For example, path "/a/b" and name "x" give "/a/b/x.png".
        return String.format(Locale.ENGLISH, "%s/%s.png", paster.getPath(), paster.name);
    }

    @Override
    public void setListener(PasterListener listener) {
        this.listener = listener;
    }

    @Override
    public EffectPaster getPaster() {
        return paster;
    }

}
