/*
 * Builds a tree of effects from an effect description in JSON; setPath loads the text and
 * getEffect parses it once, caching the result until a different path is set. Parsing reads head,
 * then body: the hint, the actions (trigger bindings on the root group), then scenes, each a
 * GroupEffect holding one child per recognised element type. Resource names in the JSON are
 * resolved against the directory of the effect file, and missing ones are reported through
 * Falcon.report. Triggers come from createTrigger, which both the body actions and per-scene or
 * per-element trigger lists share.
 */
package com.uc.falcon.parser;

import android.opengl.GLES20;

import com.uc.falcon.Falcon;
import com.uc.falcon.State;
import com.uc.falcon.base.ActionTrigger;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.ActionTriggerPair;
import com.uc.falcon.parser.action.BrowJumpTrigger;
import com.uc.falcon.parser.action.EyeBlinkTrigger;
import com.uc.falcon.parser.action.HandActionTrigger;
import com.uc.falcon.parser.action.HeadPitchTrigger;
import com.uc.falcon.parser.action.HeadYawTrigger;
import com.uc.falcon.parser.action.MouseOpenTrigger;
import com.uc.falcon.parser.action.SceneSwitchTrigger;
import com.uc.falcon.parser.action.SmileTrigger;
import com.uc.falcon.parser.effect.ActionScreenStickerEffect;
import com.uc.falcon.parser.effect.Anim3dEffect;
import com.uc.falcon.parser.effect.AreaEffect;
import com.uc.falcon.parser.effect.BaseEffect;
import com.uc.falcon.parser.effect.DirectionEffect;
import com.uc.falcon.parser.effect.DistortionParam;
import com.uc.falcon.parser.effect.EffectItem;
import com.uc.falcon.parser.effect.Face2DActionEffect;
import com.uc.falcon.parser.effect.Face2DEffect;
import com.uc.falcon.parser.effect.Face3DEffect;
import com.uc.falcon.parser.effect.FaceActionEffect;
import com.uc.falcon.parser.effect.FaceDistortionEffect;
import com.uc.falcon.parser.effect.FaceMagicExEffect;
import com.uc.falcon.parser.effect.FaceMaskEffect;
import com.uc.falcon.parser.effect.FaceObjEffect;
import com.uc.falcon.parser.effect.FacePointEffect;
import com.uc.falcon.parser.effect.GroupEffect;
import com.uc.falcon.parser.effect.LookupEffect;
import com.uc.falcon.parser.effect.MaterialItem;
import com.uc.falcon.parser.effect.MorphEffect;
import com.uc.falcon.parser.effect.MorphParams;
import com.uc.falcon.parser.effect.MultiFaceEffect;
import com.uc.falcon.parser.effect.MusicEffect;
import com.uc.falcon.parser.effect.ParticleEffect;
import com.uc.falcon.parser.effect.Particle3DEffect;
import com.uc.falcon.parser.effect.ScreenStickerEffect;
import com.uc.falcon.parser.effect.SegmentEffect;
import com.uc.falcon.parser.effect.ShaderEffect;
import com.uc.falcon.parser.effect.SwapFaceEffect;
import com.uc.falcon.parser.effect.TriggerBinding;
import com.uc.falcon.parser.effect.TriggeredGroupEffect;
import com.uc.falcon.decode.InputExistence;
import com.uc.falcon.decode.StringUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责根据effect结构解析出效果树
 */
public class EffectParser {

	/**
	 * Raw JSON text loaded by setPath; null when loading found nothing, which getEffect reports as
	 * a missing effect.
	 */
	private String json;

	/**
	 * Directory of the effect file, prefixed to every resource name by resolveResource.
	 */
	private String baseDir;

	/**
	 * Current effect path, also sent with every error report.
	 */
	private String path;

	/**
	 * Cached parse result that getEffect returns while needParse is false.
	 */
	private TriggeredGroupEffect effect;

	/**
	 * Set by setPath when a new path is loaded and cleared by getEffect before it parses, so each
	 * loaded text is parsed at most once.
	 */
	private boolean needParse = false;

	private FalconContext context;

	public EffectParser(FalconContext context) {
		this.context = context;
	}

	/**
	 * 置入需要解析的effect
	 * 
	 * @param effect effect的路径。
	 */
	public void setPath(String effect) {
		// Reloading happens only when the path changes, so calling setPath again with the same
		// path keeps the cached tree. For "a/b/effect.json", baseDir becomes "a/b".
		if (null != effect && !effect.equals(path)) {
			json = Falcon.load(effect, String.class);
			baseDir = effect.substring(0, effect.lastIndexOf("/"));
			needParse = true;
		}
		// The path is stored even when it is null, though json and baseDir are left as they were.
		path = effect;
	}

