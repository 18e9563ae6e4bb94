/*
 * MeshBuffers draws each group with its own drawMode, as GL_UNSIGNED_SHORT indices into the shared
 * vertex array.
 */
package com.uc.falcon.data.model.mesh;

/**
 * Indices of one group of a mesh, drawn with the texture of its material.
 */
public class IndexGroup {
    public String name;
    public String materialName;
    public short[] indices;
    public int drawMode;
}
