/*
 * Collects groups of MaterialItem arrays, one array per addFaceGroup call, plus a show type, and
 * builds a MultiFaceFilter from the whole list. Unlike the other setters here, addFaceGroup and
 * setShowType return void and cannot be chained.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.MultiFaceFilter;

import java.util.ArrayList;

/**
 *  多脸滤镜解析结果类型
 */

public class MultiFaceEffect extends BaseEffect {
    private ArrayList<MaterialItem[]> faceGroups;
    private String showType;

    public MultiFaceEffect(FalconContext context, String sticker) {
        super(context, sticker, "multi");
        // The list is created empty here, so addFaceGroup never meets a null list.
        this.faceGroups = new ArrayList<>();
    }

    public void addFaceGroup(MaterialItem[] item) {
        faceGroups.add(item);
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    @Override
    public long getTriggerMask() {
        return 1L;
    }

    @Override
    public long getCategory() {
        return 1L;
    }

    @Override
    public IFilter build() {
        return new MultiFaceFilter(context, faceGroups).setShowType(showType);
    }
}
