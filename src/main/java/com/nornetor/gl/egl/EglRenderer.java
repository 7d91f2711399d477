/*
 * Abstract renderer over EGL10 that owns the display, config, context and window surface. onStart
 * creates display and context once; setWindow swaps the window surface and makes the context
 * current; onStop drops the window; releaseResources destroys everything. Two IntBuffer2 caches
 * hold ids: primaryCache takes back PaletteNode ids in setPinned, secondaryCache hands out and
 * takes back IntCell ids in bindCache, and onPrepare flushes both.
 */
package com.nornetor.gl.egl;

import com.nornetor.buffer.IntBuffer2;
import com.nornetor.buffer.IntCell;
import com.nornetor.buffer.IntChannel;
import com.nornetor.settings.PropertyStore;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.RenderState;
import com.nornetor.b.o.d.base.RenderBase;
import com.nornetor.b.resource.ResourceBank;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public abstract class EglRenderer extends RenderBase implements IntChannel
{
	protected IntBuffer2 primaryCache;
	protected IntBuffer2 secondaryCache;

	private EGLDisplay display;
	private EGLContext context2;
	private EGLSurface surface;
	private EGLConfig config;

	private EGL10 egl;
	private boolean wantsSharedContext;
	private boolean contextReady;
	private int[] contextAttribs;
	/**
	 * Fallback config list asking only for a 16-bit depth buffer.
	 */
	private static final int[] CONFIG_ATTRIBS = {
		EGL10.EGL_DEPTH_SIZE, 16,
		EGL10.EGL_NONE
	};
	private int[] surfaceAttribs;
	private int[] configSpec;

	protected EglRenderer(ResourceBank host, BitmapFontLoader fontDrawer, GeometryFactory intFactory, int[][] attributes,
		int[] contextAttribs, int[] surfaceAttribs)
	{
		super(host, fontDrawer, intFactory, attributes);
		primaryCache = new IntBuffer2(this, 0);
		secondaryCache = new IntBuffer2(this, 1);
		egl = (EGL10) EGLContext.getEGL();
		this.configSpec = contextAttribs;
		// In initEgl the array stored as contextAttribs serves as the config attribute list and
		// surfaceAttribs as the context attribute list.
		storeAttribs(contextAttribs, surfaceAttribs);
	}

	private void initEgl(int[] contextAttribs, int[] surfaceAttribs)
	{
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);

		int[] numConfigs = new int[1];
		// The first call only counts configs so the array can be sized.
		egl.eglGetConfigs(display, null, 0, numConfigs);
		EGLConfig[] configs = new EGLConfig[numConfigs[0]];
		// If the given list fails or matches nothing, the depth-only list is tried; the first
		// config found is used.
		if (!egl.eglChooseConfig(display, contextAttribs, configs, configs.length, numConfigs) || numConfigs[0] == 0)
		{
			egl.eglChooseConfig(display, CONFIG_ATTRIBS, configs, configs.length, numConfigs);
		}
		config = configs[0];

		// The context is created with no shared context.
		context2 = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, surfaceAttribs);
		if (wantsSharedContext)
		{
			contextReady = true;
		}
	}

	private final void storeAttribs(int[] contextAttribs, int[] surfaceAttribs)
	{
		this.contextAttribs = contextAttribs;
		this.surfaceAttribs = surfaceAttribs;
	}

	/**
	 * Empty body used by the read, write and upload hooks that do nothing here.
	 */
	static void ignore()
	{
	}

	public abstract int createTexture(int layer);

	protected abstract int createSurfaceBuffer(Bitmap2 bitmap2D, int vertexSize, int textureOption, int viewportW, int viewportH, int format, boolean is3d);

	@Override
	public void read(int slot, int[] intBuffer, int offset, int length) {
		EglRenderer.ignore();
	}

	@Override
	protected final void setPinned(RenderState surface, boolean newState) {
		super.setPinned(surface, newState);
		// The state must be a PaletteNode; pinning stores the id from createSurfaceBuffer, built
		// from the owner bitmap, five values and flag, while unpinning returns the id to
		// primaryCache and resets it to -1.
		PaletteNode buffer = (PaletteNode)surface;
		if(newState) {
			buffer.setValue(createSurfaceBuffer(surface.getOwner(), surface.getValueA(), surface.getValueB(), surface.getValueC(), surface.getValueD(), surface.getValueE(), surface.isFlag()));
		} else {
			int bufferIndex = buffer.getValue();
			primaryCache.put(bufferIndex);
			buffer.setValue(-1);
		}
	}

	/**
	 * true takes the next id from secondaryCache into the cell; false returns the cell's id and
	 * sets it to -1.
	 */
	protected final void bindCache(IntCell surface, boolean newState) {
		if(newState) {
			int id = secondaryCache.read();
			surface.setValue(id);
		} else {
			int bufferIndex = surface.getValue();
			secondaryCache.put(bufferIndex);
			surface.setValue(-1);
		}
	}

	@Override
	protected void configure(PropertyStore configStore) {
		super.configure(configStore);
		configStore.putInt("colorFormat", 2);
		configStore.putInt("vertexColorFormat", 2);
		configStore.putInt("imageColorFormatPreferred", 2);
		configStore.putBoolean("supportTextureTransform", true);
		configStore.putBoolean("supportAntialiasing", true);
		configStore.putBoolean("supportTrueColor", true);
		configStore.putBoolean("supportDithering", true);
		configStore.putBoolean("supportMipmapping", true);
		configStore.putBoolean("supportPerspectiveCorrection", false);
		configStore.putBoolean("supportLocalCameraLighting", true);

		// Limits advertised to the base class; the dimension limits are all 256.
		configStore.putInt("maxLights", 8);
		configStore.putInt("maxViewportWidth", 256);
		configStore.putInt("maxViewportHeight", 256);
		configStore.putInt("maxViewportDimension", 256);
		configStore.putInt("maxTextureDimension", 256);
		configStore.putInt("maxSpriteCropDimension", 256);
		configStore.putInt("maxTextureDimension", 256);
		configStore.putInt("maxTransformsPerVertex", 2);
		configStore.putInt("numTextureUnits", 2);

		configStore.putBoolean("stereo3DAnaglyph", true);
	}


	public final void setWindow(Object window)
	{
		// The context is unbound before the old surface is destroyed; passing null only detaches.
		// A non-null window needs initEgl to have set display and config.
		if (surface != null)
		{
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			surface = null;
		}

		if (window != null)
		{
			surface = egl.eglCreateWindowSurface(display, config, window, null);
			egl.eglMakeCurrent(display, surface, surface, context2);
		}
	}

	@Override
	public void write(int slot, int[] intBuffer, int offset, int length) {
		EglRenderer.ignore();
	}

	@Override
	protected final void onStart()
	{
		super.onStart();
		// The context is built only once; later starts reuse it.
		if (context2 == null)
		{
			initEgl(contextAttribs, surfaceAttribs);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// refreshAll(false) runs before the window surface is dropped.
		refreshAll(false);
		setWindow(null);
	}

	@Override
	protected void releaseResources()
	{
		super.releaseResources();
		// Teardown goes surface, then context, then display, each nulled so repeated calls skip
		// it.
		if (surface != null)
		{
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			surface = null;
		}
		if (context2 != null)
		{
			egl.eglDestroyContext(display, context2);
			context2 = null;
		}
		if (display != null)
		{
			egl.eglTerminate(display);
			display = null;
		}
	}

	public final void swapBuffers()
	{
		// Needs a surface from setWindow.
		egl.eglSwapBuffers(display, surface);
	}

	public final EGLContext getContext()
	{
		return context2;
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		primaryCache.flushIfPending();
		secondaryCache.flushIfPending();
	}
}
