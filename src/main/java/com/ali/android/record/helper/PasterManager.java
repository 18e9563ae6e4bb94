/*
 * Keeps the stickers placed on the preview and converts their geometry between screen pixels and a
 * fixed 640-unit reference space. Pasters are built either from a downloaded PasterInfo, whose
 * JSON config is read through the loader, or from a saved PasterDescriptor. getDescriptors turns
 * the models in pasterList back into descriptors. setScreenSize must be called before any
 * conversion, since the screen fields start at zero.
 */
package com.ali.android.record.helper;

import com.ali.android.record.bean.DynamicImage;
import com.ali.android.record.bean.EffectPaster;
import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.bean.PasterInfo;
import com.ali.android.record.listener.StickerDelegate;

import java.util.ArrayList;
import java.util.List;

public class PasterManager {

    /**
     * The shorter screen side. Sizes scale by baseSize/640 when read in and by 640/baseSize when
     * exported.
     */
    private int baseSize;
    private int screenWidth;
    private int screenHeight;
    private static int DEFAULT_SIZE = 640;
    private PasterConfigLoader loader;
    /**
     * delegates holds the on-screen pasters, and pasterList holds the models that getDescriptors
     * exports. addFromInfo fills only delegates, so its model is exported only after addPaster.
     */
    private List<StickerDelegate> delegates = new ArrayList<>();
    private List<EffectPaster> pasterList = new ArrayList<>();

    public PasterManager(PasterConfigLoader loader) {
        this.loader = loader;
    }

    public List<StickerDelegate> getPasters() {
        return delegates;
    }

    public void addPaster(EffectPaster paster) {
        // A model already in the list is not added a second time.
        if(pasterList.contains(paster)) {
            return;
        }
        pasterList.add(paster);
    }

    public void removePaster(StickerDelegate delegate) {
        delegates.remove(delegate);
        // The model also leaves pasterList, so getDescriptors stops exporting it.
        pasterList.remove(delegate.getPaster());
    }

    public StickerDelegate addFromInfo(PasterInfo info, int pos) {
        // Start and end of 0 leave the times from the image config unchanged.
        return createFromInfo(info, 0, 0, pos);
    }

    private StickerDelegate createFromInfo(PasterInfo info, long start, long end, int pos) {
        final DynamicImage image =
                loader.load(info.localPath, DynamicImage.class);
        if(image == null) {
            return null;
        }
        PasterDescriptor descriptor = new PasterDescriptor();
        image.applyTo(descriptor);

        descriptor.timeStamp = System.currentTimeMillis();
        descriptor.pos = pos;
        descriptor.id = String.valueOf(info.pasterBean.id);
        descriptor.type = info.pasterBean.sticker_type;
        if(start != 0) {
            descriptor.start = start;
        }
        if(end != 0) {
            // end is taken as relative to start: start 1000 with end 500 gives descriptor.end
            // 1500.
            descriptor.end = descriptor.start + end;
        }
        EffectPaster paster = new EffectPaster(info.localPath);
        paster.id = String.valueOf(info.pasterBean.id);
        applyDescriptorDefault(paster, descriptor);

        final ImagePaster imagePaster = new ImagePaster(paster);
        delegates.add(imagePaster);
        return imagePaster;
    }

    public StickerDelegate addFromDescriptor(PasterDescriptor descriptor) {
        EffectPaster paster = new EffectPaster(descriptor.path);
        // With transition true, p and q stay 0, so x is descriptor.x/640 of the screen width: x
        // 320 on a 1080-wide screen gives 540.
        applyDescriptor(paster, descriptor, true);
        final ImagePaster imagePaster = new ImagePaster(paster);
        delegates.add(imagePaster);
        pasterList.add(paster);
        return imagePaster;
    }

