/*
 * Holds one named mesh part: its texture name plus position, normal and texture-coordinate float
 * arrays.
 */
package com.uc.falcon.data.model.mesh;

public class MeshPart {
    /**
     * 部位名称
     */
    public String name;

    public String textureName;

    /**
     * 顶点数组
     */
    public float[] positions;

    /**
     * 法线数组
     */
    public float[] normals;

    /**
     * 纹理坐标
     */
    public float[] texCoords;
}
