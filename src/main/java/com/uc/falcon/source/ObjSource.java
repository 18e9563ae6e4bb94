/*
 * Parses a Wavefront OBJ text stream into a MeshModel with an interleaved float vertex array and
 * one triangle index group per material. Parsing fills the positions, texCoords and normals lists
 * and a list of MeshGroup records. Each group collects index tuples for the faces that follow its
 * usemtl line. buildModel then expands those tuples into vertex data and clears all four lists.
 * Because this state lives in fields, one instance cannot parse two inputs at the same time. An
 * mtllib line loads a companion material file into named MeshPart records attached to the model.
 */
package com.uc.falcon.source;

import com.uc.falcon.Falcon;
import com.uc.falcon.State;
import com.uc.falcon.base.Output;
import com.uc.falcon.base.model.Input;
import com.uc.falcon.graphics.core.DataUsage;
import com.uc.falcon.data.model.mesh.IndexGroup;
import com.uc.falcon.data.model.mesh.MeshModel;
import com.uc.falcon.data.model.mesh.MeshPart;
import com.uc.falcon.data.model.mesh.VertexAttribute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class ObjSource implements Output {
    /**
     * Flat coordinate lists filled by parseObj and read by buildModel. Positions and normals hold
     * three floats per OBJ entry and texCoords two, so zero-based entry k starts at offset k*3 or
     * k*2.
     */
    private ArrayList<Float> positions = new ArrayList<>();
    private ArrayList<Float> normals = new ArrayList<>();
    private ArrayList<Float> texCoords = new ArrayList<>();
    /**
     * Groups are kept in first-seen order. buildModel emits index groups in this order and skips
     * any group with no indices.
     */
    private ArrayList<MeshGroup> groups = new ArrayList<>();

    @Override
    public Object output(Object in) {
        return parseObj((Input) in);
    }

    public MeshModel parseObj(Input input) {
        if (input.getType() == Input.Type.STREAM) {
            // Lines are split on single spaces, so two adjacent spaces produce an empty token.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input.getData()), 4096);
            String line;
            // Faces that appear before any usemtl line go into the group named default, which has
            // no material name.
            MeshGroup group = findOrCreateGroup("default");
            HashMap<String, MeshPart> materials = null;
            try {
                while (null != (line = reader.readLine())) {
                    String[] items = line.split(" ");
                    // Keywords are matched case-insensitively. Comments, blank lines and other
                    // keywords match no case and are skipped.
                    switch (items[0].toLowerCase()) {
                        case "mtllib":
                            int index = input.toString().lastIndexOf("/");
                            // The material path is resolved against the OBJ input's directory: for
                            // models/cube.obj and mtllib ./cube.mtl, the path loaded is
                            // models/cube.mtl.
                            materials = loadMaterials(input.toString().substring(0, index + 1) + items[1].replaceFirst("\\./", ""));
                            break;
                        // g lines are ignored, so faces are grouped only by material.
                        case "g":
                            break;
                        case "v":
                            positions.add(Float.parseFloat(items[1]));
                            positions.add(Float.parseFloat(items[2]));
                            positions.add(Float.parseFloat(items[3]));
                            break;
                        case "vt":
                            texCoords.add(Float.parseFloat(items[1]));
                            // The V coordinate is flipped to 1 - v, so an OBJ value of 0.25 is
                            // stored as 0.75.
                            texCoords.add(1.0f - Float.parseFloat(items[2]));
                            break;
                        case "vn":
                            normals.add(Float.parseFloat(items[1]));
                            normals.add(Float.parseFloat(items[2]));
                            normals.add(Float.parseFloat(items[3]));
                            break;
                        case "usemtl":
                            // A repeated usemtl name reuses its group, so later faces with that
                            // material are appended to the same group.
                            group = findOrCreateGroup(items[1]);
                            group.materialName = items[1];
                            break;
                        case "f":
                            // Each vertex appends a position index, then a texture index and then
                            // a normal index when present; buildModel reads the tuples back in
                            // this order.
                            ArrayList<Short> indices = group.indices;
                            // faces are split into a triangle fan around their first vertex
                            for (int i = 1; i < items.length - 2; i--) {
                                String[] attrs;
                                // first vertex of the face
                                attrs = items[1].split("/");
                                indices.add(parseIndex(attrs[0], positions.size()));
                                // vertexCount counts emitted triangle vertices, three per
                                // triangle, not distinct OBJ vertices.
                                group.vertexCount++;
                                // For the token 1//3 the split gives 1, an empty field and 3, so
                                // only position and normal indices are added. For 1/2 only
                                // position and texture indices are added.
                                if (attrs.length > 1 && attrs[1].length() > 0) {
                                    // The flags are set from each triangle's first vertex, and
                                    // buildModel applies them to every tuple in the group, so all
                                    // face tokens in a group must use the same slash layout.
                                    group.hasTexCoords = true;
                                    indices.add(parseIndex(attrs[1], texCoords.size()));
                                }
                                if (attrs.length > 2) {
                                    group.hasNormals = true;
                                    indices.add(parseIndex(attrs[2], normals.size()));
                                }
                                // next vertex
                                attrs = items[++i].split("/");
                                indices.add(parseIndex(attrs[0], positions.size()));
                                group.vertexCount++;
                                if (attrs.length > 1 && attrs[1].length() > 0) {
                                    indices.add(parseIndex(attrs[1], texCoords.size()));
                                }
                                if (attrs.length > 2) {
                                    indices.add(parseIndex(attrs[2], normals.size()));
                                }
                                // next vertex
                                attrs = items[++i].split("/");
                                indices.add(parseIndex(attrs[0], positions.size()));
                                group.vertexCount++;
                                if (attrs.length > 1 && attrs[1].length() > 0) {
                                    indices.add(parseIndex(attrs[1], texCoords.size()));
                                }
                                if (attrs.length > 2) {
                                    indices.add(parseIndex(attrs[2], normals.size()));
                                }
                            }
                            break;
                    }
                }
                // materials stays null when the file has no mtllib line, and the model's
                // partsByName is then null.
                return buildModel(materials);
            } catch (Exception ex) {
                // Any exception, such as a malformed number or a line with too few tokens, is
                // logged and reported here, and parseObj then returns null.
                Falcon.log(4, "source", "Analysis Obj " + input.toString() + " file failed：" + ex.getMessage());
                Falcon.report(8193, State.ERR_RESOURCE_FORMAT, "Analysis Obj " + input.toString() + " file failed：" + ex.getMessage(), null);
            }
        }
        return null;
    }

    /**
     * Expands the recorded index tuples into the model's interleaved float array. Each triangle
     * vertex becomes 3 position floats, plus 2 texture floats and 3 normal floats when its group
     * recorded them. The float count is summed per group: a group of 6 vertices with both extras
     * needs 6*3 + 6*2 + 6*3 = 48 floats. The attribute layout depends only on whether the whole
     * file had any normals or texture coordinates.
     */
    private MeshModel buildModel(HashMap<String, MeshPart> materials) {
        boolean hasNormals = normals.size() > 0;
        boolean hasTexCoords = texCoords.size() > 0;
        // One attribute for positions, plus one for texture coordinates and one for normals when
        // the file has them, giving 1 to 3 entries.
        int arraySize = 1 + (hasNormals ? 1 : 0) + (hasTexCoords ? 1 : 0);
        int vertexCount = 0;
        int indexCount = 0;
        int groupCount = 0;
        for (MeshGroup group : groups) {
            vertexCount += group.vertexCount;
            indexCount += group.vertexCount * 3;
            if (group.hasNormals) {
                indexCount += group.vertexCount * 3;
            }
            if (group.hasTexCoords) {
                indexCount += group.vertexCount * 2;
            }
            if (group.indices.size() > 0) {
                groupCount++;
            }
        }

        MeshModel model = new MeshModel();
        model.partsByName = materials;
        model.vertexCount = vertexCount;
        model.vertices = new float[indexCount];
        model.attributes = new VertexAttribute[arraySize];//通过申明数组大小不同 设定通用顶点标志
        // The attribute order is position, texture coordinate, normal, which matches the order in
        // which the fill loop below writes each vertex's floats.
        model.attributes[0] = new VertexAttribute(DataUsage.Position, 3);
        int idx = 1;
        if (hasTexCoords) {
            model.attributes[1] = new VertexAttribute(DataUsage.TextureCoordinate, 2);
            idx++;
        }
        if (hasNormals) {
            // idx is 2 when texture coordinates exist and 1 otherwise, so normals always come
            // after texture coordinates.
            model.attributes[idx] = new VertexAttribute(DataUsage.Normal, 3);
        }

        // One index group for each non-empty mesh group, as counted by groupCount above.
        model.bones = new IndexGroup[groupCount];
        int vertexIndex = 0;
        int arrayIndex = 0;
        int j = 0;
        int offset;
        for (MeshGroup group : groups) {
            if (group.indices.size() > 0) {
                int i = 0;
                while (i < group.indices.size()) {
                    // Each stored index is multiplied by the float width of its attribute: OBJ
                    // vertex 5 is stored as 4 and reads positions 12 to 14.
                    offset = group.indices.get(i++) * 3;
                    model.vertices[vertexIndex++] = positions.get(offset++);
                    model.vertices[vertexIndex++] = positions.get(offset++);
                    model.vertices[vertexIndex++] = positions.get(offset);
                    // Texture and normal indices are read only when the group's flags say they
                    // were recorded, which keeps i aligned with the tuple layout written during
                    // parsing.
                    if (group.hasTexCoords) {
                        offset = group.indices.get(i++) * 2;
                        model.vertices[vertexIndex++] = texCoords.get(offset++);
                        model.vertices[vertexIndex++] = texCoords.get(offset);
                    }
                    if (group.hasNormals) {
                        offset = group.indices.get(i++) * 3;
                        model.vertices[vertexIndex++] = normals.get(offset++);
                        model.vertices[vertexIndex++] = normals.get(offset++);
                        model.vertices[vertexIndex++] = normals.get(offset);
                    }
                }
                IndexGroup indexGroup = new IndexGroup();
                indexGroup.name = group.name;
                // Vertices are already expanded in order, so each group's indices are a running
                // counter carried across groups in j. With groups of 6 and 3 vertices, the first
                // gets 0 to 5 and the second 6 to 8. The short cast limits addressable vertices to
                // 32768.
                indexGroup.indices = new short[group.vertexCount];
                indexGroup.drawMode = GL10.GL_TRIANGLES;
                indexGroup.materialName = group.materialName;
                for (int n = 0; n < group.vertexCount; n++) {
                    indexGroup.indices[n] = (short) j++;
                }
                model.bones[arrayIndex++] = indexGroup;
            }
        }

        model.drawMode = GL10.GL_TRIANGLES;
        // Clearing the lists leaves this instance empty for the next parseObj call; the model
        // keeps its own arrays and the materials map.
        positions.clear();
        texCoords.clear();
        normals.clear();
        groups.clear();
        return model;
    }

    /**
     * A positive OBJ index is 1-based and becomes idx - 1, so 1 maps to 0. A negative index is
     * added to size, so with size 12 an index of -3 gives 9. A null or empty field gives 0, and
     * every result must fit in a short.
     */
    private short parseIndex(String atr, int size) {
        if (atr != null && atr.length() != 0) {
            int idx = Integer.parseInt(atr);
            if (idx < 0)
                return (short) (size + idx);
            else
                return (short) (idx - 1);
        }
        return 0;
    }

    /**
     * Linear search by exact, case-sensitive name. A new group is appended, so group order follows
     * first use.
     */
    private MeshGroup findOrCreateGroup(String groupName) {
        for (MeshGroup group : groups) {
            if (group.name.equals(groupName)) {
                return group;
            }
        }
        MeshGroup newGroup = new MeshGroup(groupName);
        groups.add(newGroup);
        return newGroup;
    }

    /**
     * Reads a material file through Falcon.load into MeshPart records keyed by name. Lines
     * starting with # are skipped. The first branch below opens a new part under the line's second
     * token, and later property lines fill the most recent part. Property lines that come before
     * any part are ignored. The three-float kd, ka and ks values go into the part's positions,
     * normals and texCoords arrays.
     */
    private HashMap<String, MeshPart> loadMaterials(String path) throws IOException {
        String line;
        MeshPart part = null;
        int index = path.lastIndexOf("/");
        String file = path.substring(0, index + 1);
        InputStream stream = Falcon.load(path, InputStream.class);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        HashMap<String, MeshPart> map = new HashMap<>();
        while (null != (line = reader.readLine())) {
            if (line.startsWith("#"))
                continue;
            String[] items = line.split(" ");
            if ("".equals(items[0])) {
                part = new MeshPart();
                part.name = items[1];
                map.put(items[1], part);
                continue;
            }
            if (part == null) {
                continue;
            }
            switch (items[0].toLowerCase()) {
                case "kd":
                    part.positions = new float[]{
                            Float.parseFloat(items[1]),
                            Float.parseFloat(items[2]),
                            Float.parseFloat(items[3])
                    };
                    break;
                case "ka":
                    part.normals = new float[]{
                            Float.parseFloat(items[1]),
                            Float.parseFloat(items[2]),
                            Float.parseFloat(items[3])
                    };
                    break;
                case "ks":
                    part.texCoords = new float[]{
                            Float.parseFloat(items[1]),
                            Float.parseFloat(items[2]),
                            Float.parseFloat(items[3])
                    };
                    break;
                case "map_kd":
                    // For the material file models/cube.mtl and map_Kd ./cube.png, the texture
                    // name becomes models/cube.png.
                    part.textureName = file + items[1].replaceFirst("\\./", "");
                    break;
            }
        }
        return map;

    }

    /**
     * Per-material accumulation during parsing. indices holds flattened tuples: a position, then
     * an optional texture index, then an optional normal. vertexCount counts triangle vertices and
     * sizes both the float array and the index array in buildModel.
     */
    private class MeshGroup {
        String name;
        String materialName;
        ArrayList<Short> indices = new ArrayList<>();
        int vertexCount = 0;
        boolean hasNormals;
        boolean hasTexCoords;

        MeshGroup(String name) {
            this.name = name;
        }
    }

}
