/*
 * Default textured program: its vertex shader passes positions and texture coordinates through
 * unchanged, so positions must already be in clip space, and its fragment shader outputs the
 * sampled texture color. After linking, it registers the position and texture coordinate
 * attributes and the main sampler under the names returned by three getters. Subclasses override
 * those getters when their shaders use other names.
 */
package com.uc.falcon.graphics.program;

public class TextureProgram extends ShaderProgram{
    /**
     * The names returned here must match the shader source; otherwise lookups find no key and the
     * setters do nothing.
     */
    public String getVertexCoordName(){
        return "aVertexCo";
    }

    public String getTextureCoordName(){
        return "aTextureCo";
    }

    public String getMainTextureName(){
        return "uTexture";
    }

    @Override
    protected void onDispose() {

    }

    @Override
    protected void onProgramCompileSuccess(int programId) {
        this.attribs.addKey(programId, getVertexCoordName());
        this.attribs.addKey(programId, getTextureCoordName());
        this.uniforms.addKey(programId, getMainTextureName());
    }

    @Override
    protected String getVertex() {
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
    protected String getFragment() {
        return "precision highp float;\n" +
                "varying vec2 vTextureCo;\n" +
                "uniform sampler2D uTexture;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D( uTexture, vTextureCo);\n" +
                "}";
    }

}
