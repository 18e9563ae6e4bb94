/*
 * Composites the camera frame over a background image using a mask from the detector. create
 * queues the image as a texture and loads it. glInit compiles the plain program and the mask
 * program. onEvent keeps the newest mask. Each glProcess call draws into the swapped framebuffer:
 * first the image, then the frame blended over it, with alpha taken from the mask. dispose frees
 * the GL objects and destroy removes the texture from the manager.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.air.model.AirResult;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.SourceState;
import com.uc.falcon.base.math.MatrixUtils;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.graphics.program.TextureProgram;
import com.uc.falcon.graphics.texture.ITexture;

import java.nio.ByteBuffer;

/**
 * Replaces the background: the image at path is drawn (placed by scaleType), then the frame on
 * top of it with the detector's background mask as transparency. Mask values between smoothStart
 * and smoothEnd fade; that band is tinted with the border colour by borderWeight.
 */
public class SegmentFilter extends AFilter {
    private final String path;
    private final int scaleType;
    private final float smoothStart;
    private final float smoothEnd;
    private final float[] borderColor;
    private final float borderWeight;
    /**
     * Reused on every frame and overwritten by MatrixUtils.getMatrix.
     */
    private final float[] matrix = MatrixUtils.getOriginalMatrix();
    private ITexture background;
    private ShaderProgram backgroundProgram;
    private ShaderProgram maskProgram;
    private MeshBuffers quad;
    private int maskTexture;
    private AirResult.Image mask;

    public SegmentFilter(FalconContext context, String path, int scaleType, float smoothStart, float smoothEnd,
                         float[] borderColor, float borderWeight) {
        super(context);
        this.path = path;
        this.scaleType = scaleType;
        this.smoothStart = smoothStart;
        this.smoothEnd = smoothEnd;
        this.borderColor = borderColor;
        this.borderWeight = borderWeight;
        this.backgroundProgram = context.getProgramManager().getProgram("default");
        this.quad = context.getProgramManager().getMeshBuffers();
    }

    @Override
    public int create() {
        // The current time is appended to the key, so each filter instance gets its own texture
        // entry even when the path is the same.
        background = context.getTextureManager().addTexture(path, path + System.currentTimeMillis(), context);
        if (background != null) {
            background.load();
        }
        return 0;
    }

    @Override
    public int glInit() {
        backgroundProgram.compile();
        // The shader sets bg to the smoothstep of the mask's red channel and uses 1-bg as alpha.
        // With smoothStart 0.4 and smoothEnd 0.6, a mask of 0.3 gives alpha 1 (the frame is kept).
        // A mask of 0.5 gives bg 0.5, alpha 0.5 and edge equal to borderWeight times the border
        // alpha, the strongest tint.
        maskProgram = new TextureProgram() {
            @Override
            protected void onProgramCompileSuccess(int programId) {
                super.onProgramCompileSuccess(programId);
                uniforms.addKey(programId, "uMask");
                uniforms.addKey(programId, "uSmooth");
                uniforms.addKey(programId, "uBorder");
                uniforms.addKey(programId, "uBorderWeight");
            }

            @Override
            protected String getFragment() {
                return "precision mediump float;\n" +
                        "varying vec2 vTextureCo;\n" +
                        "uniform sampler2D uTexture;\n" +
                        "uniform sampler2D uMask;\n" +
                        "uniform vec2 uSmooth;\n" +
                        "uniform vec4 uBorder;\n" +
                        "uniform float uBorderWeight;\n" +
                        "void main() {\n" +
                        "    float bg = smoothstep(uSmooth.x, uSmooth.y, texture2D(uMask, vTextureCo).r);\n" +
                        "    vec4 color = texture2D(uTexture, vTextureCo);\n" +
                        "    float edge = (1.0 - abs(2.0 * bg - 1.0)) * uBorderWeight * uBorder.a;\n" +
                        "    gl_FragColor = vec4(mix(color.rgb, uBorder.rgb, clamp(edge, 0.0, 1.0)), 1.0 - bg);\n" +
                        "}";
            }
        };
        maskProgram.compile();
        maskTexture = GlHelper.createTexture(false);
        // Returns -1 when the mask program failed to compile.
        return maskProgram.programId > 0 ? 0 : -1;
    }

    @Override
    public void onEvent(FalconEvent event) {
        // A missing result clears the mask, so glProcess stops drawing until a new mask arrives.
        AirResult air = event.detectResult != null ? event.detectResult.air : null;
        mask = air != null ? air.backgroundImage : null;
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int cacheId) {
        // Returns before the swap, so on any missing piece the frame passes through unchanged.
        if (maskProgram == null || maskProgram.programId <= 0 || mask == null || mask.data == null
                || background == null || background.getTextureInfo().state != SourceState.Active) {
            return;
        }
        // The input has to be read before swap, because after the swap the FBO points at the other
        // buffer.
        int input = fbo.getCacheTextureId();
        fbo.swap();
        fbo.bind();

        backgroundProgram.use();
        background.bind(0);
        backgroundProgram.setUniform1i("uTexture", 0);
        // Fits the image's own size to the target size according to scaleType.
        MatrixUtils.getMatrix(matrix, scaleType, background.getTextureInfo().width, background.getTextureInfo().height,
                fbo.getWidth(), fbo.getHeight());
        backgroundProgram.setUniformMatrix(matrix);
        quad.bindAttributes(backgroundProgram);
        quad.drawMesh(backgroundProgram);
        quad.unbindAttributes(backgroundProgram);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        // Data shorter than width*height*4 is taken as one byte per pixel. A 640x480 mask with
        // 307200 bytes uploads as luminance, and one with 1228800 bytes uploads as RGBA.
        boolean gray = mask.data.length < mask.width * mask.height * 4;
        int format = gray ? GLES20.GL_LUMINANCE : GLES20.GL_RGBA;
        // Alignment 1 is needed because single-byte rows whose width is not a multiple of 4 are
        // tightly packed.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // The mask is uploaded again on every frame to texture unit 1, which the mask program
        // samples as uMask.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, mask.width, mask.height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mask.data));

        maskProgram.use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input);
        maskProgram.setUniform1i("uTexture", 0);
        maskProgram.setUniform1i("uMask", 1);
        maskProgram.setUniform2f("uSmooth", smoothStart, smoothEnd);
        // A null border colour means edge is always 0, so no tint is applied.
        float[] border = borderColor != null ? borderColor : new float[]{0, 0, 0, 0};
        maskProgram.setUniform4f("uBorder", border[0], border[1], border[2], border[3]);
        maskProgram.setUniform1f("uBorderWeight", borderWeight);
        // Blending places the frame over the already drawn background, using the shader's alpha of
        // 1-bg.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        quad.bindAttributes(maskProgram);
        quad.drawMesh(maskProgram);
        quad.unbindAttributes(maskProgram);
        GLES20.glDisable(GLES20.GL_BLEND);
        fbo.unBind();
    }

    @Override
    public void dispose() {
        if (maskTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = 0;
        }
        if (maskProgram != null) {
            maskProgram.dispose();
            maskProgram = null;
        }
        if (background != null) {
            // This releases the texture's GL data, while destroy removes it from the manager.
            background.dispose();
        }
    }

    @Override
    public void destroy() {
        context.getTextureManager().removeTexture(background);
        background = null;
    }
}
