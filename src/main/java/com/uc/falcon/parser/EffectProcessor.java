/*
 * Runs the per-frame effect pipeline on the GL thread. setEffect, called from any thread, parses a
 * key into a pending filter. glProcess swaps that filter in, optionally runs face detection, and
 * draws beauty, effect and extra filters into a double-buffered frame buffer. Detection results
 * come back through onDetect, which stores the event used by the next render and advances the
 * trigger-driven scene number. The shared lock and the clearEffect and needsReset flags carry
 * requests from setEffect to the next glProcess call; effectFilter itself is only changed inside
 * glProcess.
 */
package com.uc.falcon.parser;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.GLES20;

import com.uc.falcon.Falcon;
import com.uc.falcon.face.FacePose;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.IGlProcessor;
import com.uc.falcon.base.ISoundPlayer;
import com.uc.falcon.base.ITime;
import com.uc.falcon.base.OnDetectListener;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.decode.InputExistence;
import com.uc.falcon.graphics.filter.BeautyFilterFactory;
import com.uc.falcon.graphics.filter.DoubleCacheFBO;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.ShaderEffectFilter;
import com.uc.falcon.parser.effect.TriggerBinding;
import com.uc.falcon.parser.effect.TriggeredGroupEffect;

/**
 * Main GPU processor for the Falcon effect rendering pipeline.
 * Coordinates face detection, beauty filters, and effect filters.
 * Implements IGlProcessor for integration with camera frame processing.
 * Uses scene-based state machine for triggering effect transitions.
 *
 * @see IGlProcessor
 * @see EffectParser
 * @see FaceDetectPass
 */
@TargetApi(17)
public class EffectProcessor implements IGlProcessor, OnDetectListener {

	private long elapsedTime = 0;

	private FBO frameBuffer;
	private IFilter effectFilter;
	/**
	 * Filter built by setEffect and not yet installed; glProcess takes it under lock, initializes
	 * it and clears it.
	 */
	private IFilter pendingFilter;
	private EffectParser parser;
	private TriggeredGroupEffect effect;
	private FaceDetectPass faceDetectPass;

	private FalconEvent currentEvent = new FalconEvent();
	private final Object lock = new Object();

	private String effectKey;

	private IFilter beautyFilter;
	private IFilter extraFilter;
	private OnDetectListener listener;

	private int width, height;

	public EffectProcessor(FalconContext context, OnDetectListener listener) {
		this.context = context;
		parser = new EffectParser(context);
		faceDetectPass = new FaceDetectPass();
		faceDetectPass.setListener(this);
		beautyFilter = BeautyFilterFactory.instance().create(context);
		this.listener = listener;
	}

	/**
	 * Sets an additional filter to be applied after effect processing.
	 * @param filter extra filter to apply
	 */
	public void setExtraFilter(IFilter filter) {
		extraFilter = filter;
	}

	/**
	 * Static, so every instance compares against the EGL context that was last initialized by any
	 * instance.
	 */
	private static long lastContextHash = 0;
	private boolean initialized = false;

	/**
	 * If the current EGL context differs from the remembered one, old GL objects are destroyed
	 * first, so the managers and filters are rebuilt in the new context.
	 */
	@Override
	public void glInit() {
		long contextHash = EGL14.eglGetCurrentContext().hashCode();
		if (contextHash != lastContextHash) {
			glDestroy();
		}
		if (!initialized) {
			context.getProgramManager().glInit();
			context.getTextureManager().glInit();
			if (effectFilter != null) {
				effectFilter.glInit();
			}
			if (beautyFilter != null) {
				beautyFilter.glInit();
			}
			if (extraFilter != null) {
				extraFilter.glInit();
			}
			initialized = true;
			lastContextHash = contextHash;
		}
	}

	private FalconContext context;

	/**
	 * Asks the next glProcess to dispose the active effect filter without installing a new one.
	 */
	private boolean clearEffect = false;
	private boolean needsReset = false;

	private void releasePlayer() {
		ISoundPlayer soundPlayer = context.getPlayer();
		if (soundPlayer != null) {
			soundPlayer.clean();
		}
	}

