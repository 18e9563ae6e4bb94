/*
 * Base for a GL shader program whose subclasses supply the two shader sources, the variable names
 * to look up and any extra cleanup. link() gets a program id from GlLog.createProgram, treating -1
 * as failure, then fills the attribute and uniform tables that the location getters and uniform
 * setters read. Setters on a program that never linked find empty tables and do nothing. release()
 * deletes the program and clears the linked flag, so link() can build it again.
 */
package com.garbeto.media.nier.bean.program;

import android.opengl.GLES20;

import com.garbeto.media.nier.bean.core.Releasable;
import com.garbeto.media.opengl.GlLog;

public abstract class GlProgram implements Releasable {

    /**
     * Keeps link() from running twice and release() from running without a link.
     */
    private boolean linked;

    private int programId;

    protected AttributeData attributes = new AttributeData(AttributeData.AttributeType.Attribute);
    protected AttributeData uniforms = new AttributeData(AttributeData.AttributeType.Uniform);

    public void link() {
        if (!linked) {
            programId = GlLog.createProgram(vertexShaderSource(), fragmentShaderSource());
            // On -1 linked stays false, so a later link() call retries.
            if (programId != -1) {
                bindLocations(programId);
                linked = true;
            }
        }
    }

    public void use() {
        // glIsProgram skips ids that were deleted or never created as programs in the current
        // context.
        if (programId != -1 && GLES20.glIsProgram(programId)) {
            GLES20.glUseProgram(programId);
        }
    }

    public int getAttributeLocation(String name) {
        return attributes.locationOf(name);
    }

    public int getUniformLocation(String name) {
        return uniforms.locationOf(name);
    }

    // uniform变量设置系列
    public void setUniformInt(final String name, final int value) {
        int handle = uniforms.locationOf(name);
        if (handle != -1) {
            GLES20.glUniform1i(handle, value);
        }
    }

    private void setUniformMatrix(final String name, final float[] matrix) {
        int handle = uniforms.locationOf(name);
        if (handle != -1) {
            GLES20.glUniformMatrix4fv(handle, 1, false, matrix, 0);
        }
    }

    /**
     * Uploads one 4x4 column-major matrix; programs that do not bind uMVPMatrix, such as
     * NoMatrixProgram, get no call.
     */
    public void setMvpMatrix(float[] matrix) {
        setUniformMatrix("uMVPMatrix", matrix);
    }

    @Override
    public void release() {
        if (linked) {
            linked = false;
            if (programId != -1) {
                // Subclass cleanup runs before the program is deleted and before the id is reset
                // to -1.
                releaseExtras();
                GLES20.glDeleteProgram(programId);
                programId = -1;
            }
        }
    }

    protected abstract void bindLocations(int programId);
    protected abstract String vertexShaderSource();
    protected abstract String fragmentShaderSource();
    protected abstract void releaseExtras();
}
