/*
 * Texture program whose vertex shader multiplies each position by uProjectionMat, which is
 * registered after linking; texture coordinates pass through and the fragment shader is inherited.
 * ShaderProgram.setUniformMatrix(float[]) writes to this uniform.
 */
package com.uc.falcon.graphics.program;

public class ProjectionProgram extends TextureProgram {
    @Override
    protected void onProgramCompileSuccess(int programId) {
        super.onProgramCompileSuccess(programId);

        this.uniforms.addKey(programId, "uProjectionMat");
    }

    @Override
    protected String getVertex() {
        // With the identity matrix this behaves like the plain TextureProgram vertex shader.
        String source = "precision highp float;\n" +
                "precision highp int;\n" +
                "\n" +
                "uniform mat4 uProjectionMat;\n" +
                "\n" +
                "attribute vec4 aVertexCo;\n" +
                "attribute vec2 aTextureCo;\n" +
                "\n" +
                "varying vec2 vTextureCo;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uProjectionMat*aVertexCo;\n" +
                "    vTextureCo = aTextureCo;\n" +
                "}";

        return source;
    }
}
