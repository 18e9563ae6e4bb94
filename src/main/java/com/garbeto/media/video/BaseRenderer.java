/*
 * Extends the GLSurfaceView renderer contract with setters for filtering, beauty effects and
 * output routing to a recorder or encoder. It also adds queries for whether camera frames are
 * rendering and for the SurfaceTexture. It holds no state; each implementation decides how these
 * settings reach its GL thread.
 */
package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.nier.record.video.VideoRecorder;

/**
 * TargetApi(18) only tells lint that the type targets API level 18 and later; it adds no runtime
 * check.
 */
@TargetApi(18)
public interface BaseRenderer extends GLSurfaceView.Renderer {
	void setFilterLevels(float low, float mid, float high);
	//颜色查找表
	void setLookup(Bitmap bm, float alpha);	
	void setConfig(VideoConfig config);
	//设置Recorder
	void setRecorder(VideoRecorder recorder);
	//设置合成完成回调
	void setOnCompleteListener(OnCompleteListener listener);
	void setVideoEncoder(VideoEncoder videoEncoder);
	//磨皮开关
	void setBeautyEnabled(boolean enabled);
	//人脸特效开关
	void setBeautyFaceEnabled(boolean enabled);
	//是否已有相机画面到达
	boolean isRendering();
    //美白开关
    void setBeautyColorEnabled(boolean enabled);
        
    public enum RenderType{
        NORMAL,
        PK	
    }

	//合成完成回调
	public interface OnCompleteListener{
		public void onComplete();
	}
    public SurfaceTexture getSurfaceTexture();
}
