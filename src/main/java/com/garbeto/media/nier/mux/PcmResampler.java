/*
 * Produces the final PCM file at outputPath from the sibling file outputPath + ".tmp". When the
 * two rates differ it streams the temp file through AudioResampleWriter into a freshly recreated
 * output file; otherwise it renames the temp file onto the output path. In every case the temp
 * file is deleted and both streams are closed afterwards. The temp file must be fully written
 * before resample() is called.
 */
package com.garbeto.media.nier.mux;

import android.util.Log;

import com.garbeto.media.util.FileUtils;
import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.util.ResourceUtils;
import com.garbeto.media.shortvideo.transcode.CountingOutputStream;
import com.garbeto.media.shortvideo.transcode.math.AudioResampleWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmResampler {
	private static String TAG = "ResamplePcm";
	private FileInputStream input = null;
	private CountingOutputStream writer;
	private File outputFile = null;
	private int sourceRate;
	private int targetRate;
	private String tempPath;
	private String outputPath;
	private boolean needsResample;
	private int channels;

	/**
	 * @param outputPath 输出pcm文件路径
	 * @param sourceRate 输入音频采样率
	 * @param channels 输入音频通道数
	 * @param targetRate 重采样目标采样率
	 */
	public PcmResampler(String outputPath, int sourceRate, int channels, int targetRate) {
		this.outputPath = outputPath;
		// Fixed suffix: whoever writes the raw PCM must use exactly this name.
		this.tempPath = outputPath + ".tmp";
		this.sourceRate = sourceRate;
		this.targetRate = targetRate;
		this.channels = channels;
		if(sourceRate != targetRate) {
			needsResample = true;
		}
	}
	
	/**
	 * Deletes any existing output and creates an empty one; an IOException is only logged.
	 */
	private void openFiles() {
        try {
            File tempFile = new File(tempPath);
            outputFile = new File(outputPath);
            input = new FileInputStream(tempFile);

            if (outputFile.exists()) {
                outputFile.delete();
            }
            
            outputFile.createNewFile();
        } catch (IOException e) {
            Logger.error(TAG, "create file [" + outputPath + "] error:" + Log.getStackTraceString(e));
        }
    }

	public void resample() {
		try {
			if(needsResample) {
				openFiles();
				
				try {
					FileOutputStream stream = new FileOutputStream(outputFile);
					writer = new CountingOutputStream(stream);
				} catch (FileNotFoundException e) {
					Logger.error(TAG, "open file [" + outputPath + "] error:" + Log.getStackTraceString(e));
					return;
				}
				
			    // The instance is not kept, so the whole conversion must run during construction,
			    // before the finally block closes both streams.
			    new AudioResampleWriter(input,
			    		writer,
			    		sourceRate,
			    		targetRate,
			    		2,
		    			2,
		    			channels,
		    			2147483647L,
		    			0.0,
		    			0,
		    			true);
			}else{
				File src = new File(tempPath);
				File dst = new File(outputPath);
				// The renameTo result is not checked; after a successful rename, the later
				// deleteFile of tempPath has nothing left to remove.
				src.renameTo(dst);
			}
		}catch(IOException e) {
			Logger.error(TAG, Log.getStackTraceString(e));
		}finally {
			// Runs on every path, including the early return when the output stream cannot be
			// opened.
			ResourceUtils.closeQuietly(input);
			ResourceUtils.closeQuietly(writer);
			FileUtils.deleteFile(tempPath);	
		}
	}
}
