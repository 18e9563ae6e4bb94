/*
 * Sets up a shared SDK configuration and drives one effect pipeline per instance. The static
 * initSDK stores the context and assets and fills in any missing Config parts. Each constructor
 * then runs the native SDK init, which happens at most once until unInitSDK. init() runs the
 * detector's init on a worker thread, records the result in State and flips initialized. It then
 * applies any effect path that setEffect stored before init finished. Until initialized is true,
 * the GL entry points do nothing, and glProcess hands back its input texture unchanged.
 */
package com.uc.falcon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.uc.falcon.base.IClock;
import com.uc.falcon.base.IDetector;
import com.uc.falcon.base.IGlProcessor;
import com.uc.falcon.base.ILoader;
import com.uc.falcon.base.ILogger;
import com.uc.falcon.base.IReporter;
import com.uc.falcon.base.ISoundPlayer;
import com.uc.falcon.base.ITime;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.cport.FalconInstance;
import com.uc.falcon.defaults.DefaultLogger;
import com.uc.falcon.defaults.DefaultReporter;
import com.uc.falcon.graphics.ProgramManager;
import com.uc.falcon.graphics.texture.TextureManager;
import com.uc.falcon.data.StringLoader;
import com.uc.falcon.sound.IBgMusicPlayer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Falcon extends FalconContext {

    /**
     * Static fields are shared by every instance; initSDK sets context, assets and config.
     */
    private static AssetManager assets;
    private static Context context;
    /**
     * sdkInitDone makes doInitSDK call into native code at most once; sdkAvailable records whether
     * that call did not return -1, so unInitSDK only tears down a successful init.
     */
    private static boolean sdkAvailable = false;
    private static boolean sdkInitDone = false;
    private static Config config;

    /**
     * Written by setEffect on the caller's thread and read by the init worker, both under this
     * object's monitor.
     */
    private volatile String pendingEffect;
    /**
     * Set on an executor thread and read by the GL-side methods without locking, so it must be
     * volatile to be seen promptly.
     */
    private volatile boolean initialized = false;
    /**
     * Set only by pause(), so the deprecated onResume cannot undo an explicit pause; cleared by
     * resume() and restart().
     */
    private boolean paused = false;
    private IDetector detector;
    private IGlProcessor glProcessor;
    private IClock clock;
    private ISoundPlayer soundPlayer;
    private IBgMusicPlayer bgMusicPlayer;
    private State state;
    private ThreadPoolExecutor executor;
    private TextureManager textureManager;
    private ProgramManager programManager;

    Falcon() {
        // Passes the static context from initSDK(...), so initSDK must run before the first
        // instance is built. The native init is attempted only once until unInitSDK is called.
        doInitSDK();
        this.state = new State();
        // Two core threads, up to five, with extra threads ending after 5 s idle; because the
        // queue is unbounded, tasks wait in the queue rather than starting threads beyond the core
        // two.
        this.executor = new ThreadPoolExecutor(2, 5, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.textureManager = new TextureManager();
        this.programManager = new ProgramManager();
    }

    void setDetector(IDetector detector) {
        this.detector = detector;
    }

    void setGlProcessor(IGlProcessor glProcessor) {
        this.glProcessor = glProcessor;
    }

    void setClock(IClock clock) {
        this.clock = clock;
    }

    void setSoundPlayer(ISoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    void setBgMusicPlayer(IBgMusicPlayer bgMusicPlayer) {
        this.bgMusicPlayer = bgMusicPlayer;
    }

    /**
     * 异步初始化检测器，完成后应用等待中的效果
     */
    public int init() {
        // Returns 0 at once whatever the outcome; callers learn the real result later from
        // getState().getInitCode().
        this.execute(new Runnable() {
            @Override
            public void run() {
                state.setInitCode(detector.init());
                // Same monitor as the synchronized setEffect, so a setEffect call cannot slip in
                // between setting initialized and applying the queued path and then be overwritten
                // by the older one.
                synchronized (Falcon.this) {
                    initialized = getState().getInitCode() == State.SUCCESS;
                    if (!TextUtils.isEmpty(pendingEffect)) {
                        // Re-enters setEffect: on success it now takes the initialized branch; on
                        // failure it just stores the path again and returns the failure code.
                        setEffect(pendingEffect);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * 初始化 GL 资源
     */
    public void glInit() {
        // Like the other GL and lifecycle calls, this is a no-op until the detector init has
        // succeeded.
        if (initialized) {
            glProcessor.glInit();
        }
    }

    @Deprecated
    public void onPause() {
        if (initialized) {
            glProcessor.pause();
        }
    }

    @Deprecated
    public void onResume() {
        // 已通过 pause() 暂停时不恢复
        if (initialized && !paused) {
            glProcessor.resume();
        }
    }

    public void pause() {
        if (initialized) {
            this.glProcessor.pause();
            this.paused = true;
        }
    }

    public void resume() {
        if (initialized) {
            this.glProcessor.resume();
            this.paused = false;
        }
    }

    public void restart() {
        if (initialized) {
            this.glProcessor.restart();
            this.paused = false;
        }
    }

    /**
     * 销毁 GL 资源
     */
    public void glDestroy() {
        if (initialized) {
            glProcessor.glDestroy();
        }
    }

    /**
     * 设置效果渲染；未初始化时先保存，初始化完成后再设置
     */
    public synchronized int setEffect(String path) {
        // When initialized, the processor's result is returned and reported with event type 4097.
        // Otherwise only the latest path is kept and the current init code is returned, e.g.
        // ERR_INIT_UN_START_INIT before the worker finishes, or the detector's failure code after
        // a failed init.
        int ret;
        if (initialized) {
            ret = glProcessor.setEffect(path);
            report(4097,
                    ret,
                    "set effect",
                    path);
        } else {
            this.pendingEffect = path;
            ret = this.state.getInitCode();
        }
        return ret;
    }

    public int glProcess(int width, int height, int textureId) {
        if (initialized) {
            // clear old error code
            GLES20.glGetError();
            // Returns the processed texture id; before init the caller gets its own textureId
            // back, so rendering passes through.
            textureId = glProcessor.glProcess(width, height, textureId);
        }
        return textureId;
    }

    public void release() {
        // Cleared first so GL calls become no-ops before the detector is released.
        this.initialized = false;
        if (detector != null) {
            detector.release();
        }
        if (executor != null) {
            // shutdown lets queued tasks finish but refuses new ones.
            executor.shutdown();
        }
    }

    @Override
    public ProgramManager getProgramManager() {
        return programManager;
    }

    @Override
    public TextureManager getTextureManager() {
        return textureManager;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public ISoundPlayer getPlayer() {
        return soundPlayer;
    }

    @Override
    public IDetector getDetector() {
        return detector;
    }

    @Override
    public IBgMusicPlayer getBgMusicPlayer() {
        return bgMusicPlayer;
    }

    @Override
    public ITime getTimer() {
        return clock;
    }

    @Override
    public void execute(Runnable command) {
        // After release() has shut the executor down, this call is rejected by the executor, which
        // with the default policy throws RejectedExecutionException.
        executor.execute(command);
    }

    /**
     * Context and assets are replaced on every call, but defaults are filled in only when a
     * different Config object is passed; passing the same object again keeps it unchanged.
     */
    public static void initSDK(Context sdkContext, Config value) {
        context = sdkContext;
        assets = sdkContext.getAssets();
        if (config == null || config != value) {

            if (value.loader == null) {
                value.loader = new StringLoader();
            }

            if (value.logger == null) {
                value.logger = new DefaultLogger();
            }

            if (value.reporter == null) {
                value.reporter = new DefaultReporter();
            }

            // A memClass of zero or below is replaced by the app's heap limit from
            // ActivityManager, in megabytes.
            if (value.memClass <= 0) {
                Object activityManager = sdkContext.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    value.memClass = ((ActivityManager)activityManager).getMemoryClass();
                }
            }

            config = value;
        }
    }

    /**
     * Uses the static context, so initSDK must have run first; a native result of -1 marks the SDK
     * unavailable.
     */
    public static void doInitSDK() {
        if (!sdkInitDone) {
            sdkAvailable = FalconInstance.initSDK(context) != -1;
            sdkInitDone = true;
        }
    }

    public static int getVersionCode() {
        return 1600;
    }

    public static void initSDK(Context context) {
        initSDK(context, new Config());
    }

    public static Falcon createInstance(FalconBuilder builder) {
        return builder.build();
    }

    /**
     * The static helpers need initSDK first: before it, load returns null and log and report drop
     * their input.
     */
    public static <T> T load(String path, Class<T> tClass) {
        return config != null ? config.load(path, tClass) : null;
    }

    public static void log(int level, String tag, String msg) {
        if (config != null) {
            config.log(level, tag, msg);
        }
    }

    public static void report(int type, int code, String desc, Object data) {
        if (config != null) {
            config.onEvent(type, code, desc, data);
        }
    }

    public static AssetManager getAssets() {
        return assets;
    }

    public static int getMemoryClass() {
        return config != null ? config.memClass : 0;
    }

    public static String getLicensePath() {
        return config != null ? config.licensePath : "";
    }

    /**
     * Clears sdkInitDone even when the native init had failed, so the next constructor retries it.
     */
    public static void unInitSDK() {
        if (sdkAvailable) {
            FalconInstance.unInitSDK();
            sdkAvailable = false;
        }
        sdkInitDone = false;
    }

    /**
     * Holds the SDK settings and also serves as loader, logger and reporter by delegating to the
     * pluggable parts; those parts are non-null only after initSDK has filled in defaults for this
     * object.
     */
    public static class Config implements ILoader<String>, ILogger, IReporter {

        private int memClass;
        private ILoader<String> loader;
        private ILogger logger;
        private IReporter reporter;
        private String licensePath = "assets://model/SenseMEUC20190326.lic";

        public Config setLoader(ILoader<String> loader) {
            this.loader = loader;
            return this;
        }

        public Config setLogger(ILogger logger) {
            this.logger = logger;
            return this;
        }

        public Config setReporter(IReporter reporter) {
            this.reporter = reporter;
            return this;
        }

        public Config setMemClass(int memClass) {
            this.memClass = memClass;
            return this;
        }

        public Config setLicensePath(String licenseAssets) {
            this.licensePath = licenseAssets;
            return this;
        }

        /**
         * Returns the static assets captured by initSDK, not a per-config value.
         */
        public AssetManager getAssets() {
            return assets;
        }

        @Override
        public <T> T load(String path, Class<T> tClass) {
            return loader.load(path, tClass);
        }

        @Override
        public void onEvent(int type, int code, String desc, Object data) {
            reporter.onEvent(type, code, desc, data);
        }

        @Override
        public void log(int level, String tag, String msg) {
            logger.log(level, tag, msg);
        }
    }
}
