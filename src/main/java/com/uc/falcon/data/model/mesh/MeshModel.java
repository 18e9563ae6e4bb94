package com.uc.falcon.data.model.mesh;

import java.util.HashMap;

/**
 * Holds the parts by name plus one interleaved vertex array. Each vertex takes componentCount
 * floats, 5 by default.
 */
public class MeshModel {
    /**
     * 部位
     */
    public HashMap<String, MeshPart> partsByName;

    /**
     * 总顶点数
     */
    public int vertexCount;

    /**
     * 总顶点数组，包含每个顶点的各项属性数据
     */
    public float[] vertices;

    /**
     * 顶点属性
     */
    public VertexAttribute[] attributes;

    /**
     * 总顶点数组数中每个顶点的占位数
     */
    public int componentCount = 5;

    /**
     * 骨骼
     */
    public IndexGroup[] bones;

    /**
     * GL primitive drawn when there are no index groups.
     */
    public int drawMode = 4;

}
