/*
 * Device stand-in: the phone's GL context, for running the game under Robolectric, which has no GPU.
 * Android's own class binds a native GL when it is built (EGL10's constants build one), which fails
 * off a device; this copy, first on the class path, gives a GL that takes every call and draws
 * nothing. Names that GL hands out (glGen*) are counted up, so the game's own GL code runs
 * unchanged. On a device the system's class is loaded first and this one is never used.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class EGLContextImpl extends EGLContext {

    private static int lastNameGiven;

    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    private final GL gl = (GL) Proxy.newProxyInstance(GL.class.getClassLoader(),
            new Class<?>[] { GL10.class, GL11.class, GL10Ext.class, GL11Ext.class, GL11ExtensionPack.class },
            (proxy, method, args) -> {
                if (method.getName().startsWith("glGen") && args != null && args.length >= 2) {
                    int n = (Integer) args[0];
                    for (int i = 0; i < n; i++) {
                        if (args[1] instanceof int[]) {
                            ((int[]) args[1])[(Integer) args[2] + i] = ++lastNameGiven;
                        } else if (args[1] instanceof IntBuffer) {
                            ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, ++lastNameGiven);
                        }
                    }
                    return null;
                }
                Class<?> type = method.getReturnType();
                if (type == String.class) return "";
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                if (type == long.class) return 0L;
                if (type == Object.class && method.getName().equals("toString")) return "NoGpuGL";
                return null;
            });

    @Override
    public GL getGL() {
        return gl;
    }
}
