/*
 * Pairs a shader variable name with its location in a linked program; the two factories are the
 * only way to build one, and they return null when GL reports -1, as for a name that is absent or
 * not actively used.
 */
package com.uc.falcon.graphics.program;

import android.opengl.GLES20;

public class GlKey {
    private int location;
    private String name;

    private GlKey(){

    }

    /**
     * Needs a current GL context and a linked program.
     */
    public static GlKey createAttrib(int program, String name){
        int location = GLES20.glGetAttribLocation(program, name);
        GlKey key = null;

        if(location != -1) {
            key = new GlKey();
            key.name = name;
            key.location = location;
        }

        return key;
    }

    public static GlKey createUniform(int program, String name){
        int location = GLES20.glGetUniformLocation(program, name);
        GlKey key = null;

        if(location != -1){
            key = new GlKey();
            key.name = name;
            key.location = location;
        }

        return key;
    }

    public int getLocation(){
        return location;
    }

    public String getName(){
        return this.name;
    }
}
