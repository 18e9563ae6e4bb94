/*
 * Decodes a sorted list of .png and .jpg images, read from a file directory or an assets folder,
 * on a background thread and hands them to a consumer through a bounded blocking queue. The
 * constructor scans the source once, and start() launches the thread and blocks until run() has
 * allocated the queue, a second pass begins without a queue, or the thread ends. The queue is
 * sized from the first decoded bitmap and the memory class, and takeResult blocks on it. quit sets
 * the stop flag and interrupts the thread; when the loop exits normally, frames still queued are
 * recycled.
 */
package com.uc.falcon.decode;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.uc.falcon.Falcon;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

/**
 * 解码线程。
 */
public class BitmapDecodeDispatcher extends Thread {

    private static final String TAG = "BitmapDecodeDispatcher";

    /**
     * Sorted once in the constructor and never changed afterwards; each pass copies it into a
     * local work list.
     */
    private LinkedList<String> paths;

    //预加载队列的最大容量
    private int queueCapacity;

    /**
     * Size of the most recently decoded bitmap; allocateQueue reads it to estimate per-frame
     * memory.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    //图片所在的文件夹
    private String sourcePath;

    //图片来源：1 为文件目录，2 为assets目录
    private int sourceType;

    /**
     * 循环次数
     * loopLimit大于零时，代表循环次数；为其他值时，循环的播放【手动停止时才终止】
     */
    private int loopLimit = -1;

    //预加载Bitmap的BlockingQueue
    private BlockingQueue<DecodedFrame> resultQueue;

    //解码线程是否已停止
    private volatile boolean stopped;

    //确保start返回前BlockingQueue已创建完成
    private Semaphore startSignal;


    public BitmapDecodeDispatcher(String path, int type) {
        // Default capacity of 3 frames, which allocateQueue may lower but never raise.
        this(path, type, 3);
    }

    public BitmapDecodeDispatcher(String path, int type, int capacity) {
        queueCapacity = capacity;
        paths = new LinkedList<>();
        sourcePath = path;
        sourceType = type;
        // Scanning happens here, on the caller's thread, so the path list is fixed before start();
        // for assets, Falcon.getAssets must already be available.
        initTaskPaths();
    }

    public void setLoopLimit(int limit) {
        loopLimit = limit;
    }


    /**
     * 按顺序循环解码给定路径的图片，并放入结果队列。
     */
    @Override
    public void run() {
        Falcon.log(Log.VERBOSE, TAG, "start BitmapDecodeDispatcher.");
        LinkedList<String> tempPath = new LinkedList<>();
        // Frame numbers start at 1, rise only on a successful decode and keep counting across
        // passes.
        int index = 1;
        int loopIndex = 0;//当前循环次数
        stopped = false;
        while (!stopped){
            try{
                //路径取完后，开始新一轮循环
                if (tempPath.size() == 0){
                    // loopIndex counts passes started, e.g. with loopLimit 2 the third refill sees
                    // 3 > 2 and stops.
                    loopIndex += 1;
                    //第一轮结束仍未解码出图片时，让start返回
                    if (loopIndex == 2 && resultQueue == null){
                        // Reaching a second pass with no queue means the whole first pass produced
                        // no frame, so start() is released here instead of by allocateQueue.
                        startSignal.release();
                    }
                    if (loopLimit > 0 && loopIndex > loopLimit){
                        stopped = true;
                        break;
                    }
                    tempPath.addAll(paths);
                }

                String p = tempPath.poll();

                Bitmap bitmap = null;
                long start = System.currentTimeMillis();
                try{
                    DecodeMonitor.begin();
                    if(sourceType == 1) {
                        bitmap = BitmapFactory.decodeFile(p);
                    }else if(sourceType == 2){
                        // The stream is closed in the finally block even when decoding throws.
                        AssetManager assetManager = Falcon.getAssets();
                        if (assetManager != null){
                            InputStream in = assetManager.open(p);
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                        }
                    }
                    DecodeMonitor.end();
                }catch (Throwable error){
                    // A failed decode is logged and that path skipped, since bitmap stays null and
                    // no frame is queued.
                    Falcon.log(Log.INFO, TAG, "decode error:" + Log.getStackTraceString(error));
                }

                Falcon.log(Log.VERBOSE, TAG, "decode cost:" + (System.currentTimeMillis() - start) + "ms, path:" + p);

                if (bitmap != null){
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();
                    DecodedFrame f = new DecodedFrame(bitmap, p, index);
                    // Only the frame whose path was the pass's final entry is marked last; if that
                    // final image fails to decode, no frame of that pass is marked.
                    if (tempPath.size() == 0){
                        f.last = true;
                    }
                    // Must follow the width and height assignment, because the first call sizes
                    // the queue from them; later calls do nothing.
                    allocateQueue();
                    // put blocks while the queue is full, so decoding runs only as fast as the
                    // consumer takes frames; quit's interrupt wakes it.
                    resultQueue.put(f);
                    index += 1;
                }
            } catch (Throwable error){
                // When stopped, the thread returns at once, skipping the release and recycling
                // below; any other error is swallowed and the loop continues.
                if (stopped){
                    return;
                }
            }
        }
        // Releases start() when the thread ends without ever creating the queue, e.g. the loop
        // limit is reached with no decodable image.
        if (resultQueue == null){
            startSignal.release();
        }
        //回收队列中剩余的位图
        recycleRemaining();

        Falcon.log(Log.VERBOSE, TAG, "end BitmapDecodeDispatcher.");
    }


