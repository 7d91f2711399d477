/*
 * Builds the renderer that uses the Real3D API. isSupported only checks that the Real3D class can
 * be loaded, and create ignores the graphics and render mode arguments.
 */
package com.nornetor.android.f.c.a.a.lge3d;

import com.nornetor.android.graphics.render.gl.surface.SurfaceRenderer;
import com.nornetor.android.render.GameSurfaceView;
import com.nornetor.android.platform.ClassAvailability;
import com.nornetor.render.anim.Drawable;
import com.nornetor.gl.egl.EglRenderer;

public abstract class LgeReal3DFactory {
	
	public static SurfaceRenderer create(EglRenderer eglRenderer, Drawable graphics,
			GameSurfaceView surfaceView, int renderMode) {
		return new LgeReal3DRenderer(eglRenderer, surfaceView);
	}
	
	public static boolean isSupported() {
		return ClassAvailability.classExists("com.lge.real3d.Real3D");
	}

}
