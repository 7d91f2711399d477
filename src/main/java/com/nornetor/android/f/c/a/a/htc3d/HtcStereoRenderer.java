/*
 * Surface renderer that asks DisplaySetting for stereoscopic 3D on the view's surface when resized
 * and turns it off when paused. The stereoOn field keeps repeated calls from re-sending the same
 * request. Flag 64 reflects whether the last enable succeeded.
 */
package com.nornetor.android.f.c.a.a.htc3d;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.nornetor.android.graphics.render.gl.surface.SurfaceRenderer;
import com.nornetor.android.render.GameSurfaceView;
import com.nornetor.gl.egl.EglRenderer;
import com.htc.view.DisplaySetting;

public class HtcStereoRenderer extends SurfaceRenderer {
	
	private SurfaceHolder surfaceHolder;
	private boolean stereoOn;
	
	protected HtcStereoRenderer(EglRenderer eglRenderer, GameSurfaceView surfaceView) {
		super(eglRenderer, surfaceView);
		surfaceHolder = surfaceView.getHolder();
	}
	
	private void setStereo(boolean stereoOn) {
		// Only a change in the requested state reaches the display call. The field is updated
		// before the attempt, so a failed enable is not retried until a pause resets it.
		if ( stereoOn != this.stereoOn) {
			this.stereoOn = stereoOn;
			Surface surface = surfaceHolder.getSurface();
	    	int stereo3DFormat = stereoOn ? 1 : 0;
	    	boolean success = false;
	    	// Linkage errors and other exceptions are swallowed; success stays false and the flag
	    	// is cleared.
	    	try {
	    		success = DisplaySetting.setStereoscopic3DFormat(surface, stereo3DFormat);
	    	} catch (NoClassDefFoundError err) {
	    		// No htc 3d support.
	    	} catch (UnsatisfiedLinkError err) {
	    		// No htc 3d shared library.
	    	} catch (Exception err) {
	    		err.toString();
	    	}
	    	
	    	// Flag 64 marks active stereoscopic output.
	    	if (success && stereoOn) {
	    		addFlags(64);
	    	} else {
	    		removeFlags(64);
	    	}
		}

	}
	
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// Stereo is requested after the superclass resize, each time the surface size changes.
		setStereo(true);
	}
	
	@Override
	public void pause() {
		super.pause();
		// Turning stereo off on pause lets the next resize send the enable call again.
		setStereo(false);
	}
	
	
	

}
