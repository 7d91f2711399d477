/*
 * Device stand-in: the phone's EGLContext, for running the game under Robolectric, which has no GPU.
 * Android's own class loads a native EGL when it is first touched, which fails off a device; this
 * copy, first on the class path, hands out device.gpu.NoGpuEgl instead. On a device the system's
 * class is loaded first and this one is never used. Same members as the platform class.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = new device.gpu.NoGpuEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
