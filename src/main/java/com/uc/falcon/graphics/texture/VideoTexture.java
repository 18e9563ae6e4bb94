/*
 * Decodes a media file into a GL texture. loadSource() reads the track formats and builds an audio
 * decoder that feeds an AudioPlayer clock, plus a video decoder whose sink is this object.
 * createTextureId() must come after it: it creates an external OES texture behind a
 * SurfaceTexture, hands the extractors to both decoders and starts them. Each onFrameReleased call
 * from the decoder sets a flag under frameLock, and the next updateFrame copies the latched frame
 * into a frame buffer whose texture is what callers get. Pause, resume and reset reach the
 * decoders only when preparation succeeded.
 */
package com.uc.falcon.graphics.texture;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.uc.falcon.base.ITime;
import com.uc.falcon.base.math.MatrixUtils;
import com.uc.falcon.decoder.AbstractDecoder;
import com.uc.falcon.decoder.AudioDecoder;
import com.uc.falcon.decoder.AudioPlayer;
import com.uc.falcon.decoder.FrameScheduler;
import com.uc.falcon.decoder.SurfaceDecoder;
import com.uc.falcon.decoder.VideoDecoder;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.filter.FrameBuffer;
import com.uc.falcon.graphics.program.ExternalOesProgram;
import com.uc.falcon.graphics.program.ShaderProgram;

import java.io.IOException;

/**
 * Texture implementation for video playback. Handles video decoding, audio decoding,
 * and rendering to texture. Uses VideoDecoder for video and AudioDecoder for audio.
 *
 * @see BaseTexture
 * @see SurfaceDecoder
 * @see AudioDecoder
 */
@TargetApi(16)
public class VideoTexture extends BaseTexture implements FrameScheduler {
	private String dataPath;
	/**
	 * Set from the metadata duration string when it is all digits, then replaced by the audio
	 * track's KEY_DURATION when that key exists.
	 */
	private long durationUs = 0;

	private MediaFormat videoFormat;
	private MediaFormat audioFormat;
	private MediaExtractor videoExtractor;
	private MediaExtractor audioExtractor;

	private boolean prepared;
	private int textureId;
	private SurfaceTexture surfaceTexture;
	/**
	 * Set by onFrameReleased and cleared by updateFrame, both under frameLock, so each decoded
	 * frame is copied at most once.
	 */
	private boolean frameAvailable;
	private final Object frameLock = new Object();

	private SurfaceDecoder videoSync;
	private AbstractDecoder audioSync;

	private FrameBuffer frameBuffer;
	private ShaderProgram shaderProgram;
	private MeshBuffers quadMesh;

	/**
	 * Filled from the SurfaceTexture on every copied frame and passed to the shader as
	 * uTextureMat.
	 */
	private float[] transformMatrix = MatrixUtils.getOriginalMatrix();
	/**
	 * Audio sink of the audio decoder, gated by the video decoder in loadSource().
	 */
	private AudioPlayer clock;

	/**
	 * Creates a new VideoTexture from a file path.
	 *
	 * @param path video file path
	 */
	VideoTexture(String path) {
		super(path);
	}

	/**
	 * Opens one extractor for the scan and a dedicated extractor for each video or audio track, so
	 * the two decoders read independently; the scan extractor is released at the end, the track
	 * extractors are kept.
	 */
	private void loadSource(String path) throws IOException {
		this.dataPath = path;

		MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
		metadataRetriever.setDataSource(path);
		String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if (!TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration)) {
			this.durationUs = Long.parseLong(duration);
		}
		MediaExtractor mediaExtractor = new MediaExtractor();
		mediaExtractor.setDataSource(path);

