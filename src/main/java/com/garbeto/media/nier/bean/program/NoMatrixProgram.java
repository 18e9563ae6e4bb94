/*
 * Draws a 2D texture with vertex positions passed straight through, so aVertexCo must already be
 * in clip space; the fragment shader samples uTexture at the interpolated texture coordinate.
 */
package com.garbeto.media.nier.bean.program;

public class NoMatrixProgram extends GlProgram {

    @Override
    protected void bindLocations(int programId) {
        // Names must match the shader sources exactly; a name with no location is left out of the
        // tables, and every later lookup for it returns -1.
        attributes.addVariable(programId, "aVertexCo");
        attributes.addVariable(programId, "aTextureCo");
        uniforms.addVariable(programId, "uTexture");
    }

    @Override
    protected String vertexShaderSource() {
        return "precision highp float;\n" +
                "precision highp int;\n" +
                "\n" +
                "attribute vec4 aVertexCo;\n" +
                "attribute vec2 aTextureCo;\n" +
                "\n" +
                "varying vec2 vTextureCo;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = aVertexCo;\n" +
                "    vTextureCo = aTextureCo;\n" +
                "}";
    }

    @Override
    protected String fragmentShaderSource() {
        return "precision highp float;\n" +
                "varying vec2 vTextureCo;\n" +
                "uniform sampler2D uTexture;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(uTexture, vTextureCo);\n" +
                "}";
    }

    /**
     * Only the GL program itself needs freeing, which GlProgram.release does.
     */
    @Override
    protected void releaseExtras() {

    }
}
