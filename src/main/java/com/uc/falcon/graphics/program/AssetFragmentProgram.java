/*
 * Builds a texture program whose fragment shader is read from an asset path given at construction,
 * either as plain text or in an encoded form. After linking, it registers uLocal plus a fixed
 * number of numbered uParam uniforms.
 */
package com.uc.falcon.graphics.program;

import com.uc.falcon.Falcon;
import com.uc.falcon.core.FalconContext;

import java.io.IOException;
import java.io.StringReader;

public class AssetFragmentProgram extends TextureProgram {
    /**
     * Number of uParamN uniforms looked up after linking; with 3 they are uParam0, uParam1 and
     * uParam2.
     */
    private int paramCount;
    private String path;
    private boolean encoded;
    private FalconContext loader;

    public AssetFragmentProgram(FalconContext loader, String path, int paramCount){
        this.loader = loader;
        this.path = path;
        this.paramCount = paramCount;
    }

    /**
     * Must be set before compile, because getFragment reads the flag at that point.
     */
    public void setEncoded(boolean encoded){
        this.encoded = encoded;
    }

    @Override
    protected void onProgramCompileSuccess(int programId) {
        super.onProgramCompileSuccess(programId);

        this.uniforms.addKey(programId, "uLocal");

        for(int i =0; i < this.paramCount; i++){
            this.uniforms.addKey(programId, "uParam"+i);
        }
    }

    // Each encoded character holds (c * 3 + 21).
    private String decode(String value) throws IOException {
        StringReader reader = new StringReader(value);
        StringBuilder builder = new StringBuilder();

        int data;

        while((data = reader.read()) != -1){
            // Integer division reverses the stored form: 'A' (65) is stored as 216, and (216 - 21)
            // / 3 gives 65.
            builder.append((char)((data-21)/3));
        }

        return builder.toString();
    }

    @Override
    protected String getFragment() {
        if(this.encoded){
            try {
                return decode(Falcon.load(this.path, String.class));
            } catch (IOException e) {
                e.printStackTrace();
                return super.getFragment();
            }
        }else{
            String source = Falcon.load(this.path, String.class);

            // A missing asset falls back to the plain texture fragment shader.
            if(source == null){
                source = super.getFragment();
            }

            return source;
        }
    }
}
