/*
 * Device stand-in: the phone's EGL 1.0 and OpenGL ES 1.x/2 driver, for running the game under
 * Robolectric, which has no GPU. It is handed out by the stand-in EGLContext beside it in stubs/. Displays, configs, contexts
 * and surfaces are plain objects.
 * The contexts are com.google.android.gles_jni.EGLContextImpl stand-ins.
 */
package device.gpu;

import com.google.android.gles_jni.EGLContextImpl;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Reports success for every EGL call, hands out one shared display and config and new context and
 * surface objects, and keeps only the context and draw surface last made current.
 */
public class NoGpuEgl implements EGL10 {

    private final EGLDisplay display = new EGLDisplay() { };
    private final EGLConfig config = new EGLConfig() { };
    private EGLContext current;
    private EGLSurface currentSurface;

    private static final class Surface extends EGLSurface { }

    public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
        // Any attribute list gets the single config, where a real driver filters configs by the
        // attributes and may match none.
        if (configs != null && size > 0) configs[0] = config;
        if (num != null) num[0] = 1;
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }

    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return new EGLContextImpl(1); }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return new Surface(); }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return new Surface(); }

    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return new Surface(); }

    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }

    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }

    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { value[0] = 0; return true; }

    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) {
        return eglChooseConfig(d, null, configs, size, num);
    }

    public EGLContext eglGetCurrentContext() { return current; }

    public EGLDisplay eglGetCurrentDisplay() { return display; }

    public EGLSurface eglGetCurrentSurface(int readdraw) { return currentSurface; }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }

    public int eglGetError() { return EGL_SUCCESS; }

    public boolean eglInitialize(EGLDisplay d, int[] version) {
        if (version != null && version.length >= 2) { version[0] = 1; version[1] = 0; }
        return true;
    }

    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) {
        current = c;
        currentSurface = draw;
        return true;
    }

    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { value[0] = 0; return true; }

    public String eglQueryString(EGLDisplay d, int name) { return ""; }

    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { value[0] = 0; return true; }

    public boolean eglReleaseThread() { return true; }

    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }

    public boolean eglTerminate(EGLDisplay d) { return true; }

    public boolean eglWaitGL() { return true; }

    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
