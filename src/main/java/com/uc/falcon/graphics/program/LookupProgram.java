/*
 * Registers two extra uniforms on top of TextureProgram's and supplies a fragment shader that
 * grades each pixel through a tiled lookup texture.
 */
package com.uc.falcon.graphics.program;

/**
 * Colour grading through a 512x512 lookup table of 8x8 tiles (uTexture1), mixed with the input
 * (uTexture) by uIntensity.
 */
public class LookupProgram extends TextureProgram {
    @Override
    protected void onProgramCompileSuccess(int programId) {
        super.onProgramCompileSuccess(programId);
        // These keys are added after the base class has handled the same program id, and each name
        // must match a uniform declared in the shader.
        this.uniforms.addKey(programId, "uTexture1");
        this.uniforms.addKey(programId, "uIntensity");
    }

    @Override
    protected String getFragment() {
        // The blue channel picks two of the 64 tiles. For b=0.5, blue=31.5, which gives tile 31
        // (column 7, row 3) and tile 32 (column 0, row 4), mixed half and half. Red and green are
        // inset by half a texel so samples stay inside a tile. Alpha is kept from the input.
        return "precision highp float;\n" +
                "varying vec2 vTextureCo;\n" +
                "uniform sampler2D uTexture;\n" +
                "uniform sampler2D uTexture1;\n" +
                "uniform float uIntensity;\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(uTexture, vTextureCo);\n" +
                "    float blue = color.b * 63.0;\n" +
                "    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
                "    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
                "    vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "    vec4 c1 = texture2D(uTexture1, q1 * 0.125 + rg);\n" +
                "    vec4 c2 = texture2D(uTexture1, q2 * 0.125 + rg);\n" +
                "    vec4 graded = mix(c1, c2, fract(blue));\n" +
                "    gl_FragColor = mix(color, vec4(graded.rgb, color.a), uIntensity);\n" +
                "}";
    }
}
