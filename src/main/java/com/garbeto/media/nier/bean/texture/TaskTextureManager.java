/*
 * Hands out textures for render tasks. getTexture builds one by task type on first request and
 * caches it under the task, updateAll advances every cached texture with the given time, and
 * release or releaseAll free them. init must run first because it loads the shared empty texture.
 * The cache is a plain HashMap with no locking; only getInstance synchronizes.
 */
package com.garbeto.media.nier.bean.texture;

import com.garbeto.media.nier.bean.core.RenderTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton caching one texture per RenderTask and owning the shared empty texture.
 */
public class TaskTextureManager {

    /**
     * volatile lets the double-checked locking in getInstance() publish a fully built instance.
     */
    private static volatile TaskTextureManager instance = null;

    public static TaskTextureManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check, made while
        // holding the lock, stops two racing threads from both constructing one.
        if(instance == null) {
            synchronized (TaskTextureManager.class) {
                if(instance == null) {
                    instance = new TaskTextureManager();
                }
            }
        }
        return instance;
    }

    private EmptyTexture emptyTexture;

    /**
     * Lookups rely on RenderTask equals and hashCode.
     */
    private HashMap<RenderTask, Texture> textures = new HashMap<>();

    public int getEmptyTextureId() {
        return emptyTexture.getTextureId();
    }

    /**
     * Must run before getEmptyTextureId() or releaseAll(), which dereference emptyTexture.
     */
    public void init() {
        emptyTexture = new EmptyTexture();
        emptyTexture.load();
    }

    /**
     * Null task gives null; otherwise each task gets one texture, created on first request and
     * then reused.
     */
    public Texture getTexture(RenderTask task) {
        if(task == null) {
            return null;
        }
        final Texture texture;
        // The map only ever receives values from createTexture, which never returns null, so a hit
        // always yields a texture.
        if (textures.containsKey(task)) {
            texture = textures.get(task);
        } else {
            texture = createTexture(task);
            textures.put(task, texture);
        }
        return texture;
    }

    public void updateAll(long timeMs) {
        // Only cached textures advance; the shared empty texture from init() is not updated here.
        for(Map.Entry<RenderTask, Texture> entry : textures.entrySet()) {
            entry.getValue().update(timeMs);
        }
    }

    /**
     * Only cached textures are released; values().remove drops the first entry holding this
     * texture.
     */
    public void release(Texture texture) {
        if(texture == null) {
            return;
        }
        // containsValue scans every entry. A texture made by calling createTexture directly is
        // never cached, so it is left unreleased here.
        if(textures.containsValue(texture)) {
            texture.release();
            textures.values().remove(texture);
        }
    }

    /**
     * Afterwards getEmptyTextureId() returns -1 until init() runs again.
     */
    public void releaseAll() {
        // Cached textures are released before the map is cleared, and the shared empty texture is
        // released last.
        for(Map.Entry<RenderTask, Texture> entry : textures.entrySet()) {
            entry.getValue().release();
        }
        textures.clear();
        emptyTexture.release();
    }

    /**
     * Null sticker path or unknown type gives an empty texture. Type 2 is a file texture with
     * capture frame set, else a frame sequence; types 1 and 3 are file textures.
     */
    public Texture createTexture(RenderTask task) {
        Texture texture = null;
        // getStickerInfo() must not be null, since getTexture only screens out a null task. Each
        // empty texture made here is a new object, separate from the shared one.
        if(task.getStickerInfo().getPath() == null) {
            texture = new EmptyTexture();
        } else {
            switch (task.getType()) {
                case 2:
                    if(task.getStickerInfo().isCaptureFrame()) {
                        texture = new FileTexture(task);
                    } else {
                        texture = new FrameSequenceTexture(task);
                    }
                    break;
                case 1:
                case 3:
                    texture = new FileTexture(task);
                    break;
                default:
                    // do nothing
            }
        }
        // Covers the default branch, so callers never receive null.
        if(texture == null) {
            texture = new EmptyTexture();
        }
        return texture;
    }
}
