/*
 * Describes one vertex attribute: its component count, GL data type, normalization flag and the
 * alias it binds to in a shader. Constructors taking a DataUsage derive the alias from that
 * usage's string form, while the alias constructors leave usage null. sizeInBytes is fixed at four
 * bytes per component whatever the type, whereas computeByteSize derives the size from the type.
 */
package com.uc.falcon.data.model.mesh;

import android.opengl.GLES20;

import com.uc.falcon.graphics.core.DataUsage;

@SuppressWarnings("unused")
public class VertexAttribute {
    public final DataUsage usage;

    public final int type;

    /**
     * 每个属性的组件数 position = 3, normal = 3, uv = 2, color = 4
     */
    public final int components;

    /**
     * 字节单位的总字节数
     */
    public final int sizeInBytes;

    /**
     * 是否需要归一化处理
     */
    public final boolean normalized;

    /**
     * 在着色器中执行别名
     */
    public String alias;

    public int location = 0;


    /**
     * 根据使用参数配置顶点属性
     */
    public VertexAttribute(DataUsage usage, int type, int components, boolean normalized) {
        this.usage = usage;
        this.type = type;
        this.components = components;
        this.normalized = normalized;
        this.alias = usage.toString();
        // Counts four bytes per component regardless of type, e.g. 3 components give 12 even when
        // type is a 2- or 1-byte GL type.
        this.sizeInBytes = components * 4;
    }

    public VertexAttribute(String alias, int type, int components, boolean normalized) {
        this.usage = null;
        this.type = type;
        this.components = components;
        this.normalized = normalized;
        this.alias = alias;
        this.sizeInBytes = components * 4;
    }

    public VertexAttribute(DataUsage usage, int type, int components) {
        this(usage, type, components, true);
    }

    public VertexAttribute(DataUsage usage, int components) {
        this(usage, GLES20.GL_FLOAT, components, true);
    }

    public VertexAttribute(String alias, int components) {
        this(alias, GLES20.GL_FLOAT, components, true);
    }

    /**
     * @return sizeInBytes = componentSize * number of components
     */
    public int computeByteSize() {
        int size = 0;
        switch (type) {
            case GLES20.GL_FLOAT:
            case GLES20.GL_FIXED:
            case GLES20.GL_INT:
                size = 4 * components;
                break;
            case GLES20.GL_SHORT:
            case GLES20.GL_UNSIGNED_SHORT:
                size = 2 * components;
                break;
            default:
                // Any other type, such as GL_BYTE or GL_UNSIGNED_BYTE, counts one byte per
                // component, so 4 components give 4.
                size = components;
                break;
        }
        return size;
    }
}