		// With no video track the size stays 0 x 0.
		info.width = 0;
		info.height = 0;
		// If several tracks share a type, the last one wins, because each match overwrites the
		// extractor and format fields.
		for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
			MediaFormat format = mediaExtractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("video")) {
				videoExtractor = new MediaExtractor();
				videoExtractor.setDataSource(dataPath);
				videoExtractor.selectTrack(i);
				videoFormat = format;
				info.width = format.getInteger(MediaFormat.KEY_WIDTH);
				info.height = format.getInteger(MediaFormat.KEY_HEIGHT);
			} else if (mime.startsWith("audio")) {
				audioExtractor = new MediaExtractor();
				audioExtractor.setDataSource(dataPath);
				audioExtractor.selectTrack(i);
				audioFormat = format;
				if (audioFormat.containsKey(MediaFormat.KEY_DURATION)) {
					this.durationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
				}
			}
		}

		mediaExtractor.release();
	}

	/**
	 * Relies on loadSource() having created audioSync and videoSync; the returned id is the frame
	 * buffer's texture, not the OES texture the decoder writes into.
	 */
	@Override
	protected int createTextureId() {
		textureId = GlHelper.createTexture(true);

		surfaceTexture = new SurfaceTexture(textureId);
		audioSync.setSource(audioExtractor, audioFormat);
		videoSync.setSource(videoExtractor, videoFormat, surfaceTexture);

		frameBuffer = new FrameBuffer(info.width, info.height, false);
		frameBuffer.bind();
		frameBuffer.unBind();

		shaderProgram = new ExternalOesProgram();
		shaderProgram.compile();

		// Four vertices of x, y, u, v forming a full-screen strip; v is 1 at y = -1 and 0 at y =
		// 1, so the image is flipped vertically while copying.
		quadMesh = new MeshBuffers.MeshBuilder().setVertices(new float[]{
				1.0F, -1.0F, 1.0F, 1.0F,
				1.0F, 1.0F, 1.0F, 0.0F,
				-1.0F, -1.0F, 0.0F, 1.0F,
				-1.0F, 1.0F, 0.0F, 0.0F}).build();

		audioSync.start();
		videoSync.start();

		return frameBuffer.getCacheTextureId();
	}

	/**
	 * Any IOException from reading the file leaves prepared false and returns false, so pause,
	 * resume and reset become no-ops.
	 */
	@Override
	protected boolean loadSource() {
		try {
			loadSource(this.source.getValue());

			this.clock = new AudioPlayer();
			this.audioSync = new AudioDecoder();
			this.audioSync.setLoop(true);
			this.audioSync.setSink(this.clock);
			this.videoSync = new VideoDecoder();
			this.videoSync.setSink(this);
			this.clock.setGate(this.videoSync);
			this.prepared = true;
		} catch (IOException e) {
			e.printStackTrace();
			this.prepared = false;
		}
		return prepared;
	}

	@Override
	protected void deleteGlTexture() {
		// Stops the decoders before releasing the extractors and the surface texture they were
		// given.
		audioSync.stop();
		videoSync.stop();
		clock.release();

		if (audioExtractor != null) {
			audioExtractor.release();
		}
		if (videoExtractor != null) {
			videoExtractor.release();
		}

		surfaceTexture.release();
		frameBuffer.dispose();
		shaderProgram.dispose();
		GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
	}

	@Override
	protected void releaseSource() {
	}

	/**
	 * Rewinds both decoders to time 0 and restarts them, clearing the paused state even when
	 * nothing was prepared.
	 */
	@Override
	public void reset() {
		super.reset();
		info.isPause = false;
		if (prepared) {
			audioSync.seekTo(0);
			videoSync.seekTo(0);

			audioSync.start();
			videoSync.start();
		}
	}

	@Override
	protected void onPause() {
		if (prepared) {
			audioSync.pause();
			videoSync.pause();
		}
	}

	@Override
	protected void onResume() {
		if (prepared) {
			audioSync.start();
			videoSync.start();
		}
	}

	/**
	 * Runs on the GL thread; holding frameLock keeps a new frame signal from being lost between
	 * the check and the reset of the flag.
	 */
	@Override
	protected void updateFrame(ITime time) {
		synchronized (frameLock) {
			if (frameAvailable) {
				shaderProgram.use();
				// updateTexImage latches the newest decoded frame into the OES texture; the
				// transform matrix must be read after it so it matches that frame.
				surfaceTexture.updateTexImage();
				surfaceTexture.getTransformMatrix(transformMatrix);
				shaderProgram.setUniformMatrix("uTextureMat", transformMatrix);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
				quadMesh.bindAttributes(shaderProgram);
				frameBuffer.bind();
				quadMesh.drawMesh(shaderProgram);
				frameBuffer.unBind();
				quadMesh.unbindAttributes(shaderProgram);
				frameAvailable = false;
			}
		}
	}

	/**
	 * Callback of the video decoder as its FrameScheduler sink; it only marks a frame as ready and
	 * always returns 0.
	 */
	@Override
	public int onFrameReleased(int order) {
		synchronized (frameLock) {
			frameAvailable = true;
			return 0;
		}
	}

}
