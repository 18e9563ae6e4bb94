/*
 * Draws text over a background image. A JSON file names the background, a glyph atlas and text
 * slots, each keyed into the context's extra data. load creates the background and atlas textures
 * through TextureDispatcher. Each update updates both of them, then renders into an offscreen
 * FrameBuffer seeded with the background, redrawing glyph quads only when some slot's text
 * changed, the buffer is new, or forceUpdate is set. The framebuffer's texture id becomes this
 * texture's id, so bind exposes the composited image.
 */
package com.uc.falcon.graphics.texture;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.uc.falcon.Falcon;
import com.uc.falcon.State;
import com.uc.falcon.base.ITime;
import com.uc.falcon.base.SourceState;
import com.uc.falcon.base.model.AtlasInfo;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.data.model.mesh.MeshModel;
import com.uc.falcon.data.model.mesh.VertexAttribute;
import com.uc.falcon.graphics.core.DataUsage;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.filter.FrameBuffer;
import com.uc.falcon.graphics.program.ClipSpaceProgram;
import com.uc.falcon.graphics.program.TextureProgram;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态纹理: 在背景图上用图集动态绘制文本
 */
public class CanvasTexture implements ITexture {

    /**
     * Used to read each slot's string every frame and to build mesh buffers.
     */
    private FalconContext owner;

    protected TextureState info;

    private AtlasInfo atlas;

    /**
     * Resolved against the JSON file's folder; left empty when the JSON has no "bg".
     */
    private String bgPath;

    private ITexture background;

    private ITexture atlasTexture;

    /**
     * Created on the first render and dropped by dispose, so the next render rebuilds and reseeds
     * it from the background.
     */
    private FrameBuffer frameBuffer;

    //纹理单元
    private List<SpriteItem> items;

    private TextureProgram program;
    /**
     * When true, every render recopies the background and redraws all slots, not only after a text
     * change.
     */
    private boolean forceUpdate = false;

    public CanvasTexture(FalconContext context, String jsonPath) {
        this.owner = context;

        info = new TextureState();
        info.isPause = false;
        info.state = SourceState.UnInit;

        // The path must contain a slash. Everything before the last one is the folder that "bg"
        // and "fnt" are relative to.
        String basePath = jsonPath.substring(0, jsonPath.lastIndexOf("/"));
        //加载json文件
        String json = Falcon.load(jsonPath, String.class);

        try {
            JSONObject object = new JSONObject(json);

            //加载背景图片
            bgPath = object.optString("bg");
            if (!TextUtils.isEmpty(bgPath)) {
                bgPath = basePath + "/" + bgPath;
            }

            forceUpdate = object.optBoolean("forceUpdate",false);

            //加载图集
            String fntName = object.optString("fnt");
            if (!TextUtils.isEmpty(fntName)) {
                String fntPath = basePath + "/" + fntName;
                atlas = Falcon.load(fntPath, AtlasInfo.class);
                if (atlas == null) {
                    Falcon.report(8193, State.ERR_RESOURCE_MISSING,
                            "fnt miss:" + fntPath,jsonPath);
                }else{
                    // The atlas image path is relative to the atlas file's folder: "fx/num.fnt"
                    // naming "num.png" gives "fx/num.png".
                    atlas.imgPath = fntPath.substring(0, fntPath.lastIndexOf("/") + 1) + atlas.imgPath;
                }
            }

            //加载字符串配置
            parseItems(object);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Each vertex is four floats, a 2D position then a 2D texture coordinate. A glyph's six
     * vertices take 24 floats, and vertexCount is length / 4.
     */
    private MeshModel buildMesh(float[] vertices) {
        MeshModel model = new MeshModel();
        model.attributes = new VertexAttribute[2];
        model.componentCount = 4;
        model.attributes[0] = new VertexAttribute(DataUsage.Position, GLES20.GL_FLOAT, 2);
        model.attributes[1] = new VertexAttribute(DataUsage.TextureCoordinate, GLES20.GL_FLOAT, 2);

        model.vertices = vertices;
        model.vertexCount = vertices.length / model.componentCount;
        return model;
    }


    /**
     * Each "data" entry becomes a slot with a key, an anchor as a fraction of the canvas (0.5, the
     * middle, by default) and an alignment code. An unrecognised alignType leaves the code at 0.
     */
    private void parseItems(JSONObject assetJson) throws JSONException {

        items = new ArrayList<>();
        JSONArray jsonArray = assetJson.optJSONArray("data");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                String key = object.optString("key");
                if (key != null) {
                    SpriteItem item = new SpriteItem();
                    item.key = key;
                    item.posX = (float) object.optDouble("posX", 0.5);
                    item.posY = (float) object.optDouble("posY", 0.5);

                    String alignType = object.optString("alignType", "center");
                    if ("center".equals(alignType)) {
                        item.alignType = 1;
                    } else if ("leftTop".equals(alignType)) {
                        item.alignType = 2;
                    } else if ("rightTop".equals(alignType)) {
                        item.alignType = 3;
                    }
                    items.add(item);

                }

            }

        }

    }

