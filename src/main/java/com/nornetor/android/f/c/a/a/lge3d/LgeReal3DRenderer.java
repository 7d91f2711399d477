/*
 * Surface renderer that sets flag 64 at construction and configures Real3D once on the view's
 * surface holder. It adds no handling for resize or pause.
 */
package com.nornetor.android.f.c.a.a.lge3d;

import com.nornetor.android.graphics.render.gl.surface.SurfaceRenderer;
import com.nornetor.android.render.GameSurfaceView;
import com.nornetor.gl.egl.EglRenderer;
import com.lge.real3d.Real3D;
import com.lge.real3d.Real3DInfo;

public class LgeReal3DRenderer extends SurfaceRenderer {
	
	private Real3D real3D;
	
	protected LgeReal3DRenderer(EglRenderer eglRenderer, GameSurfaceView surfaceView) {
		super(eglRenderer, surfaceView);
		addFlags(64);
		real3D = new Real3D(surfaceView.getHolder());
		real3D.setReal3DInfo(new Real3DInfo(true, 1, 0));
	}
}
