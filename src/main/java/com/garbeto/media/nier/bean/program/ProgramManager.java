/*
 * Process-wide registry of shader programs keyed by name: "default" with the matrix, "nomatrix"
 * and "lookup". linkAll and releaseAll simply loop over every entry, calling link() or release()
 * on each, and a release lets a later linkAll link them again.
 */
package com.garbeto.media.nier.bean.program;

import java.util.HashMap;
import java.util.Map;

public class ProgramManager {

    private static volatile ProgramManager instance = null;

    private HashMap<String, GlProgram> programs = new HashMap<>();

    /**
     * Double-checked locking; volatile on instance makes the fully constructed manager visible to
     * threads that skip the lock.
     */
    public static ProgramManager getInstance() {
        if (instance == null) {
            synchronized (ProgramManager.class) {
                if (instance == null) {
                    instance = new ProgramManager();
                }
            }
        }
        return instance;
    }

    public ProgramManager() {
        programs.put("default", new MatrixProgram());
        programs.put("nomatrix", new NoMatrixProgram());
        programs.put("lookup", new LookupProgram());
    }

    /**
     * Returns null for names not registered in the constructor.
     */
    public GlProgram getProgram(String name) {
        return programs.containsKey(name) ? programs.get(name) : null;
    }

    public void linkAll() {
        for (Map.Entry<String, GlProgram> entry : programs.entrySet()) {
            GlProgram program = entry.getValue();
            program.link();
        }
    }

    public void releaseAll() {
        for (Map.Entry<String, GlProgram> entry : programs.entrySet()) {
            GlProgram program = entry.getValue();
            program.release();
        }
    }

}
