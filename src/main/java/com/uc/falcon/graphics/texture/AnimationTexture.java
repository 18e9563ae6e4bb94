/*
 * Plays a frame animation as one GL texture. The constructor reads rate and loop count from a JSON
 * file and points the source at that file's folder. loadSource starts a decoder and takes the
 * first frame to size the texture. updateFrame then uploads the next decoded bitmap into the same
 * texture id once the frame interval has passed. The bitmap currently on the texture is held here
 * and recycled when a newer frame replaces it.
 */
package com.uc.falcon.graphics.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.ITime;
import com.uc.falcon.base.model.Input;
import com.uc.falcon.decode.BitmapDecodeDispatcher;
import com.uc.falcon.graphics.core.GlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帧动画纹理
 * json  : {loop : 20, rate : 10}
 */
public class AnimationTexture extends BaseTexture {

    //帧率
    private int rate;

    //循环次数
    private int loop;

    //帧间隔
    private int frameInterval = 66;

    /**
     * -1 means no frame has been shown yet, so the first update never waits.
     */
    private long lastFrameTime = -1;

    private Bitmap frame;

    private BitmapDecodeDispatcher decoder;

    AnimationTexture(String path) {
        super(path);
        //加载json文件
        String json = Falcon.load(path, String.class);
        try {
            JSONObject object = new JSONObject(json);
            rate = object.optInt("rate", 20);
            loop = object.optInt("loop", -1);
            if (rate > 0) {
                frameInterval = 1000 / rate;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //加载文件夹
        int idx = path.lastIndexOf("/");
        if (idx > 0) {
            source = new Input(path.substring(0, idx));
        }
    }

    @Override
    protected int createTextureId() {
        return GlHelper.createTextureFromBitmap(frame);
    }

    @Override
    protected boolean loadSource() {
        // One decoder per load. reset clears it first so that playback starts over.
        if (decoder == null) {
            if (source.getType() == Input.Type.ASSET) {
                decoder = new BitmapDecodeDispatcher(source.getValue(), 2);
            } else {
                decoder = new BitmapDecodeDispatcher(source.getValue(), 1);
            }
            decoder.setLoopLimit(loop);
            //启动动画文件解析
            decoder.start();

            //解析第一帧
            BitmapDecodeDispatcher.DecodedFrame decodedFrame = decoder.takeResult();
            if (decodedFrame != null && decodedFrame.bitmap != null) {
                if (frame != null) {
                    frame.recycle();
                }
                frame = decodedFrame.bitmap;
                info.width = frame.getWidth();
                info.height = frame.getHeight();
            }
        }
        return true;
    }

    @Override
    protected void deleteGlTexture() {
        GLES20.glDeleteTextures(1, new int[]{info.textureId}, 0);
    }

    @Override
    protected void releaseSource() {
        if (frame != null && !frame.isRecycled()) {
            frame.recycle();
            frame = null;
        }
        //停止解析
        decoder.quit();
        decoder = null;

    }

    @Override
    public void reset() {
        // Only the decoder is rebuilt. Later frames go into the existing texture id.
        super.reset();
        if (decoder != null) {
            decoder.quit();
            decoder = null;
        }
        loadSource();
        resume();
    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onResume() {

    }

    @Override
    protected void updateFrame(ITime time) {

        long now = time.time();

        if (!info.isPause ) {
            long detalTime = now - lastFrameTime;
            // 未到帧间隔时不渲染, 也不更新上一帧时间
            if (lastFrameTime > 0 && detalTime < frameInterval) {
                return;
            }

            BitmapDecodeDispatcher.DecodedFrame decodedFrame;
            boolean animationEnd = false;
            if (decoder != null && decoder.hasResults() && (decodedFrame = decoder.takeResult()) != null && decodedFrame.bitmap != null) {
                animationEnd = decodedFrame.last || decoder.isStopped();

                if (frame != null) {
                    frame.recycle();
                }
                frame = decodedFrame.bitmap;

                // 信息中的宽高是不是也需要更新?
                bind(0);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }

            // Recomputed on each unpaused tick: ANIMATION_END once the last frame is taken or the
            // decoder stops, otherwise 0.
            info.currentState = 0;
            if (animationEnd || decoder == null || decoder.isStopped()) {
                info.currentState = TextureState.ANIMATION_END;
            }
        }
        // Also set on paused ticks, so after a resume the interval counts from the last paused
        // tick.
        lastFrameTime = now;
    }

}
