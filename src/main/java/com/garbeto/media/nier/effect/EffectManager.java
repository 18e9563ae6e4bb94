/*
 * Keeps one Falcon effect instance per key and ties the "magic" instance to the camera frame
 * pipeline. For "magic", initEffect first registers a pipeline listener and a texture transform,
 * then createFalcon builds the instance with a face-detect listener and initializes it.
 * releaseEffect detaches both hooks for "magic", then releases the instance and removes it from
 * the map. The pipeline callbacks, the detect listener and the public methods all share the
 * falcons map and look the key up each time, so a missing key makes process pass textures through
 * unchanged and setEffect do nothing.
 */
package com.garbeto.media.nier.effect;

import android.content.Context;

import com.garbeto.media.shortvideo.pipeline.CameraFramePipeline;
import com.uc.falcon.Falcon;
import com.uc.falcon.FalconBuilder;
import com.uc.falcon.base.OnDetectListener;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.Input;

import java.util.HashMap;
import java.util.Map;

public class EffectManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static EffectManager instance = new EffectManager();

    /**
     * A key is present only between createFalcon storing it and removeFalcon deleting it.
     */
    private Map<String, Falcon> falcons = new HashMap<>();

    public interface FaceDetectCallback {
        void onFaceDetected(boolean detected);
    }
    private FaceDetectCallback callback;

    public static EffectManager getInstance() {
        return instance;
    }

    private EffectManager() {

    }
    public void init(Context context) {
        initEffect(context, "magic");
    }
    /**
     * The hooks are set before the instance exists; until createFalcon stores it, the transform's
     * containsKey check returns the texture unchanged.
     */
    public void initEffect(Context context, String key) {
        if (key.equals("magic")) {
            setupMagicCallbacks();
        }
        createFalcon(context, key);
    }

    private void createFalcon(Context context, String key) {
        // A key already present is left as it is, so repeated init calls don't create a second
        // instance or call initSDK again.
        if (!falcons.containsKey(key)) {
            Falcon.initSDK(context);
            if (key.equals("magic")) {
                FaceDetectListener listener = new FaceDetectListener();
                // Only the "magic" instance gets the listener that feeds FaceDetectCallback.
                falcons.put(key, Falcon.createInstance(new FalconBuilder(context)
                        .setOnDetectListener(listener)));
            } else {
                falcons.put(key, Falcon.createInstance(new FalconBuilder(context)));
            }
            // init then glInit run once per new instance, on the calling thread.
            falcons.get(key).init();
            falcons.get(key).glInit();
        }
    }

    private void setupMagicCallbacks() {
        CameraFramePipeline.getInstance().setListener(new CameraFramePipeline.PipelineListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onPause() {

            }
            @Override
            public void onStop() {
                // Only glDestroy runs on stop; the instance stays in the map, so process keeps
                // calling it until releaseEffect removes it.
                if (falcons.containsKey("magic")) {
                    falcons.get("magic").glDestroy();
                }
            }
        });
        // Sends the pipeline's preview size along with each texture. Without a "magic" instance
        // the texture passes through untouched.
        CameraFramePipeline.getInstance().setTransform((int texture) -> {
                    if (falcons.containsKey("magic")) {
                        return process(CameraFramePipeline.getInstance().getPreviewWidth(),
                                CameraFramePipeline.getInstance().getPreviewHeight(), texture, "magic");
                    }
                    return texture;
        });
    }

    public void setCallback(FaceDetectCallback callback) {
        this.callback = callback;
    }

    public void setMagicEffect(String effect) {
        setEffect(effect, "magic");
    }

    public void setEffect(String effect, String key) {
        if (falcons.containsKey(key)) {
            // For "magic" the effect string is prefixed with Input.Type.FILE's value, while other
            // keys pass it as is; unknown keys are ignored.
            falcons.get(key).setEffect(key.equals("magic") ? (Input.Type.FILE.value() + effect) : effect);
        }
    }

    public int process(int width, int height, int textureId, String key) {
        // Unknown keys return the texture unchanged.
        return falcons.containsKey(key) ? falcons.get(key).glProcess(width, height, textureId) : textureId;
    }
    public void release() {
        releaseEffect("magic");
    }
    public void releaseEffect(String key) {
        if (key.equals("magic")) {
            unregisterCallbacks();
        }
        removeFalcon(key);
        // callback is cleared for any key, not only "magic", so releasing another effect also
        // stops face-detect reports.
        callback = null;
    }

    private void removeFalcon(String key) {
        if (falcons.containsKey(key)) {
            // Clears the effect, releases the instance and then removes the key, after which
            // process and setEffect treat the key as unknown.
            falcons.get(key).setEffect(null);
            falcons.get(key).release();
            falcons.remove(key);
        }
    }

    private class FaceDetectListener implements OnDetectListener {
        @Override
        public void onDetect(DetectResult result) {
            if (callback != null && result != null) {
                // Reports true when the instance's state needs no face detection or at least one
                // face was found; for example, needDetectFace true with faceCount 0 reports false.
                callback.onFaceDetected(!falcons.get("magic").getState()
                        .needDetectFace() || result.faceCount > 0);
            }
        }

        @Override
        public boolean isNeedOriginImage() {
            return false;
        }
    }

    /**
     * Clears both hooks set in setupMagicCallbacks by passing null.
     */
    private void unregisterCallbacks() {
        CameraFramePipeline.getInstance().setListener(null);
        CameraFramePipeline.getInstance().setTransform(null);
    }
}
