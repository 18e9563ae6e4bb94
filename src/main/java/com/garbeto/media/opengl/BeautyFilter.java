/*
 * Applies skin smoothing and whitening to a texture by chaining three inner quad filters. render
 * first blurs the input into a reduced-size double buffer. It then blends that blur with the
 * original through the mix shader and, unless disabled, passes the result through a lookup-image
 * shader that also samples the blur. The sub-filters are created lazily inside render, and the
 * blur filter is rebuilt whenever the buffer size changes. Levels are kept in beautyParams so they
 * survive until the sub-filters exist, and release frees the parent and every child that was
 * created.
 */
package com.garbeto.media.opengl;

import android.content.Context;
import android.opengl.GLES20;

import com.garbeto.media.nier.util.ResourceUtils;
import com.garbeto.media.util.FileUtils;
import com.garbeto.media.video.DoubleBuffer;
import com.garbeto.media.video.FilterLevels;

import java.io.IOException;
import java.io.InputStream;

public class BeautyFilter extends QuadFilter {
    /**
     * The inner filters read their shader assets through this field. It must be set before any of
     * them is built, which holds because they are only created in render.
     */
    private Context context;
    /**
     * Holds the latest levels so that sub-filters created later in render start from them.
     */
    private FilterLevels beautyParams;
    private MixFilter mixFilter;
    private LookupFilter lookupFilter;
    private GaussianBlurFilter blurFilter;
    private boolean lookupEnabled = true;
    /**
     * Size the current blurFilter was built for. It is compared with the buffer on each render to
     * decide whether the blur must be rebuilt.
     */
    private int height;
    private int width;
    public BeautyFilter(Context context) {
        super(false, FileUtils.readAssetText(context,"beauty/vertexshader.glsl"), FileUtils.readAssetText(context,"beauty/fragmentshader.glsl"));
        this.context = context.getApplicationContext();
        beautyParams = new FilterLevels();
    }

    /**
     * Stores the levels and forwards them at once to any sub-filter that already exists:
     * brightness and vivid go to the lookup filter, opacity to the mix filter. The stored values
     * are applied again when a sub-filter is first created in render.
     */
    public void setLevels(float brightness, float vivid, float opacity){
        beautyParams.brightness = brightness;
        beautyParams.vivid = vivid;
        beautyParams.opacity = opacity;
        if (lookupFilter != null){
            lookupFilter.setBrightness(brightness);
            lookupFilter.setVivid(vivid);
        }
        if (mixFilter != null){
            mixFilter.setOpacity(opacity);
        }
    }

    /**
     * Only skips the lookup pass in render; the lookup filter is still created and initialized.
     */
    public void setLookupEnabled(boolean enabled){
        lookupEnabled = enabled;
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void release() {
        // Releases the parent program first, then each sub-filter that was created; nulling the
        // fields lets a later render build them again from scratch.
        super.release();
        if (mixFilter != null){
            mixFilter.release();
            mixFilter = null;
        }
        if (lookupFilter != null){
            lookupFilter.release();
            lookupFilter = null;
        }
        if (blurFilter != null){
            blurFilter.release();
            blurFilter = null;
        }
    }

    @Override
    public int render(boolean swap, DoubleBuffer buffer, int textureIn) {
        GlLog.log("try start beauty");

        // 创建子滤镜
        if (mixFilter == null){
            mixFilter = new MixFilter();
            mixFilter.setOpacity(beautyParams.opacity);
            mixFilter.onInit();
        }
        if (lookupFilter == null){
            lookupFilter = new LookupFilter();
            lookupFilter.setBrightness(beautyParams.brightness);
            lookupFilter.setVivid(beautyParams.vivid);
            lookupFilter.onInit();
        }

        // Rebuilds the blur when the buffer size differs from the recorded one or no blur exists.
        // On the first call width and height are still 0, so any real buffer triggers a build.
        if ((width != buffer.getWidth() || buffer.getHeight() != height) || blurFilter == null){
            if (blurFilter != null){
                blurFilter.release();
                blurFilter = null;
            }
            // 高斯模糊
            if (buffer.getWidth() <= 540){
                blurFilter = new GaussianBlurFilter("beauty/gauss.vert", "beauty/gauss.frag").configure(4.746f, 4f);
            }else {
                blurFilter = new GaussianBlurFilter("beauty/gauss2.vert", "beauty/gauss2.frag").configure(2.746f, 2f);
            }
            height = buffer.getHeight();
            width = buffer.getWidth();
            blurFilter.onInit();
        }
        // All three programs must have linked (program > 0). Otherwise the input texture is
        // returned unchanged, and glGetError reads and clears the pending GL error flag.
        if (mixFilter.program > 0 && lookupFilter.program > 0 && blurFilter.program > 0){
            // 先进行高斯模糊处理
            int blurTextureId = blurFilter.render(false, buffer, textureIn);

            // 得到高斯模糊的贴图
            // 首先进行磨皮处理
            int resultId = mixFilter.setBaseTexture(blurTextureId).render(true, buffer, textureIn);

            if(this.lookupEnabled) {
                // 然后进行美白处理
                resultId = lookupFilter.setBaseTexture(blurTextureId).render(true, buffer, resultId);
            }
            textureIn = resultId;
        }else {
            GLES20.glGetError();
        }
        return textureIn;
    }

    /**
     * Blends the input texture with a base texture bound on unit 1, weighted by one opacity
     * uniform. The base texture must be set before each render.
     */
    private class MixFilter extends QuadFilter {

        private int baseTextureHandle;
        private int opacityHandle;

        private float opacity;
        private int baseTexture;

        protected MixFilter() {
            super(false, FileUtils.readAssetText(context, "beauty/mix.vert"), FileUtils.readAssetText(context,"beauty/mix.frag"));
        }

        public MixFilter setBaseTexture(int texture) {
            this.baseTexture = texture;
            return this;
        }

        @Override
        public void onInit() {
            super.onInit();
            // Uniform locations are looked up once, after the program is built.
            baseTextureHandle = GLES20.glGetUniformLocation(program, "sTexture1");
            opacityHandle = GLES20.glGetUniformLocation(program, "filterOpacity");
        }

        @Override
        protected void bindTexture(int textureId) {
            // super.bindTexture binds the input first; the base texture then goes on unit 1, and
            // its sampler uniform is pointed at that unit.
            super.bindTexture(textureId);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTexture);
            GLES20.glUniform1i(baseTextureHandle, 1);

            GLES20.glUniform1f(opacityHandle, opacity);
        }

        /**
         * Only stored here; the value reaches the shader at the next bindTexture.
         */
        public void setOpacity(float opacity) {
            this.opacity = opacity;
        }
    }

