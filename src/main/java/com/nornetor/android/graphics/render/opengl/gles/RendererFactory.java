package com.nornetor.android.graphics.render.opengl.gles;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells which renderer the device can run.
 */
public abstract class RendererFactory
{
	/**
	 * The OpenGL ES version the device supports, in the encoding of
	 * ConfigurationInfo.reqGlEsVersion: major version in the upper 16 bits, so
	 * 1.0 is 0x10000 and 2.0 is 0x20000; 0 when it is not known.
	 */
	public static int getGlEsVersion(Context context)
	{
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion;
	}
}
