/*
 * Wraps one native 3D animation handle: load creates it, then glInit, per-frame process and the
 * setters forward to native code, and every call is skipped while the handle is 0. release frees
 * the handle and resets it to 0.
 */
package com.uc.falcon.cport;

public class Animation3D {
    /**
     * 0 means no native animation. Only load sets it and only release clears it, so after dispose
     * later calls still reach native code.
     */
    private long nativeId = 0;
    private static native long createAnim3d(String path,String parentPath);
    private static native void setWeight(long id,String bone,float weight);
    private static native void glInit(long id);
    private static native void process(long id,long timeMs);
    private static native void dispose(long id);
    private static native void release(long id);
    private static native void setMatrix(long id, float[] matrix);


    public Animation3D(){

    }

    public void load(String path,String parentPath){
        nativeId = createAnim3d(path,parentPath);
    }

    public void glInit() {

        if(nativeId!=0){
            glInit(nativeId);
        }
    }



    public void setWeight(String bone,float weight){
        if(nativeId!=0){
            // Weights are scaled by 100 before crossing to native code, so 0.5 arrives as 50.
            setWeight(nativeId,bone,weight*100);
        }

    }

    public void process(long timeMs){


        if(nativeId!=0){
            process(nativeId,timeMs);
        }
    }

    public void dispose(){

        if(nativeId!=0){
            dispose(nativeId);
        }
    }

    public void release(){
        if(nativeId!=0){
            release(nativeId);
            nativeId = 0;
        }
    }

    public void setMatrix(float[] matrix){
        if(nativeId!=0){
            setMatrix(nativeId,matrix);
        }
    }


}
