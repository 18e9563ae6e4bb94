/*
 * Holds the shader variables of one kind, attributes or uniforms, found in a linked GL program,
 * keyed by GL location so a name lookup can return that location.
 */
package com.garbeto.media.nier.bean.program;

import android.util.SparseArray;

class AttributeData {

    private AttributeType type;

    public SparseArray<ShaderVariable> variables = new SparseArray<>();

    AttributeData(AttributeType type) {
        this.type = type;
    }

    /**
     * A name the program does not expose (location -1) is not stored and null is returned; a
     * second name with the same location replaces the first in the SparseArray.
     */
    public ShaderVariable addVariable(int programId, String name) {
        ShaderVariable variable = null;
        if (type == AttributeType.Attribute) {
            variable = ShaderVariable.createAttribute(programId, name);
            if (variable != null) {
                variables.put(variable.getLocation(), variable);
            }
        } else if (type == AttributeType.Uniform) {
            variable = ShaderVariable.createUniform(programId, name);
            if (variable != null) {
                variables.put(variable.getLocation(), variable);
            }
        }
        return variable;
    }

    /**
     * Linear scan by name; -1 means the name was never added or had no location, and callers treat
     * -1 as "skip".
     */
    public int locationOf(String name) {
        int location = -1;
        for (int i = 0; i < variables.size(); i++) {
            ShaderVariable variable = variables.valueAt(i);
            if (name.equals(variable.getName())) {
                location = variable.getLocation();
                break;
            }
        }
        return location;
    }

    public enum AttributeType {
        Attribute, Uniform
    }

}
