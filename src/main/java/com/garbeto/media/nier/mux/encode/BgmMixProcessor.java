/*
 * Mixes a background-music file into an audio track's PCM frames, as one Encoder in a MuxPipeline
 * chain. init reads the audio formats of the music file and of audioPath and takes the target rate
 * and channel count from audioPath's format. It then decodes the music, optionally clipped, to a
 * temp PCM file with its channels converted, and resamples that file into cachePath. process reads
 * up to one frame's length of bytes from cachePath per incoming frame, rewinding when bgmLoop is
 * set, mixes them using the two volumes and forwards the result downstream. release closes the
 * music stream and deletes both cache files.
 */
package com.garbeto.media.nier.mux.encode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.nier.mediacodec.AudioDecoder;
import com.garbeto.media.nier.mediacodec.ByteChunk;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mux.ExtractProvider;
import com.garbeto.media.nier.mux.PcmResampler;
import com.garbeto.media.nier.mux.ProviderInfo;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.mux.sync.ByteFileWriter;
import com.garbeto.media.nier.util.ResourceUtils;
import com.garbeto.media.shortvideo.transcode.AudioConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 1、配置音频格式（声道数、采样率、采样精度）
 * 2、init
 * 3、解码BGM到pcm
 * 4、混音
 */
public class BgmMixProcessor implements Encoder {
	/**
	 * Set in init; receives the mixed frames and the error code 70001.
	 */
	private UnitCallback callback;
	//混音音量
	private float audioVolume;
	private float bgmVolume;
	//bgm循环播放
	private boolean bgmLoop;
	//bgm剪裁起始时间
	private final long clipStart;
	//bgm剪裁结束时间
	private final long clipEnd;
	//bgm缓存路径
	private final String cachePath;
	//bgm解码后临时文件
	private final String tempCachePath;
	//bgm文件路径
	private final String bgmPath;
	/**
	 * Only this file's audio format is read here; it defines the target rate and channel count.
	 */
	private final String audioPath;
	/**
	 * Opened in the constructor on cachePath; readBgm reads it sequentially, so the music position
	 * carries over from frame to frame.
	 */
	private FileInputStream bgmStream;
	//bgm格式
	private int sampleRate;
	/**
	 * Together with sampleRate and bitDepth, filled from the music file's format and used when
	 * converting decoded music.
	 */
	private int channelCount;
	private int bitDepth;
	//原音频格式
	private int bgmSampleRate;
	/**
	 * Filled, with bgmSampleRate and bgmBitDepth, from audioPath's format and used to convert
	 * incoming frames.
	 */
	private int bgmChannels;
	private int bgmBitDepth;
	//目标格式
	private int targetSampleRate;
	/**
	 * Copied from bgmChannels by applyFormats, so convertFormat's channel check compares equal
	 * values and incoming frames pass through unconverted.
	 */
	private int targetChannels;
	private int targetBitDepth;

	public static BgmMixProcessorBuilder newBuilder() {
		return new BgmMixProcessorBuilder();
	}

