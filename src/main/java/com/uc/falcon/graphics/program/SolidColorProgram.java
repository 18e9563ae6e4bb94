/*
 * Program that fills geometry with transparent black (0,0,0,0) whatever its input, positioning
 * vertices by uProjectionMat. It extends ShaderProgram directly, so it registers only aVertexCo
 * and uProjectionMat and has no texture coordinate attribute.
 */
package com.uc.falcon.graphics.program;

public class SolidColorProgram extends ShaderProgram {
    @Override
    protected void onDispose() {

    }

    @Override
    protected void onProgramCompileSuccess(int programId) {
        this.attribs.addKey(programId, "aVertexCo");
        this.uniforms.addKey(programId, "uProjectionMat");
    }

    @Override
    protected String getVertex() {
        return "precision highp float;\n" +
                "precision highp int;\n" +
                "\n" +
                "uniform mat4 uProjectionMat;\n" +
                "\n" +
                "attribute vec4 aVertexCo;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uProjectionMat*aVertexCo;\n" +
                "}";
    }

    @Override
    protected String getFragment() {
        // main never reads the declared vTextureCo or uTexture, so every fragment gets alpha 0.
        return "precision highp float;\n" +
                "varying vec2 vTextureCo;\n" +
                "uniform sampler2D uTexture;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_FragColor = vec4(0.0,0.0,0.0,0.0);\n" +
                "}";
    }
}
