/*
 * Texture program for external OES textures, sampled through samplerExternalOES under the
 * GL_OES_EGL_image_external extension. Its vertex shader passes positions through and transforms
 * texture coordinates by uTextureMat, which is registered after linking so callers can set it by
 * name.
 */
package com.uc.falcon.graphics.program;

public class ExternalOesProgram extends TextureProgram {
    @Override
    protected void onProgramCompileSuccess(int programId) {
        super.onProgramCompileSuccess(programId);

        this.uniforms.addKey(programId, UNIFORM_TEXTURE_MATRIX);
    }

    @Override
    protected String getVertex() {
        // aTextureCo is extended to (u, v, 0, 1) before the multiply, so the matrix's translation
        // column applies; with the identity matrix the coordinates pass through unchanged.
        String source = "precision highp float;\n" +
                "precision highp int;\n" +
                "\n" +
                "uniform mat4 uTextureMat;\n" +
                "\n" +
                "attribute vec4 aVertexCo;\n" +
                "attribute vec2 aTextureCo;\n" +
                "\n" +
                "varying vec2 vTextureCo;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = aVertexCo;\n" +
                "    vTextureCo = (uTextureMat*vec4(aTextureCo,0,1)).xy;\n" +
                "}";

        return source;
    }

    @Override
    protected String getFragment() {
        return "#extension GL_OES_EGL_image_external : require\n" +
                "\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCo;\n" +
                "uniform samplerExternalOES uTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D( uTexture, vTextureCo);\n" +
                "}\n";
    }
}
