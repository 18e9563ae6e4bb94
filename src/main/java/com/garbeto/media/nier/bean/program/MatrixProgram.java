/*
 * Same texture-sampling program as NoMatrixProgram, but the vertex shader multiplies each vertex
 * by uMVPMatrix, so GlProgram.setMvpMatrix takes effect; the fragment shader is inherited.
 */
package com.garbeto.media.nier.bean.program;

// 带矩阵变换功能的program
public class MatrixProgram extends NoMatrixProgram {

    @Override
    protected void bindLocations(int programId) {
        // Keeps the parent's aVertexCo, aTextureCo and uTexture bindings and adds the matrix
        // uniform.
        super.bindLocations(programId);
        uniforms.addVariable(programId, "uMVPMatrix");
    }

    @Override
    protected String vertexShaderSource() {
        return "precision highp float;\n" +
                "precision highp int;\n" +
                "\n" +
                "uniform mat4 uMVPMatrix;\n" +
                "\n" +
                "attribute vec4 aVertexCo;\n" +
                "attribute vec2 aTextureCo;\n" +
                "\n" +
                "varying vec2 vTextureCo;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uMVPMatrix * aVertexCo;\n" +
                "    vTextureCo = aTextureCo;\n" +
                "}";
    }
}
