/*
 * Smooths skin and adjusts colour in three steps. First a downscaled two-pass blur renders into a
 * private double-buffered FBO. Then a mix pass blends that blur with the frame, and a lookup pass
 * takes the mixed frame, the blur and a lookup bitmap. The parameters are re-read from the context
 * state's BeautyParam each frame and shared with the three inner filters through the outer
 * beautyParam field. The inner filters are built lazily on the first glProcess, the blur filter is
 * rebuilt when the FBO size changes, and dispose releases all three.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.data.model.mesh.VertexAttribute;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.BeautyPrograms;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.graphics.texture.ITexture;
import com.uc.falcon.parser.effect.BeautyParam;

public class BeautyBuffingFilter extends AFilter {
    private LookupFilter lookupFilter;
    private GaussFilter gaussFilter;
    private MixFilter mixFilter;
    private int width;
    private int height;

    private BeautyPrograms beautyProgram;
    private boolean enable = true;
    /**
     * Refreshed at the start of each glProcess; the inner filters read it, so they are only used
     * from inside this class's glProcess.
     */
    private BeautyParam beautyParam;


    public BeautyBuffingFilter(FalconContext context) {
        super(context);
        beautyProgram = new BeautyPrograms();
    }

    @Override
    public int glInit() {
        return 0;
    }

    @Override
    public void onEvent(FalconEvent event) {

    }

    @Override
    public void glProcess(FBO fbo, int viewWidth, int viewHeight, int texture) {
        beautyParam = context.getState().getBeautyParam();
        if(!beautyParam.enableBeauty)
            return;
        GlHelper.checkGlErrorWithTag("try start beauty");
        // width and height cache the FBO size; a size change or a missing blur filter rebuilds the
        // blur filter and compiles it at once.
        if (width != fbo.getWidth() || fbo.getHeight() != height || gaussFilter == null) {
            if (gaussFilter != null) {
                gaussFilter.dispose();
                gaussFilter = null;
            }
            // An FBO up to 540 wide uses program variant 0 with distance 4.746 and downscale 4.
            // Anything wider uses variant 1 with distance 2.746 and downscale 2, so a 1080-wide
            // frame blurs at 540.
            if (fbo.getWidth() <= 540) {
                gaussFilter = new GaussFilter(context, 0).setParam(4.746f, 4);
            } else {
                gaussFilter = new GaussFilter(context, 1).setParam(2.746f, 2);
            }
            this.height = fbo.getHeight();
            this.width = fbo.getWidth();
            gaussFilter.glInit();
        }
        if (mixFilter == null) {
            mixFilter = new MixFilter(context);
            mixFilter.glInit();
        }
        if (lookupFilter == null) {
            lookupFilter = new LookupFilter(context);
            lookupFilter.glInit();
        }
        // A positive programId means the program compiled; if any of the three did not, the frame
        // is left unchanged.
        if (gaussFilter.program.programId > 0 && mixFilter.program.programId > 0 && lookupFilter.program.programId > 0) {
            // When blurring is off (buff 0 or blurCount 0), this returns the input texture itself
            // and the later passes use the unblurred frame.
            int gaussId = gaussFilter.glProcessToCachedFbo(width, height, texture);
            mixFilter.setParam(gaussId).glProcess(fbo, width, height, texture);
            // Mix wrote into the FBO's other buffer, and this id is its result, which becomes the
            // lookup pass's input.
            int textureId = fbo.getCacheTextureId();
            lookupFilter.setParam(gaussId).glProcess(fbo, fbo.getWidth(), fbo.getHeight(), textureId);
        } else {
            int error = GLES20.glGetError();
        }
    }

    @Override
    public void dispose() {
        if (gaussFilter != null) {
            gaussFilter.dispose();
            gaussFilter = null;
        }
        if (mixFilter != null) {
            mixFilter.dispose();
            mixFilter = null;
        }
        if (lookupFilter != null) {
            lookupFilter.dispose();
            lookupFilter = null;
        }

    }


    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    /**
     * Blurs the input into its own DoubleCacheFBO at a reduced size. Its entry point is
     * glProcessToCachedFbo, and glProcess draws nothing.
     */
    private class GaussFilter extends AFilter {
        private ShaderProgram program;
        private MeshBuffers data;
        private int width;
        private int height;
        /**
         * Downscale factor for the blur buffer: 4 gives a quarter of the width and height.
         */
        private float divide;
        /**
         * Passed to the shader as distanceNormalizationFactor.
         */
        private float distance;
        private FBO cacheFbo;

        protected GaussFilter(FalconContext context, int op) {
            super(context);
            program = beautyProgram.new GaussianBlurProgram(op);
            VertexAttribute position = new VertexAttribute("position", 2);
            VertexAttribute texCoord = new VertexAttribute("inputTextureCoordinate", 2);
            data = new MeshBuffers.MeshBuilder().setAttributes(new VertexAttribute[]{position, texCoord}).build();
        }

        @Override
        public int glInit() {
            program.compile();
            return 0;
        }

        @Override
        public void onEvent(FalconEvent event) {

        }

        public GaussFilter setParam(float distance, float divide) {
            this.distance = distance;
            this.divide = divide;
            return this;
        }

        private void createCachedFbo(int dWidth, int dHeight) {
            // Integer truncation: a 1080×1920 input with divide 2 gives 540×960.
            int w = (int) (dWidth / divide), h = (int) (dHeight / divide);
            // The cache FBO is reallocated only when the reduced size changes or none exists yet.
            if (width != w || height != h || cacheFbo == null) {
                width = w;
                height = h;
                if (cacheFbo != null)
                    cacheFbo.dispose();
                cacheFbo = new DoubleCacheFBO(context, w, h);
            }
        }

        public int glProcessToCachedFbo(int dWidth, int dHeight, int texture) {
            if(beautyParam.buff == 0f || beautyParam.blurCount == 0)
                return texture;
            createCachedFbo(dWidth, dHeight);
            cacheFbo.bind();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(0, 0, 0, 1f);
            program.use();
            // The first pass offsets only in x (the y offset is 0) and reads the original input
            // texture.
            program.setUniform1f("texelWidthOffset", 0.0084639f);
            program.setUniform1f("distanceNormalizationFactor", distance);
            program.setUniform1f("texelHeightOffset", 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            program.setUniform1i("sTexture", 0);
            data.bindAttributes(program);
            data.drawMesh(program);
            data.unbindAttributes(program);
            cacheFbo.unBind();
            // The first pass's result id is taken before swap, so the second pass can read it
            // while writing to the other buffer.
            int oTexture = cacheFbo.getCacheTextureId();
            // second, vertical pass
            if (beautyParam.blurCount > 1) {
                // Swapping before bind makes the vertical pass write to the buffer the horizontal
                // pass did not use, avoiding reading and writing one texture.
                cacheFbo.swap();
                cacheFbo.bind();
                program.setUniform1f("texelWidthOffset", 0);
                program.setUniform1f("texelHeightOffset", 0.004761f);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, oTexture);
                program.setUniform1i("sTexture", 0);
                data.bindAttributes(program);
                data.drawMesh(program);
                data.unbindAttributes(program);
                oTexture = cacheFbo.getCacheTextureId();
                cacheFbo.unBind();
            }
            return oTexture;
        }

        @Override
        public void glProcess(FBO fbo, int viewWidth, int viewHeight, int texture) {

        }

        @Override
        public void dispose() {
            if (cacheFbo != null) {
                cacheFbo.dispose();
                cacheFbo = null;
            }
            if (program != null) {
                program.dispose();
                program = null;
            }
        }

    }

    /**
     * Combines the frame with the blurred texture and a lookup bitmap on texture unit 2, scaled by
     * the vivid and brightness parameters, writing into the target FBO's other buffer.
     */
    private class LookupFilter extends AFilter {
        private ShaderProgram program;
        private MeshBuffers data;
        private int texture1;
        private ITexture texture2;
        public static final String LookupBitmapPath = "assets://lookup/vivid.bmp";

        protected LookupFilter(FalconContext context) {
            super(context);
            program = beautyProgram.new LookupProgram();
            VertexAttribute position = new VertexAttribute("position", 2);
            VertexAttribute texCoord = new VertexAttribute("inputTextureCoordinate", 2);
            data = new MeshBuffers.MeshBuilder().setAttributes(new VertexAttribute[]{position, texCoord}).build();
        }

        public LookupFilter setParam(int id1) {
            this.texture1 = id1;
            return this;
        }

        @Override
        public int glInit() {
            // The lookup bitmap is loaded once at init; it is rebound to unit 2 on every draw
            // because other passes may change the binding.
            texture2 = context.getTextureManager().addTexture(LookupBitmapPath);
            texture2.load();
            texture2.bind(2);
            program.compile();
            return 0;
        }

        @Override
        public void onEvent(FalconEvent event) {

        }

        @Override
        public void glProcess(FBO fbo, int viewWidth, int viewHeight, int texture) {
            // When the lookup is off this returns before drawing, so the mixed result stays as the
            // FBO's output.
            if(!beautyParam.enableLookup)
                return;
            program.use();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            program.setUniform1i("sTexture", 0);
            // Draws only when a blur texture id was set and the lookup bitmap exists; otherwise no
            // output is written.
            if (texture1 != 0 && texture2 != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1);
                program.setUniform1i("sTexture1", 1);
                texture2.bind(2);
                program.setUniform1i("sTexture2", 2);
                program.setUniform1f("vivid", beautyParam.vivid);
                program.setUniform1f("brightness", beautyParam.bright);
                // The input is the FBO's current cache texture, so the FBO swaps first and the
                // draw goes to the other buffer.
                fbo.swap();
                fbo.bind();
                data.bindAttributes(program);
                data.drawMesh(program);
                data.unbindAttributes(program);
                fbo.unBind();
            }
        }

        @Override
        public void dispose() {
            context.getTextureManager().removeTexture(texture2);
            program.dispose();
            program = null;
        }

    }

    /**
     * Blends the frame with the blurred texture, using beautyParam.buff as filterOpacity, into the
     * target FBO's other buffer.
     */
    private class MixFilter extends AFilter {
        private ShaderProgram program;
        private MeshBuffers data;
        private int mixTexture;

        protected MixFilter(FalconContext context) {
            super(context);
            program = beautyProgram.new MixProgram();
            VertexAttribute position = new VertexAttribute("position", 2);
            VertexAttribute texCoord = new VertexAttribute("inputTextureCoordinate", 2);
            data = new MeshBuffers.MeshBuilder().setAttributes(new VertexAttribute[]{position, texCoord}).build();
        }

        public MixFilter setParam(int mixTexture) {
            this.mixTexture = mixTexture;
            return this;
        }

        @Override
        public int glInit() {
            program.compile();
            return 0;
        }

        @Override
        public void onEvent(FalconEvent event) {

        }

        @Override
        public void glProcess(FBO fbo, int viewWidth, int viewHeight, int texture) {
            program.use();
            // Swapping before bind writes the mix into the buffer not holding the input; the outer
            // glProcess then reads it with getCacheTextureId.
            fbo.swap();
            fbo.bind();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            program.setUniform1i("sTexture", 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mixTexture);
            program.setUniform1i("sTexture1", 1);
            program.setUniform1f("filterOpacity", beautyParam.buff);
            data.bindAttributes(program);
            data.drawMesh(program);
            data.unbindAttributes(program);
            fbo.unBind();
        }

        @Override
        public void dispose() {
            program.dispose();
            program = null;
        }

    }
}
