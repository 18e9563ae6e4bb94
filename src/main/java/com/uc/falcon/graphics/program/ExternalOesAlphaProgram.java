/*
 * Samples an external texture laid out as two halves side by side. Color comes from the left half
 * at x/2, and alpha from the red channel of the matching point in the right half, 0.5 further
 * along; for x 0.8 these are 0.4 and 0.9.
 */
package com.uc.falcon.graphics.program;

public class ExternalOesAlphaProgram extends ExternalOesProgram {
    @Override
    protected String getFragment() {
        return "#extension GL_OES_EGL_image_external : require\n" +
                "\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCo;\n" +
                "uniform samplerExternalOES uTexture;\n" +
                "\n" +
                "void main() {\n" +
                "    vec2 point=vec2(vTextureCo.x/2.0,vTextureCo.y);\n" +
                "    vec4 color = texture2D( uTexture, point);\n" +
                "    color.a=texture2D( uTexture, point+vec2(0.5,0.0)).r;\n" +
                "    gl_FragColor=color;\n" +
                "}";
    }
}
