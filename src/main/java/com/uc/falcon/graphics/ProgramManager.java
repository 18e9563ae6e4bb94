/*
 * Caches shader programs by name and a lazily built full-screen quad, both under the instance
 * lock. createCullFaceMesh builds a fresh, uncached ellipsoid mesh on every call.
 */
package com.uc.falcon.graphics;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.data.model.mesh.MeshModel;
import com.uc.falcon.data.model.mesh.VertexAttribute;
import com.uc.falcon.graphics.core.DataUsage;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ProjectionProgram;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.graphics.program.TextureProgram;

import java.util.HashMap;

/**
 * Programs and the full-screen quad shared by the filters of one engine instance. Programs are
 * built on first compile() and rebuilt after glDestroy.
 */
public class ProgramManager {
    private final HashMap<String, ShaderProgram> programs = new HashMap<>();
    private MeshBuffers quad;

    /**
     * "default" draws with uProjectionMat, "base2d" draws as is, "cullface" writes depth only.
     */
    public synchronized ShaderProgram getProgram(String name) {
        // One program object per name; every name other than "default" and "cullface", "base2d"
        // included, gets its own TextureProgram.
        ShaderProgram program = programs.get(name);
        if (program == null) {
            switch (name) {
                case "default":
                    program = new ProjectionProgram();
                    break;
                case "cullface":
                    program = new CullFaceProgram();
                    break;
                default:
                    program = new TextureProgram();
                    break;
            }
            programs.put(name, program);
        }
        return program;
    }

    public synchronized MeshBuffers getMeshBuffers() {
        if (quad == null) {
            // Built without a context, so the quad has no textures; every caller shares this one
            // instance.
            quad = new MeshBuffers.MeshBuilder().build();
        }
        return quad;
    }

    /**
     * An ellipsoid around the head in the face model's space, drawn before a 3D model so that the
     * parts of the model behind the head fail the depth test.
     */
    public MeshBuffers createCullFaceMesh(FalconContext context) {
        final int rings = 16, segments = 24;
        final float cx = 0, cy = 6, cz = -6, rx = 7.5f, ry = 11, rz = 8;
        MeshModel model = new MeshModel();
        model.attributes = new VertexAttribute[]{new VertexAttribute(DataUsage.Position, 3)};
        model.componentCount = 3;
        // Each of the 16 x 24 cells is two triangles of 3 vertices with 3 floats each, giving 2304
        // vertices and 6912 floats.
        float[] vertices = new float[rings * segments * 6 * 3];
        int n = 0;
        for (int r = 0; r < rings; r++) {
            // t is the angle from the +Y axis (0 to pi) and p the angle around that axis. In the
            // first and last rings, one of each cell's two triangles has two vertices at the pole
            // and so has zero area.
            double t0 = Math.PI * r / rings, t1 = Math.PI * (r + 1) / rings;
            for (int s = 0; s < segments; s++) {
                double p0 = 2 * Math.PI * s / segments, p1 = 2 * Math.PI * (s + 1) / segments;
                double[][] quad = {{t0, p0}, {t1, p0}, {t1, p1}, {t0, p0}, {t1, p1}, {t0, p1}};
                for (double[] tp : quad) {
                    vertices[n++] = cx + rx * (float) (Math.sin(tp[0]) * Math.cos(tp[1]));
                    vertices[n++] = cy + ry * (float) Math.cos(tp[0]);
                    vertices[n++] = cz + rz * (float) (Math.sin(tp[0]) * Math.sin(tp[1]));
                }
            }
        }
        model.vertices = vertices;
        model.vertexCount = vertices.length / 3;
        model.drawMode = GLES20.GL_TRIANGLES;
        return new MeshBuffers(context, model);
    }

    public void glInit() {
    }

    public synchronized void glDestroy() {
        // Disposes each program but keeps the map entries, so getProgram afterwards returns the
        // same objects.
        for (ShaderProgram program : programs.values()) {
            program.dispose();
        }
    }

    private static class CullFaceProgram extends ProjectionProgram {
        @Override
        protected String getFragment() {
            // Keeps ProjectionProgram's vertex stage; the fragment stage outputs transparent black
            // for every pixel.
            return "precision mediump float;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = vec4(0.0);\n" +
                    "}";
        }
    }
}
