/*
 * Stores either attribute keys or uniform keys, chosen once at construction and indexed by GL
 * location, and answers name lookups for the shader setters. Names GL can't locate are never
 * stored.
 */
package com.uc.falcon.graphics.program;

import android.util.SparseArray;

public class GlKeyCollection {
    public enum Type{
        Attrib,
        Uniform
    }

    private Type type;
    private SparseArray<GlKey> keys;

    public GlKeyCollection(Type type){
        this.keys = new SparseArray<>();
        this.type = type;
    }

    public GlKey addKey(int program, String name){
        GlKey key = null;

        if(this.type == Type.Attrib){
            key = GlKey.createAttrib(program, name);

            if(key != null){
                this.keys.put(key.getLocation(), key);
            }
        }else if(this.type == Type.Uniform){
            key = GlKey.createUniform(program, name);

            if(key != null){
                this.keys.put(key.getLocation(), key);
            }
        }

        return key;
    }

    /**
     * Linear scan by name; returns -1 when the name isn't stored, the same value GL uses for no
     * location, so callers skip the GL call.
     */
    public int getLocation(String name){
        for(int i=0; i < this.keys.size(); i++){
            GlKey key = this.keys.valueAt(i);

            if(name.equals(key.getName())){
                return key.getLocation();
            }
        }

        return -1;
    }

    public void clear(){
        this.keys.clear();
    }
}
