/*
 * Sets up drawing for OpenGL ES 1.0 devices on Android. The constructor gives the base texture
 * renderer a fixed EGL config. createFlow uses the stored context to build the view and its
 * surface renderer through SurfaceRenderer.create.
 */
package com.nornetor.android.graphics.render.opengl.gles.es10;

import android.content.Context;

import com.nornetor.android.graphics.render.gl.surface.SurfaceRenderer;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.gl.render.GlTextureRenderer;
import com.nornetor.render.anim.Drawable;
import com.nornetor.render.anim.Painter;

import javax.microedition.khronos.egl.EGL10;

/**
 * Renderer for OpenGL ES 1.0 devices: GL10 only, no buffer objects.
 */
public class Gles10Renderer extends GlTextureRenderer
{
	/** EGL config: RGB 565 with a 16-bit depth buffer. */
	private static final int[] CONFIG_SPEC = { EGL10.EGL_RED_SIZE, 5,
			EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };

	/**
	 * Held only so that createFlow can build the GameSurfaceView with it.
	 */
	private final Context context;

	public Gles10Renderer(ResourceBank resources, BitmapFontLoader loader,
			Context context)
	{
		super(resources, loader, CONFIG_SPEC);
		this.context = context;
	}

	@Override
	protected Painter createFlow(Drawable listener, InputManager input,
			int mode)
	{
		// With flag 4 set in mode, this may return an HTC or LG stereo renderer instead of the
		// plain one.
		return SurfaceRenderer.create(this, context, listener, input, mode);
	}
}
