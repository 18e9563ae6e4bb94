/*
 * Texture program whose vertex shader takes positions in 0..1 and maps them to clip space as x*2-1
 * and y*2-1, so 0 becomes -1 and 1 becomes 1; the fragment shader is inherited.
 */
package com.uc.falcon.graphics.program;

public class ClipSpaceProgram extends TextureProgram{
    @Override
    protected String getVertex() {
        return "precision highp float;\n" +
                "precision highp int;\n" +
                "attribute vec4 aVertexCo;\n" +
                "attribute vec2 aTextureCo;\n" +
                "\n" +
                "varying vec2 vTextureCo;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = vec4(aVertexCo.x*2.-1.,aVertexCo.y*2.-1.,0.,1.);\n" +
                "    vTextureCo = aTextureCo;\n" +
                "}";
    }
}
