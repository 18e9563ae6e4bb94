/*
 * Drives one native 3D particle system with its own cameras and a transform matrix, all held as
 * native handles where -1 means none. The expected order is create, then setViewSize to build the
 * cameras, then startSystem, then update and process each frame; process draws nothing until both
 * the system and a camera exist. Two cameras are made: cameraId is moved by setCameraPosition and
 * setLookAt and is used for drawing, while defaultCameraId keeps its initial pose for the project
 * and unproject overloads that take no camera.
 */
package com.uc.falcon.cport;

import com.uc.falcon.Falcon;

public class ParticleSystem3D {

    private static native long createInstance(String path,String parentPath);
    private static native void setPosition(long id, float x , float y , float z);


    private static native long createMat();
    private static native void matTranslate(long id, float x , float y , float z);
    private static native void matScale(long id, float x , float y , float z);


    private static native long createCamera(float fovy, float aspect, float zNear, float zFar);
    private static native void cameraSetPosition(long id, float x, float y, float z);
    private static native void cameraLookAt(long id, float x, float y, float z, float tx, float ty, float tz);
    private static native void cameraProject(long id, float sx, float sy, float z, float[] result);
    private static native void cameraUnProject(long id, float sx, float sy, float z, float[] result);
    private static native void cameraViewPort(long id,int x,int y,int width,int height);
    private static native void releaseCamera(long id);


    private static native void resetSystem(long id);
    private static native void stopSystem(long id);
    private static native float getDuration(long id);

    private static native void update(long id,float timeMs);
    private static native void process(long id,long cameraId,long matId);

    private static native void dispose(long id);

    private long nativeId = -1;


    private long cameraId = -1;

    private float screenX;
    private float screenY;
    private long defaultCameraId = -1;

    /**
     * Stays at 0 unless the two-argument create runs, and process passes it through either way.
     */
    private long matId;

    public ParticleSystem3D(){
        Falcon.doInitSDK();
    }

    public void create(String path,String parentPath){
        nativeId = createInstance(path,parentPath);
        // Calls the public overload, which places the new system at the origin.
        setPosition(0,0,0);

        matId = createMat();
        // Scaling y by -1 flips the vertical axis of everything drawn through this matrix.
        matScale(matId,1.f,-1.f,1.f);


    }

    public void setViewSize(float screenX,float screenY){
        this.screenX = screenX;
        this.screenY = screenY;
        // fovy is 2*atan(0.5) in degrees, about 53.13, so tan(fovy/2) is 0.5. aspect is width over
        // height, for example 1080/1920 = 0.5625. The screen fields are assigned first because
        // initCamera reads them for the viewport.
        cameraId = initCamera((float) (2.0 * Math.atan(0.5) * 180.0 / Math.PI), screenX/ screenY, 1.f, 500.0f);
        defaultCameraId = initCamera((float) (2.0 * Math.atan(0.5) * 180.0 / Math.PI), screenX/ screenY, 1.f, 500.0f);
    }

    public long initCamera(float fovy, float aspect, float zNear, float zFar){
        long cameraId = createCamera(fovy,aspect,zNear,zFar);
        cameraSetPosition(cameraId,0,0,0);
        cameraLookAt(cameraId,0,0,-1,0,1,0);
        // Truncates to whole pixels, for example 1080.9 becomes 1080.
        int w = (int)screenX;
        int h = (int)screenY;
        cameraViewPort(cameraId,0,0,w,h);
        return cameraId;
    }

    public void create(String path){
        nativeId = createInstance(path,null);
    }


    public void setPosition(float x , float y , float z){

        if(nativeId != -1){
            setPosition(nativeId,x,y,z);
        }

    }

    public float[] cameraProject(long cameraId,float sx, float sy, float z){
        // The two slots are filled natively. With no camera (-1), a zeroed array comes back, which
        // is what the default overload returns before setViewSize.
        float[] result = new float[2];
        if(cameraId != -1){
            cameraProject(cameraId,sx,sy,z,result);
        }
        return result;
    }


    public float[] cameraProject(float sx, float sy, float z){
        return cameraProject(defaultCameraId,sx,sy,z);
    }

    public float[] cameraUnProject(long cameraId,float sx, float sy, float z){
        // Three slots for the unprojected point; they stay zeroed when there is no camera.
        float[] result = new float[3];
        if(cameraId != -1){
            cameraUnProject(cameraId,sx,sy,z,result);
        }

        return result;
    }

    public float[] cameraUnProject(float sx, float sy, float z){

        return cameraUnProject(defaultCameraId,sx,sy,z);
    }

    public void setCameraPosition(float x, float y, float z){

        if(cameraId != -1){
            cameraSetPosition(cameraId,x,y,z);
        }
    }

    public void setLookAt(float x,float y,float z,float tx,float ty,float tz){
        if(cameraId != -1){
            cameraLookAt(cameraId,x,y,z,tx,ty,tz);
        }
    }


    public void startSystem(){
        if(nativeId != -1){
            // Starting the system is done through the native reset call.
            resetSystem(nativeId);
        }
    }

    public void stopSystem(){
        if(nativeId != -1){
            stopSystem(nativeId);
        }
    }


    public void update(float timeMs){
        if(nativeId != -1){
           update(nativeId,timeMs);
        }
    }

    public void process(){
        if(nativeId != -1&&cameraId != -1){
            process(nativeId,cameraId,matId);
        }
    }

    public void dispose(){

        if(nativeId != -1){
           dispose(nativeId);
           // Only the system handle is cleared; the camera and matrix handles keep their values.
           nativeId = -1;
        }
    }

}
