/*
 * Sets up an EGL display, config and context for a chosen GLES version, and wraps the calls needed
 * to draw into window surfaces with them. The constructor does all the setup and throws on any
 * failure. Callers then create a surface, make it current, draw and swap, and finally destroy
 * their surfaces and call release. The new context shares objects with whichever context is
 * current on the constructing thread, if any.
 */
package com.garbeto.media.opengl;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

@TargetApi(18)
public class EglHelper {
    private EGLDisplay display = null;
    private EGLContext context = null;
    /**
     * Holds the single config chosen in init; the context and every window surface use configs[0],
     * which keeps them compatible.
     */
    private EGLConfig[] configs = null;

    /**
     * Defaults to version 2.
     */
    public EglHelper(){
        this.init(2);
    }

    public EglHelper(int version){
        init(version);
    }

    private void init(int glesVersion){
        display = EGL14.eglGetDisplay(0);

        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        } else {
            int[] version = new int[2];
            // eglInitialize writes the major and minor version into the two slots of version; on
            // failure display is nulled before throwing.
            if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
                display = null;
                throw new RuntimeException("unable to initialize EGL14");
            } else {
                // One entry of the config attribute list depends on whether glesVersion is 3, and
                // only one matching config is requested.
                int[] attributes = new int[]{12324, 8, 12323, 8, 12322, 8, 12352, glesVersion == 3 ? 64 : 4, 12610, 1, 12344};
                configs = new EGLConfig[1];
                int[] param = new int[1];
                if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, param, 0)) {
                    throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
                } else {
                    int[] attrib_list = new int[]{12440, glesVersion, 12344};
                    // Passing the calling thread's current context as the share context lets
                    // objects made there be used here; when none is current, EGL_NO_CONTEXT is
                    // passed.
                    context = EGL14.eglCreateContext(display, configs[0], EGL14.eglGetCurrentContext(), attrib_list, 0);
                    GlLog.checkGlError("eglCreateContext");
                    if (context == null) {
                        throw new RuntimeException("null context");
                    }
                }
            }
        }
    }

    public EGLSurface createWindowSurface(Surface surface){
        int[] attribute_list = new int[]{12344};
        EGLSurface mSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, attribute_list, 0);
        GlLog.checkGlError("eglCreateWindowSurface");
        if (mSurface == null) {
            throw new RuntimeException("surface was null");
        } else {
            return mSurface;
        }
    }

    public void destroySurface(EGLSurface surface){
        EGL14.eglDestroySurface(display, surface);
    }

    public void makeCurrent(EGLSurface surface) {
        // Binds the same surface for drawing and reading, and throws instead of returning false.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void swapBuffers(EGLSurface surface) {
        EGL14.eglSwapBuffers(display, surface);
    }

    public void setPresentationTime(EGLSurface surface, long nsecs) {
        // The time, in nanoseconds, is attached to the frame that the next swapBuffers on this
        // surface sends.
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    /**
     * Makes no context current.
     */
    public void makeNothingCurrent() {
        // A context can be current on only one thread, so this is needed before another thread
        // makes it current.
        if (!EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }

    }

    /**
     * Releases the EGL context.  Most operations will fail after this call.
     */
    public void release() {
        // The context is destroyed before the thread is released and the display terminated; the
        // fields are nulled afterwards.
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
        display = null;
        context = null;
    }
}
