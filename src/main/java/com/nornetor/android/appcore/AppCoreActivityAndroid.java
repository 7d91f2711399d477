package com.nornetor.android.appcore;

import android.content.Context;

import com.nornetor.android.graphics.render.opengl.gles.RendererFactory;
import com.nornetor.android.graphics.render.opengl.gles.es10.Gles10Renderer;
import com.nornetor.android.graphics.render.opengl.gles.es1x.GlesRenderer;
import com.nornetor.android.graphics.render.opengl.gles.es2.EglConfigRenderer;
import com.nornetor.app.screen.StoreItemSource;
import com.nornetor.drawable.sprite.FontResource;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.b.resource.ResourceBank;

import java.io.File;

/**
 * Common class for native Android activities defining some common App startup
 * characteristics.
 * 
 */
public abstract class AppCoreActivityAndroid extends BaseAppActivity
{

	/**
	 * Number of CPU entries under /sys/devices/system/cpu/, or 1 if they
	 * cannot be listed.
	 */
	@Override
	int getCpuCount()
	{
		// If listing fails, listFiles returns null and the resulting exception keeps the count at
		// 1. A listing with no matching entries gives 0.
		int cpus = 1;
		try
		{
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFileFilter(this));

			cpus = files.length;
		}
		catch (Exception ex)
		{
		}
		return cpus;
	}

	/**
	 * Picks the renderer by the GL ES version reported for this device.
	 */
	protected RenderState2 createRenderer(ResourceBank resources,
			FontResource layers)
	{
		Context ac = getApplicationContext();

		int version = RendererFactory.getGlEsVersion(this);
		// The equality test must come first, because 65536 is also below 131072 and would
		// otherwise get GlesRenderer.
		if (version == 65536)
		{
			return new Gles10Renderer(resources, layers.getLoader(),
					ac);
		}
		if (version < 131072)
		{
			return new GlesRenderer(resources, layers.getLoader(), ac);
		}
		return new EglConfigRenderer(
				resources, layers.getLoader(), ac);
	}

	@Override
	public StoreItemSource createItemSource()
	{
		return new StoreItemSource(1);
	}
}
