/*
 * Slims faces on top of FaceDistortionFilter. On the first frame it runs, it loads distortion
 * parameters from the bundled small_face JSON and hands them to the parent. After that it
 * delegates drawing to the parent, with the intensity taken from beautyParam.slimFace. It skips a
 * frame when slimming is off, the amount is 0, or the context state's face-distortion flag is set.
 */
package com.uc.falcon.graphics.filter;

import com.uc.falcon.Falcon;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.parser.EffectParser;
import com.uc.falcon.parser.effect.BeautyParam;
import com.uc.falcon.parser.effect.DistortionParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautySlimFaceFilter extends FaceDistortionFilter {
    private BeautyParam beautyParam;
    private ArrayList<DistortionParam> smallFace;

    public BeautySlimFaceFilter(FalconContext context) {
        super(context);
    }

    @Override
    public void glProcess(FBO fbo, int viewWidth, int viewHeight, int texture) {
        beautyParam = context.getState().getBeautyParam();
        if(!beautyParam.enableSlimFace || beautyParam.slimFace == 0f)
            return;
        // When the state's face-distortion flag is set, this filter draws nothing for the frame.
        if (context.getState().getFaceDistortion())
            return;
        // Parsed only once. If the JSON fails to parse, null is passed to the parent, smallFace
        // stays null, and the load is retried on the next frame.
        if(smallFace == null) {
            smallFace = getSmallFaceParam();
            updateFaceDistortionParam(smallFace);
        }

        super.glProcess(fbo, viewWidth, viewHeight, texture);
    }

    public static final String SMALL_FACE_PARAM = "assets://FaceDistortionParam/small_face.json";

    private ArrayList<DistortionParam> getSmallFaceParam() {
        String content = Falcon.load(SMALL_FACE_PARAM, String.class);
        ArrayList<DistortionParam> smallFace = null;
        try {
            smallFace = EffectParser.parseDistortionParams(new JSONObject(content));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return smallFace;
    }

    @Override
    public float getIntensity() {
        return beautyParam.slimFace;
    }
}