    private void fillDescriptor(EffectPaster paster, PasterDescriptor descriptor) {
        // Inverse of the scale in applyDescriptor. On a 1080×1920 screen, baseSize is 1080, so a
        // width of 540 px becomes 320. x is divided by the full screen width, so 540 of 1080 gives
        // 320.
        float scale = DEFAULT_SIZE / ((float) baseSize);

        descriptor.width = paster.width * scale;
        descriptor.height = paster.height * scale;
        descriptor.x = ((float) paster.x) / screenWidth * DEFAULT_SIZE;
        descriptor.y = (((float) paster.y) / screenHeight * DEFAULT_SIZE);

        descriptor.start = paster.start;
        descriptor.end = paster.end;
        descriptor.duration = paster.duration;

        descriptor.rotation = paster.rotation;

        descriptor.timeStamp = paster.timeStamp;
        descriptor.type = paster.sticker_type;
        descriptor.count = paster.count;
        descriptor.frameDur = paster.frameDur;
        descriptor.pos = paster.pos;
        descriptor.kernelFrame = paster.kernelFrame;
        descriptor.frameArry = paster.frameArry;
        descriptor.timeArry = paster.timeArry;
        descriptor.name = paster.name;
        descriptor.path = paster.getPath();
        descriptor.id = paster.id;
    }

    private void applyDescriptorDefault(EffectPaster paster, PasterDescriptor descriptor) {
        applyDescriptor(paster, descriptor, false);
    }

    /**
     * Without transition, a 320×320 descriptor at (320,320) on a 1080×1920 screen works out as
     * follows. The scale is 1.6875 and the size 540×540. p goes 540 then 0, and q goes 540 then
     * 960-540=420, giving x 540 and y 960-420=540. screenWidth/2, screenHeight/2, DEFAULT_SIZE/2
     * and the size ratio use integer division.
     */
    private void applyDescriptor(EffectPaster paster, PasterDescriptor descriptor, boolean transition) {
        final float width = descriptor.width;
        final float height = descriptor.height;

        float scale = baseSize / ((float) DEFAULT_SIZE);

        paster.width = (int) (width * scale);
        paster.height = (int) (height * scale);

        float p = 0;
        float q = 0;

        if (!transition) {
            p = descriptor.x;
            q = descriptor.y;

            p = p * scale;
            q = q * scale;

            // Shift the position along the longer screen side to compensate for the non-square screen
            if (screenWidth > screenHeight) {
                // When the descriptor is a full 640 wide, the guard stops a division by zero and
                // no shift is applied.
                if (DEFAULT_SIZE - width != 0) {
                    p += ((float) (paster.width * screenWidth / screenHeight) - paster.width) / 2 * (descriptor.x - DEFAULT_SIZE / 2) / ((DEFAULT_SIZE - width) / 2);
                }

            } else if (screenHeight > screenWidth) {
                if (DEFAULT_SIZE - height != 0) {
                    q += ((float) (paster.height * screenHeight / screenWidth) - paster.height) / 2 * (descriptor.y - DEFAULT_SIZE / 2) / ((DEFAULT_SIZE - height) / 2);
                }
            }

            p = screenWidth / 2 - p;
            q = screenHeight / 2 - q;
        }

        paster.x = (int) (descriptor.x / DEFAULT_SIZE * screenWidth - p);
        paster.y = (int) (descriptor.y / DEFAULT_SIZE * screenHeight - q);

        paster.start = descriptor.start;
        paster.end = descriptor.end;
        paster.duration = descriptor.duration;
        paster.name = descriptor.name;
        paster.rotation = descriptor.rotation;
        paster.kernelFrame = descriptor.kernelFrame;
        paster.frameArry = descriptor.frameArry;
        paster.timeArry = descriptor.timeArry;
        paster.timeStamp = descriptor.timeStamp;
        paster.sticker_type = descriptor.type;
        paster.frameDur = descriptor.frameDur;
        paster.pos = descriptor.pos;
        paster.id = descriptor.id;
        paster.count = descriptor.count;
    }

    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;

        // For example, 1080×1920 gives a baseSize of 1080.
        this.baseSize = Math.min(screenWidth, screenHeight);
    }

    public List<PasterDescriptor> getDescriptors() {
        List<PasterDescriptor> descriptors = new ArrayList<>();
        // Descriptors are rebuilt from the current models on each call, so edits copied back by
        // ImagePaster show up in the next call.
        for (int i = 0; i < pasterList.size(); i++) {
            PasterDescriptor descriptor = new PasterDescriptor();
            fillDescriptor(pasterList.get(i), descriptor);
            descriptors.add(descriptor);
        }

        return descriptors;
    }

}
