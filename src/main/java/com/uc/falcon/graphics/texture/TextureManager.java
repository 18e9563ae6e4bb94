/*
 * Caches textures by key in a concurrent map. Each texture is created through TextureDispatcher on
 * first request, and the cached one is returned afterwards. update drives every cached texture
 * each frame. glDestroy frees only GL textures so later updates can rebuild them, while clear
 * releases sources and empties the cache.
 */
package com.uc.falcon.graphics.texture;

import com.uc.falcon.base.ITime;
import com.uc.falcon.core.FalconContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextureManager {

    private ConcurrentHashMap<String, ITexture> textures = new ConcurrentHashMap<>();


    public void glInit() {

    }

    /**
     * Returns null when nothing is stored under the path.
     */
    public ITexture getTexture(String path) {
        return (textures.containsKey(path) ? textures.get(path) : null);
    }

    public ITexture addTexture(String path) {
        return addTexture(path,path, null);
    }

    public ITexture addTexture(String path, FalconContext context) {
        return addTexture(path,path, context);
    }

    public ITexture addTexture(String path, String key) {
        return addTexture(path,key, null);
    }

    /**
     * The key, not the path, decides reuse: a repeated key returns the first texture even for
     * another path or context. A null path returns null.
     */
    public ITexture addTexture(String path, String key, FalconContext context) {
        ITexture texture = null;
        if (path != null) {
            if (textures.containsKey(key)) {                       //已经存在了直接返回
                texture = textures.get(key);
            } else {
                texture = createTexture(path, context);
                if (texture == null) {
                    texture = textures.get(null);
                } else {
                    textures.put(key, texture);                     //新建完成直接加入到Map中
                }
            }
        }
        return texture;
    }


    /**
     * A texture the caller has loaded gets its GL texture on its next update here.
     */
    public void update(ITime time) {
        for (Map.Entry<String, ITexture> entry : textures.entrySet()) {
            entry.getValue().update(time);
        }
    }

    /**
     * GL texture and source are freed before one entry holding this texture is removed by value.
     */
    public void removeTexture(ITexture texture) {
        if (texture != null && textures.containsValue(texture)) {
            texture.dispose();
            texture.release();
            textures.values().remove(texture);
        }
    }


    /**
     * Moves each Active texture back to Init. Sources stay loaded, so the next update recreates
     * the GL textures.
     */
    public void glDestroy() {
        if (textures != null) {
            for (Map.Entry<String, ITexture> entry : textures.entrySet()) {
                entry.getValue().dispose();
            }
        }
    }


    /**
     * Each texture is released before the map is emptied; GL textures are not freed here,
     * glDestroy does that.
     */
    public void clear() {

        if (textures != null) {
            //释放所有的纹理
            for (Map.Entry<String, ITexture> entry : textures.entrySet()) {
                entry.getValue().release();
            }
            textures.clear();
        }
    }

    /**
     * The key is the file path whose extension chooses the implementation.
     */
    public ITexture createTexture(String key, FalconContext context) {
        return new TextureDispatcher(key, context);
    }

}