    /**
     * Combines the input with the base texture on unit 1 and a lookup image from assets on unit 2,
     * scaled by the vivid and brightness uniforms.
     */
    private class LookupFilter extends QuadFilter {

        private int baseTextureHandle;
        private int lookupTextureHandle;
        private int vividHandle;
        private int brightnessHandle;

        private float vividLevel;
        private float brightnessLevel;

        private int baseTexture;
        /**
         * -1 means no lookup image is loaded; render passes the input through while this is
         * negative.
         */
        private int lookupTexture = -1;

        protected LookupFilter() {
            super(false, FileUtils.readAssetText(context, "beauty/mix.vert"), FileUtils.readAssetText(context,"beauty/lookup.frag"));
        }

        public LookupFilter setBaseTexture(int texture) {
            this.baseTexture = texture;
            return this;
        }

        @Override
        public void onInit() {
            super.onInit();
            baseTextureHandle = GLES20.glGetUniformLocation(program, "sTexture1");
            lookupTextureHandle = GLES20.glGetUniformLocation(program, "sTexture2");
            vividHandle = GLES20.glGetUniformLocation(program, "vivid");
            brightnessHandle = GLES20.glGetUniformLocation(program, "brightness");

            // A load failure is only printed, which leaves lookupTexture at -1; the stream is
            // closed in every case.
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("lookup/vivid.jpg");
                lookupTexture = GlLog.loadTexture(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                ResourceUtils.closeQuietly(inputStream);
            }
        }

        @Override
        public int render(boolean swap, DoubleBuffer buffer, int textureIn) {
            // Without the lookup image the pass is skipped and the input id is returned, so the
            // caller still gets a usable texture.
            if (this.lookupTexture < 0)
                return textureIn;
            return super.render(swap, buffer, textureIn);
        }

        @Override
        public void release() {
            super.release();
            // Reset to -1 after deleting, so a second release does not delete the id again.
            if (lookupTexture >= 0){
                GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
                lookupTexture = -1;
            }
        }

        @Override
        protected void bindTexture(int textureId) {
            super.bindTexture(textureId);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTexture);
            GLES20.glUniform1i(baseTextureHandle, 1);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            GLES20.glUniform1i(lookupTextureHandle, 2);

            GLES20.glUniform1f(vividHandle, vividLevel);
            GLES20.glUniform1f(brightnessHandle, brightnessLevel);
        }

        public void setVivid(float vivid) {
            // Linear mapping: vivid 0 gives 0.8 and vivid 1 gives 1.3, while 0.4 gives exactly
            // 1.0.
            this.vividLevel = 0.5f * vivid + 0.8f;
        }

