/*
 * Applies a full-frame fragment shader loaded from a file. create resets the clock and queues the
 * optional extra textures. glInit reads the shader source and compiles it, adding uniforms for the
 * size, the time and each extra texture. glProcess then reads the current cache texture, swaps,
 * and draws into the other buffer with those uniforms set. dispose releases the program and
 * destroy returns the textures to the manager.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.Falcon;
import com.uc.falcon.State;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.ITime;
import com.uc.falcon.base.SourceState;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.graphics.program.TextureProgram;
import com.uc.falcon.graphics.texture.ITexture;

/**
 * Runs a fragment shader from a file over the whole frame. The shader gets the frame as uTexture,
 * the size as uWidth/uHeight, the time in seconds (looping every maxTimeLoop ms) as uTime and the
 * extra textures as uTexture1, uTexture2... A file marked as encoded is not read as source.
 */
public class ShaderEffectFilter extends AFilter {
    private final String path;
    private boolean encodeFlag;
    private int wrapS = GLES20.GL_CLAMP_TO_EDGE;
    private int wrapT = GLES20.GL_CLAMP_TO_EDGE;
    /**
     * Period of uTime in milliseconds. A value of 0 or less turns the looping off.
     */
    private int maxTimeLoop = 15000;
    private String[] inputTextures;
    private ITexture[] textures;
    private ShaderProgram program;
    private MeshBuffers mesh;
    /**
     * -1 means the clock starts on the next glProcess call.
     */
    private long firstTime = -1;

    public ShaderEffectFilter(FalconContext context, String path) {
        super(context);
        this.path = path;
        this.mesh = context.getProgramManager().getMeshBuffers();
    }

    public void setEncodeFlag(boolean encodeFlag) {
        this.encodeFlag = encodeFlag;
    }

    public void setTextureWrap(int wrapS, int wrapT) {
        // 0 falls back to clamp-to-edge for each direction separately.
        this.wrapS = wrapS == 0 ? GLES20.GL_CLAMP_TO_EDGE : wrapS;
        this.wrapT = wrapT == 0 ? GLES20.GL_CLAMP_TO_EDGE : wrapT;
    }

    public void setMaxTimeLoop(int maxTimeLoop) {
        this.maxTimeLoop = maxTimeLoop;
    }

    public void setInputTextures(String[] inputTextures) {
        this.inputTextures = inputTextures;
    }

    @Override
    public int create() {
        // The clock is reset so a recreated filter starts again from uTime 0.
        firstTime = -1;
        if (inputTextures != null) {
            textures = new ITexture[inputTextures.length];
            for (int i = 0; i < inputTextures.length; i++) {
                // Null names leave a null slot, which keeps entry i paired with the sampler
                // uTexture(i+1).
                if (inputTextures[i] != null) {
                    textures[i] = context.getTextureManager().addTexture(inputTextures[i], context);
                    if (textures[i] != null) {
                        textures[i].load();
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int glInit() {
        final String fragment = encodeFlag ? null : Falcon.load(path, String.class);
        if (fragment == null) {
            // Reached both for an unreadable file and for an encoded one, since encodeFlag skips
            // the load.
            Falcon.report(8193, State.ERR_RESOURCE_FORMAT, "shader not readable", path);
            return -1;
        }
        program = new TextureProgram() {
            @Override
            protected void onProgramCompileSuccess(int programId) {
                super.onProgramCompileSuccess(programId);
                uniforms.addKey(programId, UNIFORM_WIDTH);
                uniforms.addKey(programId, UNIFORM_HEIGHT);
                uniforms.addKey(programId, "uTime");
                // A uniform key is registered for every slot, including slots whose texture is
                // null.
                for (int i = 1; textures != null && i <= textures.length; i++) {
                    uniforms.addKey(programId, "uTexture" + i);
                }
            }

            @Override
            protected String getFragment() {
                return fragment;
            }
        };
        program.compile();
        return program.programId > 0 ? 0 : -1;
    }

    @Override
    public void onEvent(FalconEvent event) {
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int cacheId) {
        if (program == null || program.programId <= 0) {
            return;
        }
        ITime timer = context.getTimer();
        // Falls back to wall-clock time when the context has no timer.
        long now = timer != null ? timer.time() : System.currentTimeMillis();
        if (firstTime < 0) {
            firstTime = now;
        }
        long elapsed = now - firstTime;
        if (maxTimeLoop > 0) {
            // For example, a start at 1000 and a current time of 17500 give 16500, which wraps to
            // 1500 and becomes uTime 1.5.
            elapsed %= maxTimeLoop;
        }
        // The input has to be read before swap, because after the swap the FBO points at the other
        // buffer.
        int input = fbo.getCacheTextureId();
        fbo.swap();
        fbo.bind();
        program.use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input);
        program.setUniform1i(ShaderProgram.UNIFORM_TEXTURE, 0);
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                // Only textures that have finished loading are bound and given a sampler. Unit 0
                // stays reserved for the frame.
                if (textures[i] != null && textures[i].getTextureInfo().state == SourceState.Active) {
                    textures[i].bind(i + 1);
                    // These calls set wrapping on whatever texture is bound to the active unit
                    // right after bind.
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
                    program.setUniform1i("uTexture" + (i + 1), i + 1);
                }
            }
        }
        program.setUniform1f(ShaderProgram.UNIFORM_WIDTH, width);
        program.setUniform1f(ShaderProgram.UNIFORM_HEIGHT, height);
        program.setUniform1f("uTime", elapsed / 1000f);
        mesh.bindAttributes(program);
        mesh.drawMesh(program);
        mesh.unbindAttributes(program);
        fbo.unBind();
        // Leaves unit 0 active again for the passes that follow.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void dispose() {
        if (program != null) {
            program.dispose();
            program = null;
        }
    }

    @Override
    public void destroy() {
        if (textures != null) {
            for (ITexture texture : textures) {
                context.getTextureManager().removeTexture(texture);
            }
            textures = null;
        }
    }
}
