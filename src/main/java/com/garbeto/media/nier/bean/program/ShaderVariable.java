/*
 * Pairs a shader variable name with its GL location. The factories query a program and return null
 * instead of an object when the name has no location, so every instance holds a location other
 * than -1.
 */
package com.garbeto.media.nier.bean.program;

import android.opengl.GLES20;

public class ShaderVariable {

    private String name;
    private int location;

    public int getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    private ShaderVariable() {
    }

    /**
     * The program must already be linked; an attribute the shader compiler drops also yields -1
     * and therefore null.
     */
    public static ShaderVariable createAttribute(int programId, final String name) {
        int location = GLES20.glGetAttribLocation(programId, name);
        ShaderVariable attribute = null;
        if (location != -1) {
            attribute = new ShaderVariable();
            attribute.name = name;
            attribute.location = location;
        }
        return attribute;
    }

    public static ShaderVariable createUniform(int programId, final String name) {
        int location = GLES20.glGetUniformLocation(programId, name);
        ShaderVariable uniform = null;
        if (location != -1) {
            uniform = new ShaderVariable();
            uniform.location = location;
            uniform.name = name;
        }
        return uniform;
    }
}