	/**
	 * Sets the current effect using Falcon protocol.
	 * Supports: type://, shader://, code://, or a JSON effect path.
	 * @param key effect URL or identifier
	 * @return 0 if the effect was set, -1 otherwise
	 */
	@Override
	public int setEffect(String key) {
		// Each scheme returns -1 when the key equals the current key, since no new pending filter
		// is made; a JSON effect path is reloaded only when the key changed or no effect is
		// loaded.
		if (key != null) {
			if (key.startsWith("type://")) {
				if (!key.equals(effectKey)) {
					pendingFilter = EffectFilterFactory.createFilter(context, key);
					if (pendingFilter != null) {
						effectKey = key;
						return 0;
					}
				}
				return -1;
			} else if (key.startsWith("shader://")) {
				if (!key.equals(effectKey)) {
					String value = key.replaceFirst("shader://", "");
					if (InputExistence.exists(value)) {
						pendingFilter = new ShaderEffectFilter(context, value);
						((ShaderEffectFilter) pendingFilter).setEncodeFlag(false);
						effectKey = key;
						return 0;
					}
				}
				return -1;
			} else if (key.startsWith("code://")) {
				if (!key.equals(effectKey)) {
					String value = key.replaceFirst("code://", "");
					if (InputExistence.exists(value)) {
						pendingFilter = new ShaderEffectFilter(context, value);
						((ShaderEffectFilter) pendingFilter).setEncodeFlag(true);
						effectKey = key;
						return 0;
					}
				}
				return -1;
			} else {
				// A directory path gets the config file appended: "effects/cat/" becomes
				// "effects/cat/falcon.json", with one trailing slash stripped first.
				if (!key.endsWith(".json")) {
					key = key.replaceAll("/$", "") + "/falcon.json";
				}
				// The previous effect is disposed before parsing the new one, so a parse failure
				// leaves no effect loaded and requests a clear.
				if (!key.equals(effectKey) || effect == null) {
					context.getState().setCurrentMusicTag(null);
					parser.setPath(key);
					if (effect != null) {
						effect.dispose();
					}
					effect = parser.getEffect();

					if (effect == null) {
						context.getState().setCurrentEffect(null);
						releasePlayer();
						clearEffect = true;
						return -1;
					} else {
						if (!effect.hasPrimaryFlag()) {
							releasePlayer();
						}
					}

					// Publishing the pending filter and resetting clearEffect together keeps
					// glProcess from seeing a new filter with a stale clear request.
					synchronized (lock) {
						pendingFilter = effect.build();

						boolean faceDistortion = effect.hasSecondaryFlag();
						context.getState().setFaceDistortion(faceDistortion);

						clearEffect = false;
					}
					if (pendingFilter == null) {
						context.getState().setCurrentEffect(null);
						clearEffect = true;
						return -1;
					} else {
						context.getState().setCurrentEffect(effect);
					}
				} else {
					// Same path with a loaded effect: nothing is rebuilt, only the current music
					// tag and assets are reported.
					Falcon.report(16385, 0, context.getState().getCurrentMusicTag(),
							context.getState().getCurrentMusicAssets());
				}
			}
		} else {
			// A null key removes the effect: the state is cleared, the parsed effect disposed and
			// the next glProcess drops the active filter.
			context.getState().setCurrentEffect(null);
			if (effect != null) {
				effect.dispose();
				effect = null;
			}
			synchronized (lock) {
				pendingFilter = null;
				clearEffect = true;
			}
			releasePlayer();
		}
		effectKey = key;
		return 0;
	}

	@Override
	public void onFalconEvent(FalconEvent event) {

	}
	private int currentScene = 0;
	private int nextScene = 0;
	private long lastFrameTime;

	/**
	 * Sends the latest event to the filters and copies the input into the frame buffer, then runs
	 * the passes in a fixed order: beauty, effect, effect, beauty, effect and finally the extra
	 * filter. The drawType stored on the shared event tells each filter which pass is being drawn.
	 */
	private int renderChain(int w, int h, int texture) {
		if (beautyFilter != null) {
			beautyFilter.onEvent(currentEvent);
		}

		if (effectFilter != null && currentEvent != null) {
			// After a new filter is installed, the first event sent to it has no previous scene
			// and no scene flag.
			if (needsReset) {
				needsReset = false;
				currentEvent.lastScene = -1;
				currentEvent.sceneFlag = 0;
			}
			effectFilter.onEvent(currentEvent);
		}

		context.getTextureManager().update(context.getTimer());

		frameBuffer.copy(texture);

		if (beautyFilter != null) {
			currentEvent.drawType = 524288;
			beautyFilter.glProcess(frameBuffer, w, h, texture);
		}

		if (effectFilter != null) {
			currentEvent.drawType = 1048576;
			effectFilter.glProcess(frameBuffer, w, h, texture);
		}
		if (effectFilter != null) {
			currentEvent.drawType = 262144;
			effectFilter.glProcess(frameBuffer, w, h, texture);
		}
		if (beautyFilter != null) {
			currentEvent.drawType = 262144;
			beautyFilter.glProcess(frameBuffer, w, h, texture);
		}
		if (effectFilter != null) {
			currentEvent.drawType = 1;
			effectFilter.glProcess(frameBuffer, w, h, texture);
		}
		if (extraFilter != null) {
			extraFilter.glProcess(frameBuffer, w, h, texture);
		}

		return frameBuffer.getCacheTextureId();
	}