        public void setBrightness(float brightness) {
            // Maps 0..1 onto -1..1: 0 gives -1, 0.5 gives 0 and 1 gives 1.
            this.brightnessLevel = 2.0f * brightness -1.0f;
        }
    }

    /**
     * Blurs in two separable passes, horizontal then vertical, into its own double buffer shrunk
     * by downsampleRatio.
     */
    private class GaussianBlurFilter extends QuadFilter{

        private float distanceFactor;
        private float downsampleRatio;

        private DoubleBuffer passBuffer;

        private int texelWidthHandle;
        private int texelHeightHandle;
        private int distanceFactorHandle;

        private int passWidth;
        private int passHeight;

        protected GaussianBlurFilter(String vertexShader, String fragmentShader) {
            super(false, FileUtils.readAssetText(context, vertexShader), FileUtils.readAssetText(context,fragmentShader));
        }

        @Override
        public void onInit() {
            super.onInit();
            // Uniform handles are fetched only for a linked program. Otherwise they stay 0, and
            // BeautyFilter skips the whole chain because program is not positive.
            if (program > 0){
                texelWidthHandle = GLES20.glGetUniformLocation(program, "texelWidthOffset");
                texelHeightHandle = GLES20.glGetUniformLocation(program, "texelHeightOffset");
                distanceFactorHandle = GLES20.glGetUniformLocation(program, "distanceNormalizationFactor");
            }
        }

        @Override
        public void release() {
            super.release();
            if (passBuffer != null){
                passBuffer.release();
                passBuffer = null;
            }
        }

        /**
         * Returns this so construction and configuration chain in one expression; it must be
         * called before render, because the ratio sets the pass size.
         */
        public GaussianBlurFilter configure(float factor, float ratio){
            this.distanceFactor = factor;
            this.downsampleRatio = ratio;
            return this;
        }

        @Override
        public int render(boolean swap, DoubleBuffer buffer, int textureIn) {

            // The cast truncates, so a 721-wide buffer at ratio 2 gives 360.
            int newWidth = (int) ((float) buffer.getWidth() / downsampleRatio);
            int newHeight = (int) ((float) buffer.getHeight() / downsampleRatio);

            // The pass buffer is reallocated only when the reduced size changes, so frames of the
            // same size reuse it.
            if (passWidth != newWidth || passHeight != newHeight || passBuffer == null){
                passWidth = newWidth;
                passHeight = newHeight;
                if (passBuffer != null){
                    passBuffer.release();
                    passBuffer = null;
                }
                passBuffer = new DoubleBuffer(newWidth, newHeight);
            }
            // This override draws directly instead of calling super.render, so it binds the
            // program and vertex attributes itself.
            GLES20.glUseProgram(this.program);
            GLES20.glEnableVertexAttribArray(positionHandle);
            this.vertexBuffer.position(0);
            // Vertices are interleaved as 3 position floats then 2 texture floats. The stride is
            // therefore 20 bytes, and texture coordinates start at float index 3.
            GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,5 * Float.BYTES,this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordHandle);
            this.vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(this.texCoordHandle,2,GLES20.GL_FLOAT,false,5 * Float.BYTES,this.vertexBuffer);

            // Set once, because the program stays bound for both passes.
            GLES20.glUniform1f(this.distanceFactorHandle, distanceFactor);

            // in + Horizontal
            passBuffer.bindCurrent();
            // glClear runs before glClearColor, so this clear uses the colour set earlier; the new
            // colour affects later clears.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            // The first pass steps along x only (height offset 0); the second steps along y only.
            GLES20.glUniform1f(this.texelWidthHandle, 0.0084639f);
            GLES20.glUniform1f(this.texelHeightHandle, 0.0f);
            bindTexture(textureIn);
            // The viewport matches the reduced pass size so the quad fills the smaller target.
            GLES20.glViewport(0, 0, newWidth, newHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            passBuffer.restoreDefaultFramebuffer();
            // Read before swap() so it names the texture the first pass drew into, which the
            // second pass then samples.
            textureIn = passBuffer.getCurrentTexture();
            passBuffer.swap();

            // Horizontal + Vertical
            passBuffer.bindCurrent();
            GLES20.glUniform1f(this.texelWidthHandle, 0.0f);
            GLES20.glUniform1f(this.texelHeightHandle, 0.004761f);
            bindTexture(textureIn);
            GLES20.glViewport(0, 0, newWidth, newHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            passBuffer.restoreDefaultFramebuffer();

            // 结束
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);
            // No swap follows the second pass, so this is the texture that pass drew into.
            return passBuffer.getCurrentTexture();
        }
    }

}
