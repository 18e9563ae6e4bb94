/*
 * Resamples interleaved 16-bit PCM by the fixed ratio Dst/Src (147/80, so 24000 Hz becomes 44100
 * Hz) and writes the result to a file, keeping an unconverted copy in a second file.
 * convertAndSave pushes raw bytes into a pipe and straight to the copy file. A thread started by
 * the constructor drains the pipe in whole blocks of Src frames, converts them with sampleFloat
 * and writes them to ostream. openTempFile must run before data arrives, and closeTempFile stops
 * the thread once the pipe is drained.
 */
package com.uc.falcon.sound;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioResampler {

    /**
     * Output and input frame counts per block, so every 80 input frames yield 147 output frames.
     */
    private int Dst =  147, Src = 80;

    private int channelCount=2;

    private byte[] remaining = new byte[Src];

    private int remainSize =0;

    private int index =0;

    private File file;

    private File originFile;

    private FileOutputStream ostream;

    private FileOutputStream originStream;

    private Handler handler;

    private PipedInputStream inputStream;
    private PipedOutputStream outputStream;
    private Thread thread;
    private volatile boolean closing;

    public AudioResampler(){
        inputStream = new PipedInputStream();
        outputStream = new PipedOutputStream();
        try {
            inputStream.connect(outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // closing is sampled before available(), so bytes written before the flag
                        // was set are still read on this pass. The loop exits only when the flag
                        // was set and less than one block remains, so a tail shorter than one
                        // block is not converted.
                        boolean done = closing;
                        // Rounds the available byte count down to whole blocks: for stereo one
                        // block is 80 frames × 2 bytes × 2 channels = 320 bytes, so 1000 available
                        // bytes give a 960-byte buffer.
                        byte[] buffer = new byte[inputStream.available() / (Src * 2 * channelCount) * Src * 2 * channelCount];
                        if (buffer.length == 0 && done) {
                            break;
                        }
                        int count = inputStream.read(buffer, 0, buffer.length);
                        if(count > 0) {
                            ShortBuffer buffer2 = ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder()).asShortBuffer();
                            byte[] bbuf = sampleFloat(buffer2, count);
                            ostream.write(bbuf);
                        }
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    // Linear interpolation: every block of Src frames becomes Dst frames.
    public byte[] sampleFloat(ShortBuffer is,int length){
        // length is in bytes, and each block of Src frames becomes Dst frames, so the output is
        // Dst*length/Src bytes; for example, 320 input bytes give 588.
        byte[] bbuf = new byte[Dst * length / Src];
        ShortBuffer obuf2 = ByteBuffer.wrap(bbuf).order(ByteOrder.nativeOrder()).asShortBuffer();
        short sample;
        int leftindex,rightindex,baseindex;
        float pos,rate;
        int outlength = 0;
        int n = 1;
        for(int i=0;i<length/(2*channelCount*Src);i++){
            baseindex = i*channelCount*Src;
            for(int j=0;j<Dst;j++){
                // pos is the fractional input frame for output frame j. For example, j=1 gives
                // 80/147≈0.544, so left is frame 0, right is frame 1, and rate 0.544 weights the
                // right sample.
                pos = (float)(j*Src)/Dst;
                rate = pos%1;
                leftindex = (int)Math.floor(pos)*channelCount;
                rightindex = (int)Math.ceil(pos)*channelCount;
                sample = is.get(leftindex+baseindex);
                // For the last output frames of a block, pos rounds up to frame Src, which is the
                // first frame of the next block; past the end of the buffer there is no right
                // neighbour, so the left sample is copied unchanged.
                if(rightindex+baseindex >= is.limit()){
                    obuf2.put(outlength,sample);
                    outlength++;
                    if(channelCount == 2){
                        obuf2.put(outlength,is.get(leftindex+n+baseindex));
                        outlength++;
                    }
                    continue;
                }
                obuf2.put(outlength,(short)(sample + (is.get(rightindex+baseindex) - sample)*rate));
                outlength++;
                // The second channel sits one short after the first (n=1) and is interpolated with
                // the same rate.
                if(channelCount == 2 && leftindex + n + baseindex < is.limit()){
                    sample = is.get(leftindex+n+baseindex);
                    if(rightindex + n + baseindex >= is.limit()) {
                        obuf2.put(outlength,sample);
                        outlength++;
                        continue;
                    }
                    obuf2.put(outlength,(short)(sample + rate*(is.get(rightindex+n+baseindex) - sample)));
                    outlength++;
                }
            }
        }

        return bbuf;
    }

    public void openTempFile(){
        try {
            file = new File("/mnt/sdcard/temp.pcm");
            if (file.exists()) {
                file.createNewFile();
            }
            ostream = new FileOutputStream(file);

            originFile = new File("/mnt/sdcard/tempOrigin.pcm");
            if(originFile.exists())originFile.createNewFile();
            originStream = new FileOutputStream(originFile);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public void convertAndSave(byte[] data){
        Log.e("devuser","data size:"+data.length);
        try {
            outputStream.write(data);
            originStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeTempFile(){
        if(ostream != null)
            try {
                // Closing the writer first lets the reader drain the pipe; join then waits for the
                // thread's last write before ostream is closed.
                outputStream.flush();
                outputStream.close();
                closing = true;
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                inputStream.close();
                ostream.close();
                originStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

}
