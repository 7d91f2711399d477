/*
 * Builds the stereoscopic surface renderer that uses the DisplaySetting API. create ignores the
 * graphics and render mode arguments and passes only the EGL renderer and surface view.
 */
package com.nornetor.android.f.c.a.a.htc3d;

import android.os.Build;

import com.nornetor.android.graphics.render.gl.surface.SurfaceRenderer;
import com.nornetor.android.render.GameSurfaceView;
import com.nornetor.android.platform.ClassAvailability;
import com.nornetor.render.anim.Drawable;
import com.nornetor.gl.egl.EglRenderer;

public abstract class HtcStereoFactory {
	
	public static SurfaceRenderer create(EglRenderer eglRenderer, Drawable graphics,
			GameSurfaceView surfaceView, int renderMode) {
		return new HtcStereoRenderer(eglRenderer, surfaceView);
	}
	
	/**
	 * Checks whether HTC 3D is available.
	 * 
	 * @return true if HTC 3D is available
	 */
	public static boolean isSupported() {
		String model = Build.MODEL;
		String device = Build.DEVICE;
		// Support needs the model string or the device string to match, plus the DisplaySetting
		// class being loadable.
		return (model != null && model.indexOf("EVO 3D") >= 0 ||
				device != null && device.indexOf("shooter") >= 0) &&
			ClassAvailability.classExists("com.htc.view.DisplaySetting");
	}
}