    @Override
    public synchronized void start() {
        // Zero permits, so acquire below waits for one release from run() or allocateQueue.
        startSignal = new Semaphore(0);
        stopped = false;
        super.start();
        // Wait until the result queue is allocated
        try {
            // Blocks the caller until the queue exists, or until a full pass or the thread ends without a frame.
            startSignal.acquire();
        } catch (InterruptedException e) {
            // If the caller is interrupted, start() returns early and the queue may not exist yet.
            e.printStackTrace();
        }
    }

    /**
     * 停止图片加载
     */
    public void quit() {
        Falcon.log(Log.VERBOSE, TAG, "quit BitmapDecodeDispatcher.");
        stopped = true;
        interrupt();
    }

    /**
     * 获取加载好的位图
     */
    public DecodedFrame takeResult() {
        try {
            if (resultQueue != null){
                // Blocks until a frame is available; null means the queue is not allocated yet or
                // the wait was interrupted.
                return resultQueue.take();
            }
        }catch (InterruptedException error){
            Falcon.log(Log.INFO, TAG, "error:" + Log.getStackTraceString(error));
        }
        return null;
    }

    public boolean hasResults(){
        return resultQueue != null && resultQueue.size() > 0;
    }

    public boolean isStopped(){
        return stopped;
    }

    /**
     * 初始化bitmap结果队列
     */
    private void allocateQueue() {
        // The queue is created only once, and only while Falcon.getAssets returns non-null.
        if (resultQueue == null && Falcon.getAssets() != null){
            //计算可分配的预加载的总数（最多使用的内存是全局内存空间的1/8）
            int memoryClass = Falcon.getMemoryClass();
            // Budget is one eighth of the memory class over 4 bytes per pixel, e.g. memoryClass
            // 256 gives 33554432 bytes, and a 1080x1920 frame needs 8294400, so count is 4.
            int count = (int)((long)(memoryClass * 1048576 / 8) / (bitmapWidth * bitmapHeight * 4));
            //队列容量至少为1
            if (count < 1){
                count = 1;
            }
            // Capacity only shrinks: with count 4 and the default 3, the queue holds 3.
            if (count < queueCapacity){
                queueCapacity = count;
            }
            resultQueue = new LinkedBlockingDeque<>(queueCapacity);
            // Wakes the start() call blocked on acquire.
            startSignal.release();
        }
    }

    private void initTaskPaths(){
        if (sourceType == 1){
            scanFileDirectory();
        }else if (sourceType == 2){
            scanAssetDirectory();
        }
        // Plain string order, so "frame10.png" sorts before "frame2.png".
        Collections.sort(paths);
    }

    private void scanFileDirectory(){
        File[] files = new File(sourcePath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Suffix test is case-sensitive, so ".PNG" files are skipped.
                return name.endsWith(".png") || name.endsWith(".jpg");
            }
        });
        // listFiles returns null when the directory is missing or not a directory, leaving paths
        // empty.
        if (files != null){
            for(File f:files){
                paths.add(f.getAbsolutePath());
            }
        }
    }

    private void scanAssetDirectory(){
        try {
            AssetManager assetManager = Falcon.getAssets();
            String[] list = assetManager.list(sourcePath);
            if (list != null){
                for (String l:list){
                    if(l.endsWith(".png") || l.endsWith(".jpg")){
                        paths.add(sourcePath + File.separator + l);
                    }
                }
            }
        }catch (IOException error){
            Falcon.log(Log.INFO, TAG, "initAssetsTaskPaths error:" + Log.getStackTraceString(error));
        }catch (NullPointerException error){
            Falcon.log(Log.INFO, TAG, "initAssetsTaskPaths error:" + Log.getStackTraceString(error));
        }
    }

    /**
     * 解码线程结束，如果还有解码好的位图，释放资源
     */
    private void recycleRemaining(){
        // Checking hasResults before each take keeps takeResult from blocking on an empty queue.
        while(hasResults()){
            DecodedFrame frame = takeResult();
            frame.bitmap.recycle();
        }
    }

    /**
     * Inner class, so each frame keeps a reference to its dispatcher.
     */
    public class DecodedFrame{
        public Bitmap bitmap;
        public String path;
        //是否为本轮循环的最后一张图片
        public boolean last;
        //当前帧是第几帧
        public int index;

        public DecodedFrame(Bitmap b, String p, int index){
            bitmap = b;
            path = p;
            this.index =index;
        }
    }
}
