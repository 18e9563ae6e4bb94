/*
 * Turns a MeshModel into direct, native-order buffers that GL reads at draw time, and fetches each
 * index group's texture from the context's texture manager. A draw is bindAttributes, then
 * drawMesh, then unbindAttributes, all with the same program. pause, resume and reset forward to
 * each loaded texture, and dispose releases the textures from the manager.
 */
package com.uc.falcon.graphics.core;

import android.opengl.GLES20;

import com.uc.falcon.base.Disposable;
import com.uc.falcon.base.SourceState;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.data.model.mesh.IndexGroup;
import com.uc.falcon.data.model.mesh.MeshModel;
import com.uc.falcon.data.model.mesh.MeshPart;
import com.uc.falcon.data.model.mesh.VertexAttribute;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.graphics.texture.ITexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Client-side vertex and index arrays of a mesh, with the textures of its materials. Attributes
 * are bound by name to whatever program draws the mesh.
 */
public class MeshBuffers implements Disposable {
    private final MeshModel model;
    private final FloatBuffer vertices;
    /**
     * Bytes per vertex: the sum of attribute components times 4, since the vertices are floats.
     */
    private final int stride;
    private final int vertexCount;
    private ShortBuffer[] indices;
    private ITexture[] textures;
    /**
     * Attribute locations found by the last bindAttributes; unbindAttributes disables the same
     * arrays.
     */
    private int[] locations;
    private FalconContext context;

    public MeshBuffers(FalconContext context, MeshModel model) {
        this(context, model, true);
    }

