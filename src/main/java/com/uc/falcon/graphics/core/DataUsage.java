/*
 * Names the three kinds of vertex attribute and the shader attribute name each one binds to; a
 * shader must declare exactly these names to be found.
 */
package com.uc.falcon.graphics.core;

/**
 * What a vertex attribute holds; toString gives the attribute name the programs declare.
 */
public enum DataUsage {
    Position("aVertexCo"),
    TextureCoordinate("aTextureCo"),
    Normal("aNormal");

    private final String alias;

    DataUsage(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return alias;
    }
}
