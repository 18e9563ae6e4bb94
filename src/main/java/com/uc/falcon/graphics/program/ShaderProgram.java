/*
 * Base for GLSL programs: subclasses supply vertex and fragment source and, once the program
 * links, register the attribute and uniform names they use. compile builds the program once and
 * the callback fills the two key collections. Every by-name setter resolves a location from those
 * collections and silently skips names that were never registered. Uniform setters act on the
 * program currently bound, so use must come first. dispose deletes the GL program, while clean
 * forgets it without any GL call.
 */
package com.uc.falcon.graphics.program;

import android.opengl.GLES20;

import com.uc.falcon.base.Disposable;
import com.uc.falcon.graphics.core.GlHelper;

import java.nio.Buffer;

public abstract class ShaderProgram implements Disposable {
    /**
     * Default names shared with the built-in shaders of the subclasses.
     */
    public final static String ATTRIBUTE_POSITION = "aVertexCo";
    public final static String ATTRIBUTE_TEXTURE = "aTextureCo";

    public final static String UNIFORM_TEXTURE = "uTexture";
    public final static String UNIFORM_PROJECTION_MATRIX = "uProjectionMat";
    public final static String UNIFORM_TEXTURE_MATRIX = "uTextureMat";
    public final static String UNIFORM_WIDTH = "uWidth";
    public final static String UNIFORM_HEIGHT = "uHeight";

    private boolean isCompiled;

    protected GlKeyCollection attribs;
    protected GlKeyCollection uniforms;

    /**
     * Stays 0 until a successful compile; set to -1 by clean, and by dispose when it deletes the
     * program.
     */
    public int programId;

    public ShaderProgram(){
        this.isCompiled = false;

        this.attribs = new GlKeyCollection(GlKeyCollection.Type.Attrib);
        this.uniforms = new GlKeyCollection(GlKeyCollection.Type.Uniform);
    }

    public void compile(){
        if(!this.isCompiled){
            // getVertex and getFragment are called here, so subclass fields they read must already
            // be set. Any id not above 0 counts as failure: isCompiled stays false and the next
            // call tries again.
            this.programId = GlHelper.createProgram(getVertex(), getFragment());

            if(this.programId > 0){
                this.onProgramCompileSuccess(this.programId);
                this.isCompiled = true;
            }
        }
    }

    protected abstract String getVertex();
    protected abstract String getFragment();
    protected abstract void onProgramCompileSuccess(int programId);
    protected abstract void onDispose();

    public void use(){
        GLES20.glUseProgram(this.programId);
    }

    public int getAttribLocation(String name) {
        return this.attribs.getLocation(name);
    }

    public int getUniformLocation(String name) {
        return this.uniforms.getLocation(name);
    }

    public void setUniform1i(String name, int v0){
        int index = this.uniforms.getLocation(name);

        if(index != -1){
            GLES20.glUniform1i(index, v0);
        }
    }

    public void setUniform4fv(String name, float[] data, int offset){
        int index = this.uniforms.getLocation(name);

        if(index != -1){
            GLES20.glUniform4fv(index, 1, data, offset);
        }
    }

    /**
     * Chooses the call by argument count: 2 and 3 ints go to the vector forms, and any count other
     * than 1, 2 or 3 goes to glUniform4iv.
     */
    public void setUniformni(String name, int... data){
        int index = this.uniforms.getLocation(name);

        if(index != -1){
            if(data.length == 1){
                GLES20.glUniform1i(index, data[0]);
            }else if(data.length == 2){
                GLES20.glUniform2iv(index, 1, data, 0);
            }else if(data.length == 3 ){
                GLES20.glUniform3iv(index, 1, data, 0);
            }else{
                GLES20.glUniform4iv(index, 1, data, 0);
            }
        }
    }

    public void setUniform1f(String name, float v0){
        int index = this.uniforms.getLocation(name);

        if(index != -1){
            GLES20.glUniform1f(index, v0);
        }
    }

    public void setUniform2f(String name, float v0, float v1){
        int index = this.uniforms.getLocation(name);

        if(index != -1){
            GLES20.glUniform2f(index, v0, v1);
        }
    }

    public void setUniform3f(String name, float v0, float v1, float v2){
        int index = this.uniforms.getLocation(name);

        if(index != -1){
            GLES20.glUniform3f(index, v0, v1, v2);
        }
    }

    public void setUniform4f(String name, float v0, float v1, float v2, float v3){
        int index = this.uniforms.getLocation(name);

        if(index != -1){
            GLES20.glUniform4f(index, v0, v1, v2, v3);
        }
    }

    /**
     * Uploads one 4x4 matrix of 16 floats, column-major and not transposed, starting at index 0.
     */
    public void setUniformMatrix(String name, float[] data){
        int index = this.uniforms.getLocation(name);

        if(index != -1){
            GLES20.glUniformMatrix4fv(index, 1, false, data, 0);
        }
    }

    public void setUniformMatrix(float[] data){
        setUniformMatrix(UNIFORM_PROJECTION_MATRIX, data);
    }

    /**
     * The int overloads use the given location directly, with no name lookup or -1 check.
     */
    public void enableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    public void enableVertexAttribArray(String name) {
        int index = this.attribs.getLocation(name);

        if(index != -1){
            GLES20.glEnableVertexAttribArray(index);
        }
    }

    public void disableVertexAttribArray(int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    public void disableVertexAttribArray(String name) {
        int index = this.attribs.getLocation(name);

        if(index != -1){
            GLES20.glDisableVertexAttribArray(index);
        }
    }

    public void setVertexAttribute(int index, int size, int type, boolean normalized, int stride, int offset) {
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
    }

    public void setVertexAttribute(int index, int size, int type, boolean normalized, int stride, Buffer data) {
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, data);
    }

    @Override
    public void dispose() {
        // isCompiled is cleared first, so a second dispose does nothing. onDispose runs only while
        // GL still recognizes the program, before it is deleted, and registered keys are kept.
        if(this.isCompiled){
            this.isCompiled = false;

            if(GLES20.glIsProgram(this.programId)){
                this.onDispose();
                GLES20.glDeleteProgram(this.programId);
                this.programId = -1;
            }
        }
    }

    /**
     * Resets state with no GL call and drops all keys, so the next compile builds a fresh program
     * and registers its keys again.
     */
    public void clean(){
        this.isCompiled = false;
        this.programId = -1;

        this.attribs.clear();
        this.uniforms.clear();
    }
}
