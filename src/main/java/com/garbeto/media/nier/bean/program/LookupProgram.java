/*
 * Extends NoMatrixProgram's shader with colour grading: blue picks two neighbouring tiles of the
 * lookup image, red and green pick the spot inside a tile, and the two samples are blended by the
 * fractional part of blue.
 */
package com.garbeto.media.nier.bean.program;

/**
 * NoMatrixProgram that grades the colour through a 512x512 lookup table of 8x8 tiles (uLookup),
 * mixed with the input by uIntensity.
 */
public class LookupProgram extends NoMatrixProgram {

    @Override
    protected void bindLocations(int programId) {
        super.bindLocations(programId);
        // Registered after the parent's uniforms, so both names can be set on this program.
        uniforms.addVariable(programId, "uLookup");
        uniforms.addVariable(programId, "uIntensity");
    }

    @Override
    protected String fragmentShaderSource() {
        // For b = 0.5, blue = 31.5: floor 31 is tile (7,3), ceil 32 is tile (0,4), and fract 0.5
        // weights them equally. rg maps 0 to the first texel centre (0.5/512) and 1 to the last
        // (63.5/512) of a 0.125-wide tile. uIntensity 0 keeps the input, 1 gives the graded
        // colour, and alpha always comes from the input.
        return "precision highp float;\n" +
                "varying vec2 vTextureCo;\n" +
                "uniform sampler2D uTexture;\n" +
                "uniform sampler2D uLookup;\n" +
                "uniform float uIntensity;\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(uTexture, vTextureCo);\n" +
                "    float blue = color.b * 63.0;\n" +
                "    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
                "    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
                "    vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "    vec4 graded = mix(texture2D(uLookup, q1 * 0.125 + rg), texture2D(uLookup, q2 * 0.125 + rg), fract(blue));\n" +
                "    gl_FragColor = mix(color, vec4(graded.rgb, color.a), uIntensity);\n" +
                "}";
    }
}
