package com.garbeto.media.nier.bean.texture;

import com.garbeto.media.nier.bean.core.Releasable;

public interface Texture extends Releasable {

    /**
     * Shown implementations bind to texture unit GL_TEXTURE0 plus index.
     */
    void bind(int index);

    /**
     * @param timeMs 待显示时间，用于顺序图等动画类资源
     */
    void update(long timeMs);

    /**
     * @return 纹理的宽
     */
    int getWidth();

    /**
     * @return 纹理的高
     */
    int getHeight();

    /**
     * @return 纹理的资源ID
     */
    int getTextureId();

    /**
     * 加载纹理到OpenGL中
     * @return 是否加载成功
     */
    int load();
}
