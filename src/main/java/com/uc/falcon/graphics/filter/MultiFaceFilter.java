/*
 * Places sets of sticker materials on each detected face, positioning each item at one face
 * landmark and orienting it by the face's yaw, pitch and roll. Every frame, glProcess asks
 * getMaterialList to assign a set from lib to each face id, draws the items, and stores the
 * assignment in lastList for the next frame. In "random" mode a face keeps the set it had in the
 * last frame; in any other mode face i gets lib entry i. Item textures load lazily and are
 * disposed when their face leaves.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;
import android.util.SparseArray;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.MatrixUtils;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.parser.effect.MaterialItem;

import java.util.ArrayList;

/**
 * 在多张人脸上显示贴图素材
 *
 */
public class MultiFaceFilter extends AFilter {
	private ArrayList<MaterialItem[]> lib;
	private FalconEvent event;
	private ShaderProgram program;
	private MeshBuffers model;
	private String showType = "random";
	private Matrix4 camera = new Matrix4();
	private Matrix4 matrix = new Matrix4();
	/**
	 * Maps face id to material set from the previous frame. getMaterialList removes the entries
	 * for faces still present, so whatever remains belongs to faces that left.
	 */
	private SparseArray<MaterialItem[]> lastList = new SparseArray<MaterialItem[]>();
	
	public MultiFaceFilter(FalconContext context, ArrayList<MaterialItem[]> lib) {
		super(context);
		
		this.lib = lib;
		this.program = context.getProgramManager().getProgram("default");
		this.model = context.getProgramManager().getMeshBuffers();
		camera.setToProjection(1, 10, 45, 1);
	}
	
	public MultiFaceFilter setShowType(String type) {
		this.showType = type;
		return this;
	}
	
	@Override
	public int glInit() {
		program.compile();
		
		program.use();
		program.setUniform1i("uTexture", 0);
		program.setUniformMatrix(MatrixUtils.getOriginalMatrix());
		
		GlHelper.checkGlError();
		return 0;
	}

	@Override
	public void onEvent(FalconEvent event) {
		this.event = event;
	}
	
	//挑选素材
	private SparseArray<MaterialItem[]> getMaterialList(FaceInfo[] faces) {
		SparseArray<MaterialItem[]> ret = new SparseArray<MaterialItem[]>();
		ArrayList<FaceInfo> missingFaces = new ArrayList<FaceInfo>();
		ArrayList<MaterialItem[]> materialList = new ArrayList<MaterialItem[]>(lib);
		
		if("random".equals(showType)) {
			MaterialItem[] items;
			for(FaceInfo face : faces) {
				items = lastList.get(face.id);
				
				if(items == null) {
					missingFaces.add(face);
				} else {
					ret.put(face.id, items);
					materialList.remove(items);
					lastList.remove(face.id);
				}
			}
			
			FaceInfo fi;
			// Example: lib holds sets A, B and C; last frame face 7 had A and face 9 had B. With
			// faces 7 and 12 now, 7 keeps A, the pool becomes B and C, and 12 draws one of them at
			// random. lastList is left holding 9 mapped to B, whose textures are disposed below
			// unless 12 drew B. Once the pool empties it is refilled from all of lib, so sets can
			// repeat.
			for(int i = 0; i < missingFaces.size(); i++) {
				fi = missingFaces.get(i);
				
				if(materialList.size() == 0) {
					materialList.addAll(lib);
				}
				
				int index = (int)Math.floor(Math.random() * materialList.size());
				items = materialList.remove(index);
				ret.put(fi.id, items);
			}
		} else {
			int[] showIdx = new int[faces.length];
			for(int i = 0; i < faces.length; i++) {
				showIdx[i] = faces[i].id;
			}
			for(int i = 0; i < showIdx.length; i++) {
				// lib must hold at least as many sets as there are faces.
				ret.put(showIdx[i], lib.get(i));
				lastList.remove(showIdx[i]);
			}
		}
		
		//释放已离开画面的人脸所用的纹理
		for(int i = 0; i < lastList.size(); i++) {
			// A set that a face took over in this frame keeps its textures.
			if(ret.indexOfValue(lastList.valueAt(i)) >= 0) {
				continue;
			}
			for(MaterialItem item : lastList.valueAt(i)) {
				if(item.texture != null) {
					item.texture.dispose();
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public void glProcess(FBO fbo, int width, int height, int cacheId) {
		if(event == null || event.detectResult == null || event.detectResult.faceCount <= 0) {
			return;
		}
		
		camera.idt();
		// The projection set in the constructor is replaced here, rebuilt each frame from the
		// current width/height ratio.
		camera.setToProjection(1, 8, 60, width /(float)height);
		
		FaceInfo[] curlist = event.detectResult.faces;
		SparseArray<MaterialItem[]> mate = getMaterialList(curlist);
		
		//启动GLProgram
		program.use();
		program.setUniform1i("uTexture", 0);
		
		for(int i = 0; i < curlist.length; i++) {
			FaceInfo face = curlist[i];
			MaterialItem[] items = mate.get(face.id);
			
			if (items == null) {
				continue;
			}
			
			for (MaterialItem item : items) {
				float meterSize = 0.2f;
				float uiScale = item.scale;
				
				float scaleF = meterSize * uiScale;
				
				//取出关键点坐标，将点索引转为坐标数组索引
				float rendX = face.points[item.pointIndex * 2];
				float rendY = face.points[item.pointIndex * 2 + 1];
				
				// On the first frame an item appears, its texture is only requested and loaded;
				// drawing starts on the frame after.
				if(item.texture == null) {
					item.texture = context.getTextureManager().addTexture(item.path);
					item.texture.load();
				} else {
					if(item.offsetX == 0 || item.offsetY == 0) {
						// Computed while either offset is zero; for example, a texWidth of 256
						// over a 512-wide texture gives 0.5.
						item.offsetX = (float)item.texWidth / (float)item.texture.getTextureInfo().width;
						item.offsetY = (float)item.texHeight / (float)item.texture.getTextureInfo().height;
					}
					
					item.texture.bind(0);
					
					Quaternion quaternion = new Quaternion();
					quaternion.setEulerAngles(face.yaw, face.pitch, -face.roll);
					
					matrix.idt();
					
					matrix.translate(rendX, rendY, 0);
					float scale = face.scale * width / height;
					matrix.scale(scale, scale, 1.0f);
					matrix.mul(camera);
					
					matrix.translate(0, 0, -2.5f);
			        matrix.scale(1, 1, -1); //翻转坐标系z
					matrix.rotate(quaternion); //四元数旋转
					
					// scaleF is 0.2 times item.scale, so an item.scale of 1.5 gives 0.3. The y
					// scale follows the texture's aspect, so a 512 by 256 texture gets 0.15.
					matrix.scale(scaleF, scaleF * item.texture.getTextureInfo().height / (float)item.texture.getTextureInfo().width, 1.0f);
					matrix.translate(item.offsetX, item.offsetY, 0);
					
					program.setUniformMatrix(matrix.val);

					GlHelper.checkGlError();
					
					fbo.bind();
					
					model.bindAttributes(program);
					
					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					model.drawMesh(program);
					GLES20.glDisable(GLES20.GL_BLEND);

					model.unbindAttributes(program);
					
					fbo.unBind();
					
					GlHelper.checkGlError();
				}
			}
		}
		
		lastList = mate;
	}
	
	@Override
	public void dispose() {
		if(lib != null) {
			for(MaterialItem[] list : lib) {
				for(MaterialItem mi : list) {
					context.getTextureManager().removeTexture(mi.texture);
				}
			}
		}
	}
}