	public BgmMixProcessor(float audioVolume, float bgmVolume, boolean bgmLoop, long clipStart,
		long clipEnd, String audioPath, String bgmPath) {
		this.audioVolume = audioVolume;
		this.bgmVolume = bgmVolume;
		this.bgmLoop = bgmLoop;
		this.audioPath = audioPath;
		this.bgmPath = bgmPath;
		this.clipStart = clipStart;
		this.clipEnd = clipEnd;
		// Taken from the shared config, so every instance reads, writes and deletes the same cache
		// path.
		cachePath = NierConfig.getInstance().getCachePath();
		tempCachePath = cachePath + ".tmp";
		File bgmPcmFile = new File(cachePath);
		// Created empty if absent so that the stream below can open before any music has been
		// decoded.
		if (!bgmPcmFile.exists()) {
			try {
				bgmPcmFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.error("BgmMixProcessor", "create backgroud music file failed");
			}
		}

		try {
			bgmStream = new FileInputStream(bgmPcmFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		this.bgmLoop = bgmLoop;
		// Scales both volumes to sum to 1 only when they exceed it, e.g. 0.8 and 0.6 become about
		// 0.571 and 0.429.
		if (audioVolume + bgmVolume > 1.0f) {
			float totalVolume = this.audioVolume + this.bgmVolume;
			this.audioVolume = this.audioVolume / totalVolume;
			this.bgmVolume = this.bgmVolume / totalVolume;
		}
	}

	@Override
	public boolean init(ProviderInfo providerInfo,
			MediaFormat videoFormat,
			MediaFormat audioFormat,
			UnitCallback callback) {
		this.callback = callback;
		// With a null bgmPath both formats come back null, nothing is decoded, and init still
		// returns true.
		if (checkSources()) {
			if (bgmPath != null) {
				Logger.trace();
				boolean isSuccess = decodeBgm();
				Logger.info("BGM decode to pcm file");
				if (!isSuccess) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	private boolean checkSources() {
		MediaFormat bgmAudioFormat;
		MediaFormat videoAudioFormat;
		try {
			// Each lookup throws IOException when its file has no audio track, which makes init
			// fail.
			bgmAudioFormat = extractAudioFormat(bgmPath);
			videoAudioFormat = extractAudioFormat(audioPath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		readFormat(bgmAudioFormat, true);
		readFormat(videoAudioFormat, false);

		// Must run after both reads, since the targets come from audioPath's values.
		applyFormats();

		return true;
	}

	private void readFormat(MediaFormat mediaFormat, boolean isMusic) {
		if (mediaFormat == null) {
			return;
		}

		// 16 is used when the format has no pcm-encoding key or the platform is below API 24.
		int depth = 16;
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				if (mediaFormat.containsKey("pcm-encoding")) {
					// The encoding value is multiplied by 8, e.g. a value of 2 yields 16.
					depth = mediaFormat.getInteger("pcm-encoding") * 8;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// true fills the music fields from the bgm file; false fills the bgm-prefixed fields from
		// audioPath.
		if (isMusic) {
			this.sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			this.channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			this.bitDepth = depth;
		} else {
			this.bgmSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			this.bgmChannels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			this.bgmBitDepth = depth;
		}
	}

	private void applyFormats() {
		this.targetSampleRate = bgmSampleRate;
		this.targetBitDepth = 16;
		this.targetChannels = bgmChannels;
	}

	private MediaFormat extractAudioFormat(String audioPath) throws IOException {
		// Returns null whenever bgmPath is null, whichever path is passed.
		if (bgmPath != null) {
			MediaExtractor extractor = new MediaExtractor();
			try {
			extractor.setDataSource(audioPath);
			int audioTrackIndex = -1;
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat mf = extractor.getTrackFormat(i);
				String mime = mf.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("audio/")) {
					audioTrackIndex = i;
					break;
				}
			}
			if (audioTrackIndex == -1) {
				throw new IOException("no audio track in " + audioPath);
			}
			extractor.selectTrack(audioTrackIndex);
			return extractor.getTrackFormat(audioTrackIndex);
			} finally {
				extractor.release();
			}
		}
		return null;
	}

	private boolean decodeBgm() {
		boolean ret = false;
		ExtractProvider bgmExtractor = openBgmReader(bgmPath);
		if (bgmExtractor == null) {
			return false;
		}

		ByteFileWriter writer;
		try {
			writer = new ByteFileWriter(tempCachePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		AudioDecoder decoder = new AudioDecoder(
				bgmExtractor.createFormat("Audio"));
		if (decoder.start()) {
			// The seek is skipped at 0 or below, so decoding then starts at the beginning.
			if (clipStart > 0) {
				bgmExtractor.seekTo(clipStart);
			}
			// Atomic holder so the anonymous callback can signal the loop, which only ends once
			// the decoder emits end of stream.
			final AtomicBoolean decodeFinish = new AtomicBoolean(false);
			try {
				while (true) {
					EncodedPacket onePacket = bgmExtractor.read();
					// clipEnd is compared with presentationTimeUs; after the last packet, an
					// end-of-stream packet is fed on every pass until the decoder reports it back.
					if (onePacket == null || (clipEnd > 0 &&
							onePacket.getBufferInfo().presentationTimeUs > clipEnd)) {
						Logger.debug("BgmMixProcessor", "Input bgm audio read finished");
						onePacket = EncodedPacket.endOfStream("Audio");
					}
					decoder.process(onePacket, new UnitCallback() {

						@Override
						public void onError(int errorCode) {
							Logger.error("Normal decoder error(%d)", errorCode);
						}

						@Override
						public void onData(EncodedPacket unitData) {
							if (unitData == null || !unitData.hasData()) {
								return;
							}
							ByteBuffer buffer = unitData.getBuffer();
							MediaCodec.BufferInfo info = unitData.getBufferInfo();
							// On end of stream the temp file is closed and resampled into
							// cachePath from the music's rate to targetSampleRate, with channels
							// already at targetChannels.
							boolean isEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
							if (isEos) {
								Logger.debug("BgmMixProcessor", "Bgm decode finished!");
								decodeFinish.set(true);
								writer.close();
								Logger.trace();
								PcmResampler pcmResampler = new PcmResampler(cachePath,
										sampleRate,
										targetChannels,
										targetSampleRate);
								pcmResampler.resample();
								Logger.info("Bgm resample");
								return;
							}
							// Copies the decoded bytes, then converts them from the music's
							// channels and depth to the target channels and 16-bit depth.
							byte[] output = toByteArray(buffer, info.offset, info.size);
							if (channelCount != targetChannels) {
								output = AudioConverter
										.convertFormat(output,
												channelCount, bitDepth,
												targetChannels, targetBitDepth);
							}
							writer.write(output);
						}
					});
					if (decodeFinish.get()) {
						break;
					}
				}
				// Only reached without an exception; if the decoder fails to start, ret stays
				// false and init fails.
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writer.close();
				decoder.stop();
				bgmExtractor.releaseProvider();
			}
		}
		return ret;
	}

	@Override
	public boolean process(EncodedPacket unitData) {
		EncodedPacket mixedBuffer = null;
		try {
			MediaCodec.BufferInfo info = unitData.getBufferInfo();
			boolean isEnd = unitData.getBufferInfo() != null
					&& (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
			if (unitData.hasData() && !isEnd) {
				info = unitData.getBufferInfo();
				byte[] buffer = convertFormat(unitData, info);
				mixedBuffer = mixBuffer(buffer, info.presentationTimeUs,
						info.flags);
			} else if (isEnd) {
				mixedBuffer = mixBuffer(null, unitData.getBufferInfo().presentationTimeUs,
						unitData.getBufferInfo().flags);
			} else {
				Logger.debug("BgmMixProcessor", "audio format is not correct,please check!");
			}
		} catch (Exception e) {
			Logger.error("BgmMixProcessor", "write pcm data error:" + Log.getStackTraceString(e));
			// Error 70001 stops the pipeline at its next check, and this frame is dropped.
			callback.onError(70001);
			//drop audio frame
			return true;
		}
		if (callback != null && mixedBuffer != null) {
			MediaCodec.BufferInfo info = mixedBuffer.getBufferInfo();
			// End-of-stream packets pass as they are; other packets are rewrapped from the heap
			// buffer's backing array that toByteBuffer created.
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				callback.onData(mixedBuffer);
			} else {
				callback.onData(new EncodedPacket(new ByteChunk(
						mixedBuffer.getBuffer().array(), info.offset, info.size,
						info.presentationTimeUs), "Audio"));
			}
		}
		return true;
	}

	private byte[] convertFormat(EncodedPacket data, MediaCodec.BufferInfo info) {
		byte[] output = toByteArray(data.getBuffer(), info.offset, info.size);
		if (bgmChannels != targetChannels) {
			output = AudioConverter
					.convertFormat(output, bgmChannels, bgmBitDepth,
							targetChannels, targetBitDepth);
		}
		return output;
	}

	@Override
	public void release(boolean isCancle) {
		// Cleanup is the same whether or not the run was cancelled.
		ResourceUtils.closeQuietly(bgmStream);

		File audioFile = new File(cachePath);
		if (audioFile.exists()) {
			audioFile.delete();
		}

		File tempFile = new File(tempCachePath);
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	private ExtractProvider openBgmReader(String bgmPath) {
		ExtractProvider bgmExtractor = null;
		// Uses the field rather than the parameter; decodeBgm passes the same value.
		File bgmFile = new File(this.bgmPath);
		if (!bgmFile.exists()) {
			Logger.error("BgmMixProcessor",
					"backgroud music file is not exists,pleace check" + bgmPath);
		} else {
			bgmExtractor = new ExtractProvider(this.bgmPath, "Audio");
			// A provider without info is released at once and null is returned, which makes
			// decodeBgm fail.
			if (bgmExtractor.getInfo() == null) {
				bgmExtractor.releaseProvider();
				bgmExtractor = null;
			}
		}
		return bgmExtractor;
	}

	private EncodedPacket mixBuffer(byte[] audioBuf, long pts, int flags) {
		if (audioBuf == null || (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
			Logger.debug("BgmMixProcessor", "audio mix data finished");
			return EncodedPacket.endOfStream("Audio");
		}
		// The music buffer matches the frame length, so at most one frame's worth of music is
		// mixed.
		byte[] bgmBuf = new byte[audioBuf.length];
		EncodedPacket audioBuffer = wrapBuffer(audioBuf, pts, flags);
		int bgmBufLength = readBgm(audioBuffer, bgmBuf);
		return mixSamples(bgmBufLength, audioBuf, bgmBuf, audioBuffer);
	}

	private EncodedPacket wrapBuffer(byte[] buffer, long ts, int flags) {
		if (buffer != null) {
			java.nio.ByteBuffer byteBuffer = toByteBuffer(buffer, 0, buffer.length);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			info.set(0, buffer.length, ts, flags);
			return new EncodedPacket(byteBuffer, info, "Audio");
		} else {
			return EncodedPacket.endOfStream("Audio");
		}
	}

	/**
	 * Fills bgmBuf from the cache stream and returns the byte count, 0 if none is available or on
	 * an exception.
	 */
	private int readBgm(EncodedPacket audioBuffer, byte[] bgmBuf) {
		int bgmLength = 0;
		boolean isEnd = (audioBuffer.getBufferInfo().flags &
				MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
		if (isEnd) {
			return bgmLength;
		}
		MediaCodec.BufferInfo bufferInfo = audioBuffer.getBufferInfo();
		byte[] outputBuf = toByteArray(audioBuffer.getBuffer(),
				bufferInfo.offset, bufferInfo.size);
		try {
			if (bgmStream != null) {
				int bgmReadLen = 0;
				// Example: for a 4096-byte frame with 1000 music bytes left, the first read gives
				// 1000; with bgmLoop the next read gets -1, reopens the file and reads the
				// remaining 3096 from its start.
				while (bgmReadLen < outputBuf.length && bgmLength < outputBuf.length) {
					bgmReadLen = bgmStream.read(bgmBuf, bgmLength, bgmBuf.length - bgmLength);
					if (bgmReadLen == -1 && !bgmLoop) {
						break;
					}
					// Reopens only if the cache file is non-empty; the -1 is not added to the
					// length.
					if (bgmReadLen == -1 && bgmLoop) {
						ResourceUtils.closeQuietly(bgmStream);
						File audioFile = new File(cachePath);
						if (audioFile.length() > 0) {
							bgmStream = new FileInputStream(audioFile);
						}
					}
					if (bgmReadLen >= 0) {
						bgmLength += bgmReadLen;
					}
				}
			}

			return bgmLength;
		} catch (Exception e) {
			Logger.error("BgmMixProcessor", Log.getStackTraceString(e));
		}

		return bgmLength;
	}

	private EncodedPacket mixSamples(int bgmBufLength, byte[] audioBuf, byte[] bgmBuf,
		EncodedPacket audioBuffer) {
		byte[] out = audioBuf;
		// Without music bytes the frame passes through unchanged, keeping its original level.
		if (bgmBufLength > 0) {
			out = AudioConverter.mixAudio(audioBuf, bgmBuf, audioBuf.length, bgmBufLength,
					audioVolume, bgmVolume);
		}
		java.nio.ByteBuffer byteBuffer = toByteBuffer(out, 0, out.length);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// Keeps the incoming frame's timestamp and flags on the mixed output.
		info.set(0, out.length,
				audioBuffer.getBufferInfo().presentationTimeUs, audioBuffer.getBufferInfo().flags);
		return new EncodedPacket(byteBuffer, info, "Audio");
	}

	/**
	 * Callers pass offset 0 and the array's length, so the whole array is copied and the flipped
	 * buffer reads from position 0.
	 */
	private java.nio.ByteBuffer toByteBuffer(byte[] data, int offset, int len) {
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(len);
		buffer.position(offset);
		buffer.limit(len);
		buffer.put(data);
		buffer.flip();

		return buffer;
	}

	/**
	 * Changes the source buffer's position and limit, leaving position at offset + len.
	 */
	private byte[] toByteArray(java.nio.ByteBuffer buffer, int offset, int len) {
		buffer.position(offset);
		buffer.limit(offset + len);
		byte[] result = new byte[len];
		buffer.get(result);

		return result;
	}


	/**
	 * Unset fields default to 0, false or null; a null bgmPath leaves init with nothing to decode.
	 */
	public static class BgmMixProcessorBuilder {

		private float audioVolume;
		private float bgmVolume;
		private boolean bgmLoop;
		private long clipStartTime;
		private long clipEndTime;
		private String audioPath;
		private String bgmPath;

		BgmMixProcessorBuilder() {
		}

		public BgmMixProcessorBuilder audioVolume(float audioVolume) {
			this.audioVolume = audioVolume;
			return this;
		}

		public BgmMixProcessorBuilder clipStart(long clipStartTime) {
			this.clipStartTime = clipStartTime;
			return this;
		}

		public BgmMixProcessorBuilder audioPath(String audioPath) {
			this.audioPath = audioPath;
			return this;
		}

		public BgmMixProcessorBuilder bgmLoop(boolean bgmLoop) {
			this.bgmLoop = bgmLoop;
			return this;
		}

		public BgmMixProcessor build() {
			return new BgmMixProcessor(audioVolume, bgmVolume, bgmLoop, clipStartTime, clipEndTime,
					audioPath, bgmPath);
		}

		public BgmMixProcessorBuilder bgmVolume(float bgmVolume) {
			this.bgmVolume = bgmVolume;
			return this;
		}

		public BgmMixProcessorBuilder clipEnd(long clipEndTime) {
			this.clipEndTime = clipEndTime;
			return this;
		}

		public BgmMixProcessorBuilder bgmPath(String bgmPath) {
			this.bgmPath = bgmPath;
			return this;
		}

		@Override
		public String toString() {
			return "BgmMixProcessor.BgmMixProcessorBuilder(audioVolume=" + this.audioVolume +
					", bgmVolume=" + this.bgmVolume + ", bgmLoop=" + this.bgmLoop +
					", clipStartTime=" + this.clipStartTime + ", clipEndTime=" + this.clipEndTime +
					", audioPath=" + this.audioPath + ", bgmPath=" + this.bgmPath + ")";
		}
	}
}