	/**
	 * 获取对应的effect
	 */
	public TriggeredGroupEffect getEffect() {
		// On the first call after a new path, this runs the whole parse and returns the tree only
		// if at least one scene was built; later calls return the cached field without parsing
		// again.
		TriggeredGroupEffect ret = null;
		try {
			if (needParse) {
				if (json == null) {
					Falcon.report(
							8193,
							State.ERR_EFFECT_NOT_EXIST,
							"effect not exist",
							path);
					return ret;
				}

				// Cleared before parsing so a parse that fails part-way is not retried on the next
				// call.
				needParse = false;
				JSONObject root = new JSONObject(json);

				// 解析头部
				effect = parseHead(root);
				if (effect == null) {
					return ret;
				}

				// 解析身体
				JSONObject body = root.optJSONObject("body");
				if (null == body) {
					Falcon.report(
							8193,
							State.ERR_EFFECT_TAG_MISSING,
							"json missing tag : body",
							path);
					return ret;
				}

				// 解析提示
				parseHint(effect, body);

				// 解析动作
				parseActions(effect, body);

				// 解析场景
				if (parseScenes(effect, body)) {
					ret = effect;
				}
			} else {
				ret = effect;
			}
		} catch (JSONException exception) {
			// Any JSONException thrown by the parse steps ends up here, and the method then
			// returns null.
			Falcon.report(
					8193,
					-233832447,
					"effect not a json",
					path);
			exception.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reads the head block and checks the version before creating the root group.
	 */
	private TriggeredGroupEffect parseHead(JSONObject root) {
		TriggeredGroupEffect ret = null;

		JSONObject head = root.optJSONObject("head");
		if (null == head) {
			Falcon.report(
					8193,
					State.ERR_EFFECT_TAG_MISSING,
					"json missing tag : head",
					path);
			return ret;
		}

		String title = head.optString("title", "default");
		String author = head.optString("author", "someone");
		String formatVersion = head.optString("formatVersion", "0.0.1");
		// versionCode is scaled by 100, so the accepted range of 1 to 1600 admits versionCode 1
		// through 16; the default 1 gives 100. A versionCode of 0 is reported as too low, and 17
		// (1700) as too high.
		int version = head.optInt("versionCode", 1) * 100;
		if (1 > version) {
			Falcon.report(
					8193,
					State.ERR_EFFECT_VERSION_TOO_LOW,
					"effect version too low",
					path);
		} else if (1600 < version) {
			Falcon.report(
					8193,
					State.ERR_EFFECT_VERSION_TOO_HIGH,
					"effect version too high",
					path);
		} else {
			ret = new TriggeredGroupEffect(context, path, version, formatVersion, title, author);
		}

		return ret;
	}

	/**
	 * Each entry of body.actions becomes a TriggerBinding of a trigger, a function name and its
	 * string parameters, added to the root group.
	 */
	private boolean parseActions(TriggeredGroupEffect effect, JSONObject body) {
		boolean ret = true;

		JSONArray actions = body.optJSONArray("actions");
		if (null != actions) {
			for (int i = 0; i < actions.length(); ++i) {
				JSONObject action = actions.optJSONObject(i);
				if (null != action) {
					String signal = action.optString("signal", "");
					String value = action.optString("value", "");
					// Only an integer negate value of exactly 1 counts as negation; any other
					// value, or no value, means false.
					boolean isNegate = action.optInt("negate", 0) == 1;
					String function = action.optString("function", "");
					JSONArray params = action.optJSONArray("param");
					// A missing param array gives an empty parameter list rather than null.
					if (null == params) {
						params = new JSONArray();
					}
					String[] paramArray = new String[params.length()];
					for (int o = 0; o < params.length(); ++o) {
						paramArray[o] = params.optString(o);
					}
					// createTrigger returns null for an unknown signal, and that null is bound as
					// is.
					effect.addTrigger(new TriggerBinding(createTrigger(signal,
							value,
							isNegate), function, paramArray));
				}
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * The hint icon is resolved with mute set to false, so a missing icon leaves hintIcon null
	 * without an error report.
	 */
	private void parseHint(TriggeredGroupEffect effect, JSONObject body) {
		effect.title = body.optString("hintInfo");
		effect.hintIcon = resolveResource("hintIcon", body, false);
	}

	/**
	 * Returns true only if at least one scene produced elements; getEffect uses this to decide
	 * whether to return the tree at all.
	 */
	private boolean parseScenes(TriggeredGroupEffect effect, JSONObject body) {
		boolean ret = false;

		JSONArray scenes = body.optJSONArray("scenes");
		if (null == scenes) {
			Falcon.report(
					8193,
					State.ERR_EFFECT_TAG_MISSING,
					"json missing tag : scenes",
					path);
			return ret;
		}

		for (int i = 0; i < scenes.length(); ++i) {
			JSONObject scene = scenes.optJSONObject(i);
			if (null != scene) {
				// Scene names follow the index in the scenes array, so "scene2" is the third entry
				// even when earlier entries were skipped.
				GroupEffect sceneEffect = new GroupEffect(context, "scene" + i);

				// parse时间参数
				long startTime = scene.optLong("begin", 0L);
				// A missing duration is passed to setEndTime as -1.
				long duration = scene.optLong("duration", -1L);
				sceneEffect.setStartTime(startTime);
				sceneEffect.setEndTime(duration);

				ActionTriggerPair actions = parseTriggers(scene);

				JSONArray rect = scene.optJSONArray("rect");
				// Missing rect entries default to 0, so [0.1, 0.2] gives the corners (0.1, 0.2, 0,
				// 0).
				if (rect != null && rect.length() > 0) {
					double left = rect.optDouble(0, 0);
					double top = rect.optDouble(1, 0);
					double right = rect.optDouble(2, 0);
					double bottom = rect.optDouble(3, 0);
					sceneEffect.setCorners(left, top, right, bottom);
				}

				sceneEffect.setNodeTrigger(actions);
				// A scene is attached only when at least one of its elements parsed to an effect.
				if (parseElements(sceneEffect, scene)) {
					effect.addChild(sceneEffect);
				}
			}
		}

		ret = effect.getChildCount() > 0;
		return ret;
	}

	/**
	 * Builds the start/stop trigger pair used by scenes and by music, action sticker, face action
	 * and face2DAction elements. It returns null when the triggers array is absent or empty.
	 */
	private ActionTriggerPair parseTriggers(JSONObject scene) {
		ActionTriggerPair actions = null;
		JSONArray triggers = scene.optJSONArray("triggers");
		// 解析动作信号
		if (null != triggers && triggers.length() > 0) {
			actions = new ActionTriggerPair();
			for (int i = 0; i < triggers.length(); ++i) {
				JSONObject obj = triggers.optJSONObject(i);
				if (null == obj) {
					continue;
				}

				String response = obj.optString("response");
				ActionTrigger trigger = createTrigger(
						obj.optString("signal"),
						obj.optString("value"),
						obj.optInt("negate", 0) == 1);
				// Entries whose response is neither "start" nor "stop" are parsed but dropped.
				if ("start".equals(response)) {
					// 开始响应
					actions.setPrimary(trigger);
				} else if ("stop".equals(response)) {
					// 停止响应
					actions.setSecondary(trigger);
				}
			}
		}
		return actions;
	}

	/**
	 * Maps a signal name to a trigger whose integer argument comes from value, parsed with a
	 * fallback of 0. Only handAction also takes isNegate, and an unrecognised signal yields null.
	 */
	private ActionTrigger createTrigger(String signal, String value, boolean isNegate) {
		ActionTrigger trigger = null;
		if ("sceneSwitch".equals(signal)) {
			trigger = new SceneSwitchTrigger(StringUtil.parseIntOrDefault(value, 0));
		} else if ("mouseOpen".equals(signal)) {
			trigger = new MouseOpenTrigger(StringUtil.parseIntOrDefault(value, 0));
		} else if ("eyeBlink".equals(signal)) {
			trigger = new EyeBlinkTrigger(StringUtil.parseIntOrDefault(value, 0));
		} else if ("headPitch".equals(signal)) {
			trigger = new HeadPitchTrigger(StringUtil.parseIntOrDefault(value, 0));
		} else if ("headYaw".equals(signal)) {
			trigger = new HeadYawTrigger(StringUtil.parseIntOrDefault(value, 0));
		} else if ("browJump".equals(signal)) {
			trigger = new BrowJumpTrigger(StringUtil.parseIntOrDefault(value, 0));
		} else if ("smile".equals(signal)) {
			trigger = new SmileTrigger(StringUtil.parseIntOrDefault(value, 0));
		} else if ("handAction".equals(signal)) {
			trigger = new HandActionTrigger(StringUtil.parseIntOrDefault(value, 0), isNegate);
		}
		return trigger;
	}

	/**
	 * Dispatches each element by its type string, adding every non-null result to the scene.
	 * Returns true only when the scene ends up with at least one child.
	 */
	private boolean parseElements(GroupEffect sceneEffect, JSONObject scene) {
		boolean ret = false;
		JSONArray elements = scene.optJSONArray("elements");
		if (null != elements && elements.length() > 0) {
			for (int eIndex = 0; eIndex < elements.length(); ++eIndex) {
				JSONObject element = elements.optJSONObject(eIndex);
				if (null != element) {
					BaseEffect child = null;
					// An unknown or missing type matches no case, so child stays null and the
					// element is skipped.
					String type = element.optString("type", "");
					switch (type) {
					case "faceObj":
						child = parseFaceObj("element" + eIndex, element);
						break;
					case "face3D":
						child = parseFace3D("element" + eIndex, element);
						break;
					case "anim3D":
						child = parseAnim3D("element" + eIndex, element);
						break;
					case "face2D":
						child = parseFace2D("element" + eIndex, element);
						break;
					case "face2DAction":
						child = parseFace2DAction("element" + eIndex, element);
						break;
					case "screenSticker":
						child = parseScreenSticker("element" + eIndex, element);
						break;
					case "lookup":
						child = parseLookup("element" + eIndex, element);
						break;
					case "faceAction":
						child = parseFaceAction("element" + eIndex, element);
						break;
					case "distortion":
						// Distortion, distortion2 and faceMask elements are named with their own
						// prefix; all other types use "element" plus the array index.
						child = parseDistortion("distortion" + eIndex, element);
						break;
					case "distortion2":
						child = parseDistortion2("distortion2" + eIndex, element);
						break;
					case "faceMask":
						child = parseFaceMask("faceMask" + eIndex, element, false);
						break;
					case "actionScreenSticker":
						child = parseActionSticker("element" + eIndex, element);
						break;
					case "music":
						child = parseMusic("element" + eIndex, element);
						break;
					case "multiFace":
						child = parseMaterial("element" + eIndex, element);
						break;
					case "morph":
						child = parseMorph("element" + eIndex, element);
						break;
					case "segment":
						child = parseSegment("element" + eIndex, element);
						break;
					case "effect":
						child = parseTexture("element" + eIndex, element);
						break;
					case "facePoint":
						child = parseFacePoint("element" + eIndex, element);
						break;
					case "faceDirection":
						child = parseFaceDirection("element" + eIndex, element);
						break;
					case "handArea":
						child = parseHandArea("element" + eIndex, element);
						break;
					case "particle":
						child = parseParticle("element" + eIndex, element);
						break;
					case "particle3D":
						child = parseParticle3D("element" + eIndex, element);
						break;
					case "faceSwap":
						child = parseFaceSwap("element" + eIndex, element);
						break;
					}
					if (child != null) {
						sceneEffect.addChild(child);
					}
				}
			}

			if (sceneEffect.getChildCount() > 0) {
				ret = true;
			}
		}

		return ret;
	}

	private BaseEffect parseSegment(String name, JSONObject child) {
		SegmentEffect effect = null;
		String segment = resolveSrc("src", child);
		if (null != segment) {
			// The smoothing defaults are 0.25 and 0.6, passed to setOffset; border weight defaults
			// to 1.
			float smoothStart = (float) child.optDouble("smoothStart", 0.25);
			float smoothEnd = (float) child.optDouble("smoothEnd", 0.6);
			float borderWeight = (float) child.optDouble("borderWeight", 1);
			String scaleType = child.optString("scaleType", "centerCrop");
			JSONArray borderColorArray = child.optJSONArray("borderColor");
			float[] borderColor = null;
			// borderColor stays null when the key is absent. Otherwise it starts as opaque white
			// and only the first four entries overwrite it, so [0.5, 0] gives {0.5, 0, 1, 1}; a
			// non-numeric entry becomes NaN.
			if (borderColorArray != null) {
				borderColor = new float[] { 1, 1, 1, 1 };
				for (int i = 0; i < borderColorArray.length() && i < 4; i++) {
					borderColor[i] = (float) borderColorArray.optDouble(i);
				}
			}
			effect = new SegmentEffect(context, name)
					.setSegmentPath(segment)
					.setThresholdAndData(borderWeight, borderColor)
					.setMode(toScaleType(scaleType))
					.setOffset(smoothStart, smoothEnd);
		}
		return effect;
	}

	private BaseEffect parseMaterial(String name, JSONObject child) {
		MultiFaceEffect effect = null;
		String showType = child.optString("showType", "random");
		// material is an array of arrays. Each non-empty inner array becomes one group of
		// MaterialItems passed to addFaceGroup, and empty or non-array entries are skipped.
		JSONArray material = child.optJSONArray("material");
		if (null != material) {
			effect = new MultiFaceEffect(context, name);
			effect.setShowType(showType);
			for (int j = 0; j < material.length(); ++j) {
				JSONArray list = material.optJSONArray(j);
				if (null != list && list.length() > 0) {
					MaterialItem[] group = new MaterialItem[list.length()];
					for (int k = 0; k < list.length(); ++k) {
						JSONObject materialObject = list.optJSONObject(k);
						MaterialItem materialItem = new MaterialItem();
						// path is null when the src resource is missing, which is also reported.
						materialItem.path = resolveSrc("src", materialObject);
						materialItem.pointIndex = materialObject.optInt("refIndex", 0);
						materialItem.offsetX = materialObject.optInt("offsetX", 0);
						materialItem.offsetY = materialObject.optInt("offsetY", 0);
						materialItem.scale = (float) materialObject.optDouble("scale", 1.0);
						group[k] = materialItem;
					}
					effect.addFaceGroup(group);
				}
			}
		}
		return effect;
	}

	/**
	 * Any string other than "repeat" or "mirrorRepeat", including the empty string returned for a
	 * missing key, maps to GL_CLAMP_TO_EDGE.
	 */
	private int toGlWrap(String wrap) {
		int ret;
		switch (wrap) {
		case "repeat":
			ret = GLES20.GL_REPEAT;
			break;
		case "mirrorRepeat":
			ret = GLES20.GL_MIRRORED_REPEAT;
			break;
		default:
			ret = GLES20.GL_CLAMP_TO_EDGE;
			break;
		}
		return ret;
	}

	private BaseEffect parseTexture(String name, JSONObject child) {
		ShaderEffect effect = null;
		String src = resolveSrc("src", child);
		if (null != src) {
			// The loop length defaults to 15000, and encode counts as true unless it is set to
			// something other than 1.
			int timeLoop = child.optInt("timeLoop", 15000);
			int wrapS = toGlWrap(child.optString("wraps"));
			int wrapT = toGlWrap(child.optString("wrapt"));
			boolean encodeFlag = child.optInt("encode", 1) == 1;
			JSONArray texturesJson = child.optJSONArray("textures");
			String[] textures = null;
			// The textures array keeps the same length as the JSON list; an entry that is empty or
			// missing on disk is reported and left null in its slot.
			if (texturesJson != null && texturesJson.length() > 0) {
				textures = new String[texturesJson.length()];
				for (int i = 0; i < texturesJson.length(); ++i) {
					String texture = texturesJson.optString(i, "");
					if (texture.length() == 0
							|| !InputExistence.exists(baseDir + File.separator + texture)) {
						Falcon.report(
								8193,
								State.ERR_RESOURCE_MISSING,
								"missing resource " + texture,
								path);
					} else {
						textures[i] = baseDir + File.separator + texture;
					}
				}

			}
			effect = new ShaderEffect(context, name)
					.setShaderPath(src)
					.setMaxTimeLoop(timeLoop)
					.setWrapS(wrapS)
					.setWrapT(wrapT)
					.setEncodeFlag(encodeFlag)
					.setInputTextures(textures);
		}

		return effect;
	}

	private BaseEffect parseMusic(String name, JSONObject child) {
		MusicEffect effect = null;
		String src = resolveSrc("src", child);
		if (null != src) {
			// loop defaults to -1, and tag is null when absent because null is the fallback.
			int loop = child.optInt("loop", -1);
			int isBgMusic = child.optInt("isBgMusic", 0);
			String tag = child.optString("tag", null);

			ActionTriggerPair actions = parseTriggers(child);
			effect = new MusicEffect(context, name)
					.setMusicPath(src)
					.setBgMusic(isBgMusic)
					.setLoop(loop)
					.setTag(tag)
					.setNodeTrigger(actions);
		}
		return effect;
	}

	private BaseEffect parseActionSticker(String name, JSONObject child) {
		ActionScreenStickerEffect effect = null;
		String src = resolveSrc("src", child);
		if (null != src) {
			int scaleType = toScaleType(child.optString("scaleType", "centerCrop"));

			ActionTriggerPair actions = parseTriggers(child);
			effect = new ActionScreenStickerEffect(context, name)
					.setStickerPath(src)
					.setScaleType(scaleType)
					.setNodeTrigger(actions);
		}
		return effect;
	}

	private BaseEffect parseFaceAction(String name, JSONObject child) {
		FaceActionEffect effect = null;
		String src = resolveSrc("src", child);
		if (null != src) {
			ActionTriggerPair triggers = parseTriggers(child);
			// The start value is read here, but its result is not used.
			child.optString("start");
			float scale = (float) child.optDouble("scale", 1.0);
			effect = new FaceActionEffect(context, name)
					.setActionPath(src)
					.setScale(scale)
					.setNodeTrigger(triggers);
		}
		return effect;
	}

	private BaseEffect parseFacePoint(String name, JSONObject child) {
		return new FacePointEffect(context, name);
	}

	private BaseEffect parseHandArea(String name, JSONObject child) {
		return new AreaEffect(context, name);
	}

	private BaseEffect parseFaceDirection(String name, JSONObject child) {
		return new DirectionEffect(context, name);
	}

	private BaseEffect parseFaceObj(String name, JSONObject child) {
		FaceObjEffect effect = null;
		String obj = resolveSrc("src", child);
		if (null == obj) {
			return effect;
		}

		float scale = (float) child.optDouble("scale", 1.0);
		// single is passed on as an integer flag, defaulting to 0.
		int singleFlag = child.optInt("single", 0);
		effect = new FaceObjEffect(context, name)
				.setObjPath(obj)
				.setScale(scale)
				.setSingleFlag(singleFlag);
		return effect;
	}

	private BaseEffect parseFace3D(String name, JSONObject child) {
		Face3DEffect effect = null;
		String obj = resolveSrc("src", child);
		if (null == obj) {
			return effect;
		}

		float scale = (float) child.optDouble("scale", 1.0);
		int singleFlag = child.optInt("single", 0);
		effect = new Face3DEffect(context, name)
				.setModelPath(obj)
				.setScale(scale)
				.setSingleFlag(singleFlag);
		return effect;
	}

	private BaseEffect parseAnim3D(String name, JSONObject child) {
		Anim3dEffect effect = null;
		String src = resolveSrc("src", child);
		if (null == src) {
			return effect;
		}
		// Both the animation source and texPath must resolve, or no effect is built; each missing
		// one is reported.
		String texPath = resolveSrc("texPath", child);
		if (null == texPath) {
			return effect;
		}

		float scale = (float) child.optDouble("scale", 1.0);
		int singleFlag = child.optInt("single", 0);
		effect = new Anim3dEffect(context, name)
				.setAnimPath(src)
				.setTexFile(texPath)
				.setScale(scale)
				.setSingleFlag(singleFlag);
		return effect;
	}

	private BaseEffect parseScreenSticker(String name, JSONObject child) {
		ScreenStickerEffect effect = null;
		String src = resolveSrc("src", child);
		if (null == src) {
			return effect;
		}
		String scaleType = child.optString("scaleType", "centerCrop");
		effect = new ScreenStickerEffect(context, name)
				.setStickerPath(src)
				.setScaleType(toScaleType(scaleType));
		return effect;
	}

	private BaseEffect parseLookup(String name, JSONObject child) {
		LookupEffect effect = null;
		String src = resolveSrc("src", child);
		if (null == src) {
			return effect;
		}
		// Lookup intensity defaults to 0.3 when weight is absent.
		float weight = (float) child.optDouble("weight", 0.3);
		effect = new LookupEffect(context, name)
				.setLookupPath(src)
				.setIntensity(weight);
		return effect;
	}

	private BaseEffect parseFace2D(String name, JSONObject child) {
		Face2DEffect effect = null;
		String src = resolveSrc("src", child);
		if (null == src) {
			return effect;
		}
		double scale = child.optDouble("scale", 1.0);
		// The offsetX and offsetY keys supply the column and row counts, and refIndex supplies the
		// variant; all three default to 0.
		int columns = child.optInt("offsetX");
		int rows = child.optInt("offsetY");
		int refIndex = child.optInt("refIndex");

		effect = new Face2DEffect(context, name)
				.setModelPath(src)
				.setScale((float) scale)
				.setColumns(columns)
				.setRows(rows)
				.setVariant(refIndex);
		return effect;
	}

	private BaseEffect parseFace2DAction(String name, JSONObject child) {
		Face2DActionEffect effect = null;
		String src = resolveSrc("src", child);
		if (null == src) {
			return effect;
		}
		double scale = child.optDouble("scale", 1.0);
		// The key mapping is the same as for face2D, with the trigger pair added.
		int columns = child.optInt("offsetX");
		int rows = child.optInt("offsetY");
		int refIndex = child.optInt("refIndex");

		ActionTriggerPair triggers = parseTriggers(child);
		effect = new Face2DActionEffect(context, name)
				.setActionPath(src)
				.setActionScale((float) scale)
				.setActionColumns(columns)
				.setActionRows(rows)
				.setActionVariant(refIndex)
				.setNodeTrigger(triggers);
		return effect;
	}

	private BaseEffect parseParticle(String name, JSONObject child) {
		ParticleEffect effect = null;
		String src = resolveSrc("src", child);
		if (null == src) {
			return effect;
		}
		String reference = child.optString("reference", "screen");
		// With no fallback, an absent offsetX or offsetY reads as NaN. refIndex defaults to -1 and
		// goes to setHandId, and offsetTime feeds setDuration.
		float offsetX = (float) child.optDouble("offsetX");
		float offsetY = (float) child.optDouble("offsetY");
		long duration = child.optLong("offsetTime", 0L);
		int refIndex = child.optInt("refIndex", -1);
		effect = new ParticleEffect(context, name)
				.setParticlePath(src)
				.setOffsetX(offsetX)
				.setOffsetY(offsetY)
				.setHandId(refIndex)
				.setAnchorType(reference)
				.setDuration(duration);
		return effect;
	}

	private BaseEffect parseParticle3D(String name, JSONObject child) {
		Particle3DEffect effect = null;
		String src = resolveSrc("src", child);
		if (null == src) {
			return effect;
		}
		// A missing material is reported but still leaves the effect built with a null material.
		String material = resolveSrc("material", child);
		String reference = child.optString(
				"reference",
				"screen");
		String controlType = child.optString("controlType", "");
		float offsetX = (float) child.optDouble("offsetX");
		float offsetY = (float) child.optDouble("offsetY");
		float offsetZ = (float) child.optDouble("offsetZ");
		// offsetTime is passed to setFlags here, not used as a duration.
		long flags = child.optLong("offsetTime", 0L);
		int refIndex = child.optInt("refIndex", -1);
		effect = new Particle3DEffect(context, name)
				.setMaterial(material)
				.setParticlePath(src)
				.setOffsetX(offsetX)
				.setOffsetY(offsetY)
				.setOffsetZ(offsetZ)
				.setHandId(refIndex)
				.setAnchorType(reference)
				.setCameraMode(controlType)
				.setFlags(flags);
		return effect;
	}

	// 将资源字段解析为完整路径，资源不存在时返回null
	private String resolveResource(String tag, JSONObject object, boolean mute) {
		String ret = null;
		String resource = object.optString(tag, "");
		// A resource resolves only if its name is non-empty and the joined path exists, e.g.
		// baseDir "a/b" with "x.png" gives "a/b/x.png". mute set to true makes a miss produce an
		// error report.
		if (resource.isEmpty() || !InputExistence.exists(baseDir + File.separator + resource)) {
			if (mute) {
				Falcon.report(
						8193,
						State.ERR_RESOURCE_MISSING,
						"missing resource " + resource,
						path);
			}
		} else {
			ret = baseDir + File.separator + resource;
		}
		return ret;
	}

	/**
	 * Shorthand for resolveResource with reporting on, used for every element resource.
	 */
	private String resolveSrc(String tag, JSONObject object) {
		return resolveResource(tag, object, true);
	}

	private int toScaleType(String scaleType) {
		// An unrecognised scale type is logged and then falls through to the startCrop case,
		// returning 5.
		switch (scaleType) {
		default:
			Falcon.log(4, "parser", "invalidate scaleType in " + path);
		case "startCrop":
			return 5;
		case "centerCrop":
			return 1;
		case "endCrop":
			return 6;
		case "fitStart":
			return 3;
		case "fitEnd":
			return 4;
		case "centerInside":
			return 2;
		case "fitXY":
			return 0;
		}
	}

	private BaseEffect parseFaceMask(String name, JSONObject child, boolean defaultValue) {
		BaseEffect effect = null;
		String src = resolveSrc("src", child);
		if (null == src) {
			return effect;
		}
		// The full-face flag keeps the caller's default unless isFullFaceMask is present;
		// parseElements passes false.
		boolean isFullFace = defaultValue;
		if (child.has("isFullFaceMask")) {
			isFullFace = child.optBoolean("isFullFaceMask", false);
		}

		FaceMaskEffect faceMaskEffect = new FaceMaskEffect(context, name).setMaskPath(src);
		faceMaskEffect.setFullFace(isFullFace);

		JSONArray coordinate = child.optJSONArray("coord");
		if (null != coordinate) {
			// Mask vertices are copied as floats, with non-numeric entries read as 0.
			float[] array = new float[coordinate.length()];
			for (int i = 0; i < array.length; ++i) {
				array[i] = (float) coordinate.optDouble(i, 0);
			}
			faceMaskEffect.setMaskVertices(array);
		}
		JSONArray index = child.optJSONArray("index");
		if (null != index) {
			short[] array = new short[index.length()];
			for (int i = 0; i < array.length; ++i) {
				// Indices are narrowed to short, so a value above 32767 wraps, e.g. 70000 becomes
				// 4464.
				array[i] = (short) index.optInt(i);
			}
			faceMaskEffect.setMaskIndices(array);
		}

		effect = faceMaskEffect;
		return effect;
	}

	private BaseEffect parseFaceSwap(String name, JSONObject child) {
		return new SwapFaceEffect(context, name);
	}

	private BaseEffect parseDistortion(String name, JSONObject child) {
		FaceMagicExEffect effect = null;

		// Nothing is built without a non-empty params array. Non-object entries are skipped, so an
		// effect with an empty item list can still result.
		JSONArray params = child.optJSONArray("params");
		if (null != params && params.length() > 0) {
			// parse item
			ArrayList<EffectItem> items = new ArrayList<EffectItem>(params.length());
			for (int j = 0; j < params.length(); ++j) {
				EffectItem item = new EffectItem();
				JSONObject obj = params.optJSONObject(j);
				if (null != obj) {
					// Each param's type, target, start, end, radius and intensity are stored in
					// the EffectItem fields path, pointCount, frameIndex, pointIndex, offsetX and
					// offsetY.
					item.path = obj.optString("type", "");
					item.pointCount = obj.optInt("target");
					item.frameIndex = obj.optInt("start");
					item.pointIndex = obj.optInt("end");
					item.offsetX = (float) obj.optDouble("radius");
					item.offsetY = (float) obj.optDouble("intensity");
					items.add(item);
				}
			}
			// setFilePath receives the path of the effect file itself, not a resource path.
			effect = new FaceMagicExEffect(context, name).setFilePath(path).setItems(items);
		}
		return effect;
	}

	/**
	 * Static, and uses no parser state. It returns null when params is absent or empty; otherwise
	 * it holds one DistortionParam per object entry.
	 */
	public static ArrayList<DistortionParam> parseDistortionParams(JSONObject child) {
		ArrayList<DistortionParam> effect = null;

		JSONArray params = child.optJSONArray("params");
		if (null != params && params.length() > 0) {
			// parse item
			effect = new ArrayList<DistortionParam>(params.length());
			for (int j = 0; j < params.length(); ++j) {
				DistortionParam item = new DistortionParam();
				JSONObject obj = params.optJSONObject(j);
				if (null != obj) {
					item.type = obj.optInt("type", 0);
					item.pointIndex = obj.optInt("pos", 0);
					item.angle = obj.optInt("angle", 0);
					item.radiusX = (float) obj.optDouble("radiusX", 0d);
					item.radiusY = (float) obj.optDouble("radiusY", 0d);
					item.offsetX = (float) obj.optDouble("offsetX", 0d);
					item.offsetY = (float) obj.optDouble("offsetY", 0d);
					item.min = (float) obj.optDouble("min", 0d);
					// max defaults to 1 and every other field to 0, and the "scale" key fills
					// strength.
					item.max = (float) obj.optDouble("max", 1d);
					item.strength = (float) obj.optDouble("scale", 0d);
					effect.add(item);
				}
			}
			float duration = (float) child.optDouble("loopDuration", 0d);
		}
		return effect;
	}

	private BaseEffect parseDistortion2(String name, JSONObject child) {
		FaceDistortionEffect effect = null;

		ArrayList<DistortionParam> params = parseDistortionParams(child);
		if (null != params) {
			// loopDuration, default 0, is passed to setStrength.
			float loopDuration = (float) child.optDouble("loopDuration", 0d);

			effect = new FaceDistortionEffect(context, name).setControlPoints(params)
					.setStrength(loopDuration);
		}
		return effect;
	}

	private BaseEffect parseMorph(String name, JSONObject child) {
		// Always returns a morph effect; any absent adjustment key reads as 0.
		MorphParams params = new MorphParams();

		params.face = (float) child.optDouble("face", 0d);
		params.bigEye = (float) child.optDouble("bigEye", 0d);
		params.smallEye = (float) child.optDouble("smallEye", 0d);
		params.forehead = (float) child.optDouble("forehead", 0d);
		params.longChin = (float) child.optDouble("longChin", 0d);
		params.longNose = (float) child.optDouble("longNose", 0d);
		params.shortNose = (float) child.optDouble("shortNose", 0d);
		params.thinNose = (float) child.optDouble("thinNose", 0d);
		params.mouse = (float) child.optDouble("mouse", 0d);
		params.thinChin = (float) child.optDouble("thinChin", 0d);
		return new MorphEffect(context, name).setMorphBean(params);
	}
}