    /**
     * @param sharedTextures false gives this mesh its own texture entries, so disposing them does
     *                       not reach other meshes loaded from the same model
     */
    public MeshBuffers(FalconContext context, MeshModel model, boolean sharedTextures) {
        this.context = context;
        this.model = model;
        int components = 0;
        for (VertexAttribute attribute : model.attributes) {
            components += attribute.components;
        }
        this.stride = components * 4;
        // Example: position 2 plus texture coordinate 2 gives 4 components and a stride of 16, so
        // the 16-float quad has 4 vertices. Zero components yield 0 vertices instead of dividing
        // by zero.
        this.vertexCount = components == 0 ? 0 : model.vertices.length / components;
        // Direct and in native byte order because GL reads this memory itself; the position goes
        // back to 0 so that reads start at the first float.
        vertices = ByteBuffer.allocateDirect(model.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(model.vertices).position(0);

        if (model.bones != null) {
            indices = new ShortBuffer[model.bones.length];
            textures = new ITexture[model.bones.length];
            for (int i = 0; i < model.bones.length; i++) {
                IndexGroup group = model.bones[i];
                // Two bytes per short index; indices and textures run parallel to model.bones.
                indices[i] = ByteBuffer.allocateDirect(group.indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
                indices[i].put(group.indices).position(0);
                MeshPart part = model.partsByName != null && group.materialName != null
                        ? model.partsByName.get(group.materialName) : null;
                if (context != null && part != null && part.textureName != null) {
                    // A shared key lets meshes with the same texture name use one manager entry;
                    // appending this object's identity hash keeps a separate entry per instance.
                    String key = sharedTextures ? part.textureName : part.textureName + "@" + System.identityHashCode(this);
                    textures[i] = context.getTextureManager().addTexture(part.textureName, key, context);
                    if (textures[i] != null) {
                        textures[i].load();
                    }
                }
            }
        }
    }

    public void bindAttributes(ShaderProgram program) {
        locations = new int[model.attributes.length];
        int offset = 0;
        for (int i = 0; i < model.attributes.length; i++) {
            VertexAttribute attribute = model.attributes[i];
            int location = GLES20.glGetAttribLocation(program.programId, attribute.alias);
            locations[i] = location;
            if (location >= 0) {
                // Moves the buffer start to this attribute's first float, and the stride then
                // steps GL through the interleaved vertices. For x, y, u, v the texture coordinate
                // starts 2 floats (8 bytes) in.
                vertices.position(offset);
                GLES20.glEnableVertexAttribArray(location);
                // Normalization applies only to non-float types; attributes the program lacks
                // (location -1) are skipped.
                GLES20.glVertexAttribPointer(location, attribute.components, attribute.type,
                        attribute.type != GLES20.GL_FLOAT && attribute.normalized, stride, vertices);
            }
            offset += attribute.components;
        }
        // Reset so that later position-based reads start at the first vertex.
        vertices.position(0);
    }

    public void drawMesh(ShaderProgram program) {
        if (indices == null) {
            // With no index groups, draws all vertices in order with the model's draw mode.
            GLES20.glDrawArrays(model.drawMode, 0, vertexCount);
            return;
        }
        for (int i = 0; i < indices.length; i++) {
            if (textures[i] != null) {
                // Each group's texture goes to unit 0; a group without a texture draws with
                // whatever is already bound there.
                textures[i].bind(0);
            }
            indices[i].position(0);
            GLES20.glDrawElements(model.bones[i].drawMode, model.bones[i].indices.length, GLES20.GL_UNSIGNED_SHORT, indices[i]);
        }
    }

    public void unbindAttributes(ShaderProgram program) {
        if (locations != null) {
            for (int location : locations) {
                if (location >= 0) {
                    GLES20.glDisableVertexAttribArray(location);
                }
            }
        }
    }

    public boolean areTexturesReady() {
        if (textures != null) {
            for (ITexture texture : textures) {
                // A null slot counts as ready; any loaded texture that is not yet Active makes the
                // mesh not ready.
                if (texture != null && texture.getTextureInfo().state != SourceState.Active) {
                    return false;
                }
            }
        }
        return true;
    }

    public void disposeTextures() {
        if (textures != null && context != null) {
            for (int i = 0; i < textures.length; i++) {
                // Each slot is cleared after removal; without a context, as for MeshBuilder
                // meshes, nothing happens.
                context.getTextureManager().removeTexture(textures[i]);
                textures[i] = null;
            }
        }
    }

    public void pause() {
        forEachTexture(0);
    }

    public void resume() {
        forEachTexture(1);
    }

    public void reset() {
        forEachTexture(2);
    }

    private void forEachTexture(int action) {
        if (textures != null) {
            for (ITexture texture : textures) {
                if (texture == null) {
                    continue;
                }
                // Action 0 pauses, 1 resumes, and any other value resets.
                if (action == 0) {
                    texture.pause();
                } else if (action == 1) {
                    texture.resume();
                } else {
                    texture.reset();
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Only the textures need releasing; the vertex and index buffers are Java objects left to
        // the garbage collector.
        disposeTextures();
    }

    /**
     * Builds a textureless mesh, by default the full-screen quad (x, y, u, v per vertex) drawn as a
     * triangle strip.
     */
    public static class MeshBuilder {
        /**
         * Four vertices of x, y, u, v; in strip order they form two triangles covering -1..1 with
         * texture coordinates 0..1.
         */
        private float[] vertices = {
                -1, -1, 0, 0,
                1, -1, 1, 0,
                -1, 1, 0, 1,
                1, 1, 1, 1};
        private VertexAttribute[] attributes = {
                new VertexAttribute(DataUsage.Position, 2),
                new VertexAttribute(DataUsage.TextureCoordinate, 2)};

        public MeshBuilder setVertices(float[] vertices) {
            this.vertices = vertices;
            return this;
        }

        public MeshBuilder setAttributes(VertexAttribute[] attributes) {
            this.attributes = attributes;
            return this;
        }

        public MeshBuffers build() {
            MeshModel model = new MeshModel();
            model.attributes = attributes;
            model.vertices = vertices;
            // Always a triangle strip, even when setVertices supplies other data; the null context
            // below means the mesh never loads textures.
            model.drawMode = GLES20.GL_TRIANGLE_STRIP;
            int components = 0;
            for (VertexAttribute attribute : attributes) {
                components += attribute.components;
            }
            model.componentCount = components;
            model.vertexCount = vertices.length / components;
            return new MeshBuffers(null, model);
        }
    }
}
