package com.nornetor.android.graphics.render.opengl.gles.es2;

import android.content.Context;

import com.nornetor.android.graphics.render.gl.surface.SurfaceRenderer;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.gl.cache.GLBase;
import com.nornetor.gl.cache.SwitchedGlRenderer;
import com.nornetor.render.anim.Drawable;
import com.nornetor.render.anim.Painter;

import javax.microedition.khronos.egl.EGL10;

/**
 * Renderer for OpenGL ES 2.0 devices: shaders through GLES20, on an EGL config and context asked
 * for ES 2.
 */
public class EglConfigRenderer extends SwitchedGlRenderer
{
	/** EGL_OPENGL_ES2_BIT, for EGL_RENDERABLE_TYPE. */
	private static final int OPENGL_ES2_BIT = 4;
	/** EGL_CONTEXT_CLIENT_VERSION. */
	private static final int CONTEXT_CLIENT_VERSION = 0x3098;

	/** EGL config: RGB 565 with a 16-bit depth buffer, able to run ES 2. */
	private static final int[] CONFIG_SPEC = { EGL10.EGL_RED_SIZE, 5,
			EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE,
			OPENGL_ES2_BIT, EGL10.EGL_NONE };
	/** EGL context: client version 2. */
	private static final int[] CONTEXT_SPEC = { CONTEXT_CLIENT_VERSION, 2,
			EGL10.EGL_NONE };

	private final Context context;

	public EglConfigRenderer(ResourceBank resources, BitmapFontLoader loader,
			Context context)
	{
		super(resources, loader, CONFIG_SPEC, CONTEXT_SPEC);
		this.context = context;
	}

	@Override
	protected GLBase createGl()
	{
		return new Gles20();
	}

	@Override
	protected Painter createFlow(Drawable listener, InputManager input,
			int mode)
	{
		return SurfaceRenderer.create(this, context, listener, input, mode);
	}
}