    @Override
    public TextureState getTextureInfo() {
        return info;
    }

    @Override
    public boolean load() {
        boolean loaded = true;
        if (info.state == SourceState.UnInit) {
            // The background is created even when bgPath is empty, so background is set after
            // load.
            background = new TextureDispatcher(bgPath, owner);
            loaded = background.load();
            if (atlas != null && !TextUtils.isEmpty(atlas.imgPath)) {
                atlasTexture = new TextureDispatcher(atlas.imgPath, owner);
                // Both textures must load for the canvas to reach Init. The program is created
                // only when an atlas image exists.
                loaded &= atlasTexture.load();
                program = new ClipSpaceProgram();
            }

            info.state = loaded ? SourceState.Init : SourceState.Error;
            // Slots are laid out in the background's pixel size, and the animation and music flags
            // are taken from it.
            if (background != null) {
                info.width = background.getTextureInfo().width;
                info.height = background.getTextureInfo().height;
                info.isAnimation = background.getTextureInfo().isAnimation;
                info.hasMusic = background.getTextureInfo().hasMusic;

            } else if (atlas != null) {
                info.width = atlas.width;
                info.height = atlas.height;
            }

        }

        return loaded;
    }

    @Override
    public void dispose() {
        // Only an Active canvas holds GL objects. Children drop their GL textures but keep their
        // sources.
        if (info.state == SourceState.Active) {
            if (background != null) {
                background.dispose();
            }

            if (atlasTexture != null) {
                atlasTexture.dispose();
            }

            info.state = SourceState.Init;

            frameBuffer.dispose();
            frameBuffer = null;
            if (program != null) {
                program.dispose();
            }
        }

    }

    @Override
    public void release() {
        // Child sources are freed only after a successful load. Parsed slots, atlas and paths
        // remain, so load can build new children.
        if (!(info.state == SourceState.UnInit || info.state == SourceState.Error)) {
            if (background != null) {
                background.release();
            }

            if (atlasTexture != null) {
                atlasTexture.release();
            }
        }
        info.state = SourceState.UnInit;

    }

    private void renderItems(ITime time) {

        // A brand-new framebuffer is drawn into once even when no text changed.
        boolean freshFrameBuffer = false;
        if (frameBuffer == null &&background != null) {
            // Sized to the background in pixels and seeded with its current texture.
            frameBuffer = new FrameBuffer(background.getTextureInfo().width,background.getTextureInfo().height,false);
            frameBuffer.copy(background.getTextureInfo().textureId);
            freshFrameBuffer = true;
        }


        // Without a framebuffer, slots or atlas glyphs nothing is drawn, and info.textureId is not
        // updated.
        if (frameBuffer == null || items == null || atlas == null || atlas.sprites == null || atlas.sprites.size() <= 0) {
            return;
        }

        // updateText is evaluated first, so changed slots get new meshes even when forceUpdate
        // alone would redraw. Each redraw recopies the background to erase old text, then blends
        // glyphs on top using source alpha.
        if (updateText()||forceUpdate||freshFrameBuffer) {
            //拷贝纹理

            frameBuffer.copy(background.getTextureInfo().textureId);
            frameBuffer.bind();

            program.use();
            atlasTexture.bind(0);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            program.setUniform1i("uTexture", 0);

            for (SpriteItem item : items) {
                if (!TextUtils.isEmpty(item.text)) {
                    // 混合绘制该帧
                    GLES20.glViewport(item.viewX, item.viewY, item.viewWidth, item.viewHeight);
                    item.drawable.bindAttributes(program);
                    item.drawable.drawMesh(program);
                    item.drawable.unbindAttributes(program);

                }

            }
            frameBuffer.unBind();

        }

        // Once the framebuffer exists, the canvas exposes its texture rather than the
        // background's.
        info.textureId = frameBuffer.getCacheTextureId();
    }

    @Override
    public void update(ITime time) {
        // Children update first so their GL textures exist before renderItems copies and samples
        // them.
        if (background != null) {
            background.update(time);
        }

        if (atlasTexture != null) {
            atlasTexture.update(time);
        }

        // On the first pass the program is compiled and renderItems runs. The Active branch below
        // then runs it again in the same call.
        if (info.state == SourceState.Init) {
            if (program != null) {
                program.compile();
            }

            renderItems(time);

            info.state = SourceState.Active;

        }

        if (info.state == SourceState.Active) {
            renderItems(time);
        }

    }

    /**
     * width is the sum of glyph widths and height the tallest glyph, in atlas pixels. vertices
     * holds 24 floats per character.
     */
    private class TextMesh {
        int width;
        int height;
        float[] vertices;
    }