	/**
	 * Returns the input texture unchanged for a zero or negative size; a size change drops the
	 * frame buffer so a new one of the right size is made below.
	 */
	@Override
	public int glProcess(int w, int h, int texture) {
		GLES20.glGetError();

		if (w <= 0 || h <= 0) {
			return texture;
		}

		if (this.width != w || this.height != h) {
			this.width = w;
			this.height = h;

			if (frameBuffer != null) {
				frameBuffer.dispose();
				frameBuffer = null;
			}
		}

		glInit();

		ITime timer = context.getTimer();
		if (timer != null) {
			timer.update();

			// frames per second derived from the last frame interval
			int delta = (int) (timer.time() - lastFrameTime);
			if (delta > 0) {
				// Integer frame rate from the last interval: a delta of 40 gives 1000 / 40 = 25; a
				// delta of 0 leaves the old rate.
				FacePose.frameRate = 1000 / delta;
			}
			lastFrameTime = timer.time();
		}

		if (frameBuffer == null) {
			frameBuffer = new DoubleCacheFBO(context, w, h);
		}

		// Clear requests are handled before the pending filter, so a clear and a new filter posted
		// together end with the new filter active.
		if (clearEffect) {
			if (effectFilter != null) {
				effectFilter.dispose();
				effectFilter.destroy();
			}
			effectFilter = null;
			clearEffect = false;
		}

		synchronized (lock) {
			if (pendingFilter != null) {
				if (effectFilter != null) {
					effectFilter.dispose();
					effectFilter.destroy();
				}

				GLES20.glGetError();

				currentScene = 0;

				effectFilter = pendingFilter;
				effectFilter.create();
				// A non-zero result discards the new filter and reports the code with the effect
				// key; the old filter is already destroyed, so no effect remains.
				int initResult = effectFilter.glInit();
				if (initResult != 0) {
					effectFilter.dispose();
					effectFilter.destroy();
					effectFilter = null;
					Falcon.report(8193, initResult, "glInit failed", this.effectKey);
				}
				pendingFilter = null;
				needsReset = true;
			}
		}

		// Detection runs only when some action is requested, drawing into the bound frame buffer;
		// its result reaches onDetect before the filters render.
		if (context.getState().getActionCode() > 0) {
			frameBuffer.bind();
			texture = faceDetectPass.detectFaces(context, w, h, texture);
			frameBuffer.unBind();
		}

		texture = renderChain(w, h, texture);
		return texture;
	}

	/**
	 * Every result makes a new event, so scene fields set on an earlier event never carry over.
	 */
	@Override
	public void onDetect(DetectResult detectResult) {
		FalconEvent event = new FalconEvent();
		event.detectResult = detectResult;

		currentEvent = event;

		if (listener != null) {
			// The outside listener gets results only when the effect action code shares a bit with
			// this mask.
			if ((context.getState().getEffectActionCode() & 16711681) != 0) {
				listener.onDetect(detectResult);
			}
		}

		// Triggers are checked in index order and each matching one maps the running scene number,
		// so later triggers see the result of earlier ones; scene fields are set on the event only
		// when the scene actually changes.
		if (effect != null) {
			nextScene = currentScene;
			for (int i = 0; i < effect.getTriggerCount(); i++) {
				TriggerBinding triggerBinding = effect.getTrigger(i);
				if (triggerBinding.isTriggered(event)) {
					nextScene = triggerBinding.apply(nextScene);
				}
			}
			if (nextScene != currentScene) {
				event.sceneFlag = nextScene;
				event.lastScene = currentScene;
			}
			currentScene = nextScene;
		}
	}

	/**
	 * Does nothing unless glInit ran, and clears the stored size with the frame buffer so the next
	 * glProcess rebuilds it.
	 */
	@Override
	public void glDestroy() {
		if (initialized) {
			if (effectFilter != null) {
				effectFilter.dispose();
			}
			if (frameBuffer != null) {
				frameBuffer.dispose();
				frameBuffer = null;
				this.width = 0;
				this.height = 0;
			}
			if (faceDetectPass != null) {
				faceDetectPass.dispose();
			}
			if (extraFilter != null) {
				extraFilter.dispose();
			}
			context.getTextureManager().glDestroy();
			context.getProgramManager().glDestroy();
			GLES20.glGetError();
			initialized = false;
		}
	}

	@Override
	public void pause() {
		if (effectFilter != null) {
			effectFilter.pause();
		}
	}

	@Override
	public void resume() {
		if (effectFilter != null) {
			effectFilter.resume();
		}
	}

	@Override
	public void restart() {
		if (effectFilter != null) {
			effectFilter.restart();
		}
	}

	@Override
	public boolean isNeedOriginImage() {
		return listener != null && listener.isNeedOriginImage();
	}
}