    @Override
    public void bind(int slot) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + slot);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, info.textureId);
    }

    @Override
    public void reset() {

    }

    /**
     * Only the background is paused; text still redraws when it changes.
     */
    @Override
    public void pause() {
        if (!info.isPause) {
            //onPause
            if (background != null) {
                background.pause();
            }
            info.isPause = true;
        }

    }

    @Override
    public void resume() {
        if (info.isPause) {
            //onResume
            if (background != null) {
                background.resume();
            }
            info.isPause = false;
        }

    }

    /**
     * One text slot: a key into the context's extra data, an anchor, and the text, mesh, buffers
     * and viewport derived from it.
     */
    private class SpriteItem {
        String key; //用于获取
        float posX;
        float posY;

        int alignType;          // 1文本大小居中,2左上角,3右上角

        TextMesh mesh;
        MeshBuffers drawable;

        int viewX;
        int viewY;

        int viewWidth;
        int viewHeight;

        String text = "";

        /**
         * For alignType 1 the box is the text's pixel size, centred on the anchor horizontally.
         * posX 0.5 on a 720-wide canvas with 200-wide text gives viewX 260. viewY is posY * height
         * plus half the text height: posY 0.5, height 1280 and text 64 gives 672.
         */
        void layout(int containerWidth, int containerHeight) {
            if (alignType == 1) {
                viewWidth = mesh.width;
                viewX = (int) (posX * containerWidth - mesh.width / 2);

                viewHeight = mesh.height;
                viewY = (int) (posY * containerHeight + viewHeight / 2);
            }

        }

    }

    /**
     * Reads every slot's string from the context state. An empty or absent string keeps the old
     * text. Only a different string rebuilds the mesh, redoes layout and creates new buffers.
     * Returns true if any slot changed.
     */
    private boolean updateText() {

        boolean hasNewText = false;

        for (SpriteItem item : items) {
            //读取字符串
            String newText = owner.getState().getExtraData(item.key);
            if(!TextUtils.isEmpty(newText)){
                if (!newText.equals(item.text)) {
                    item.text = newText;

                    TextMesh mesh = new TextMesh();
                    // Two triangles (six vertices of four floats) per character.
                    mesh.vertices = new float[item.text.length() * 6 * 4];

                    int offset = 0;
                    //计算宽高
                    for (int i = 0; i < item.text.length(); i++) {
                        char c = item.text.charAt(i);
                        // Looked up by its one-character string; every character of the text needs
                        // a sprite in the atlas.
                        AtlasInfo.Sprite s = atlas.sprites.get(c + "");
                        mesh.width += s.w;
                        mesh.height = Math.max(mesh.height, s.h);
                    }

                    for (int i = 0; i < item.text.length(); i++) {
                        char c = item.text.charAt(i);
                        AtlasInfo.Sprite s = atlas.sprites.get(c + "");

                        //计算顶点数据
                        int step = i * 24;
                        mesh.vertices[step + 0] = (float) offset / mesh.width;
                        mesh.vertices[step + 1] = 0;
                        mesh.vertices[step + 2] = (float) s.x / atlas.width;
                        mesh.vertices[step + 3] = (float) s.y / atlas.height;

                        mesh.vertices[step + 4] = (float) offset / mesh.width;
                        mesh.vertices[step + 5] = (float) s.h / mesh.height;
                        mesh.vertices[step + 6] = (float) s.x / atlas.width;
                        mesh.vertices[step + 7] = (float) (s.y + s.h) / atlas.height;

                        mesh.vertices[step + 8] = (float) (s.w + offset) / mesh.width;
                        mesh.vertices[step + 9] = (float) s.h / mesh.height;
                        mesh.vertices[step + 10] = (float) (s.x + s.w) / atlas.width;
                        mesh.vertices[step + 11] = (float) (s.y + s.h) / atlas.height;


                        mesh.vertices[step + 12] = (float) offset / mesh.width;
                        mesh.vertices[step + 13] = 0;

                        mesh.vertices[step + 14] = (float) s.x / atlas.width;
                        mesh.vertices[step + 15] = (float) s.y / atlas.height;

                        mesh.vertices[step + 16] = (float) (s.w + offset) / mesh.width;
                        mesh.vertices[step + 17] = (float) s.h / mesh.height;
                        mesh.vertices[step + 18] = (float) (s.x + s.w) / atlas.width;
                        mesh.vertices[step + 19] = (float) (s.y + s.h) / atlas.height;

                        mesh.vertices[step + 20] = (float) (s.w + offset) / mesh.width;
                        mesh.vertices[step + 21] = 0;
                        mesh.vertices[step + 22] = (float) (s.x + s.w) / atlas.width;
                        mesh.vertices[step + 23] = (float) s.y / atlas.height;

                        offset += s.w;
                    }

                    item.mesh = mesh;
                    // Uses the canvas size copied from the background in load.
                    item.layout(info.width, info.height);

                    //重新生成drawable
                    MeshModel model = buildMesh(item.mesh.vertices);
                    item.drawable = new MeshBuffers(owner, model);
                    hasNewText = true;
                }
            }


        }

        return hasNewText;
    }


}
