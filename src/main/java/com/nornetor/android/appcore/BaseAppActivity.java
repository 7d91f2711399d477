/*
 * Android activity that serves as both the billing service adapter and the factory the engine
 * calls to build its platform parts. The first onCreate of an instance installs the trig and
 * provider singletons and creates an AppNativeRunner, which starts the engine thread. The
 * lifecycle callbacks then forward to that runner. onDestroy either releases it or shuts it down,
 * depending on whether it is still running and whether release() has set finishRequested. Several
 * factory methods return null, so those parts are absent unless a subclass overrides them, and
 * getCpuCount is left to subclasses.
 */
package com.nornetor.android.appcore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.view.Window;

import com.android.vending.billing.IMarketBillingService;
import com.nornetor.android.math.TrigMath;
import com.nornetor.android.purchase.androidmarket.MarketService;
import com.nornetor.android.support.AndroidProvider;
import com.nornetor.ads.AdController;
import com.nornetor.app.screen.GameEngine;
import com.nornetor.app.screen.ScreenFactory;
import com.nornetor.app.screen.StoreItemSource;
import com.nornetor.audio.AudioMixer;
import com.nornetor.b.buffer.AbstractBufferAllocator;
import com.nornetor.render.anim.BaseCanvas;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.drawable.sprite.FontResource;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.b.o.text.FontFactory;
import com.nornetor.job.JobManager;
import com.nornetor.level.LevelScreen;
import com.nornetor.math.ArcTrig;
import com.nornetor.math.MathUtils;
import com.nornetor.b.r.anim.Updater;
import com.nornetor.b.resource.DefaultLoader;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.session.AppSession;
import com.nornetor.b.support.ProviderRegistry;
import com.nornetor.tags.NameLookup;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.ui.screen.WidgetScreen;

/**
 * All native applications derive from BaseAppActivity.
 * 
 */
public abstract class BaseAppActivity extends Activity implements
		MarketService, ScreenFactory
{
	@Override
	public Bundle sendRequest(IInterface service, Bundle request)
	{
		// The generic binder interface is cast to the billing service, so a service of any other
		// type fails here with a ClassCastException instead of sending the request.
		return ((IMarketBillingService) service).sendBillingRequest(request);
	}

	@Override
	public IInterface asInterface(IBinder binder)
	{
		return IMarketBillingService.Stub.asInterface(binder);
	}

	@Override
	public WidgetScreen createWidgetScreen(GameEngine engine)
	{
		return engine.createDefaultRenderer(false);
	}

	@Override
	public AppSession createSession(ResourceBank resources)
	{
		return new AppSession(resources);
	}

	@Override
	public LevelScreen createLevelScreen(ResourceBank res, NameLookup cloud)
	{
		// No level screen is built here; subclasses that need one override this.
		return null;
	}

	@Override
	public FontFactory createFontFactory(ResourceBank res,
			BitmapFontLoader layers, int tile)
	{
		return new com.nornetor.android.screen.font.TypefaceFactory(res,
				layers, tile, getApplicationContext());
	}

	@Override
	public RenderState2 createRenderState(ResourceBank resources,
			FontResource layers)
	{
		return null;
	}

	@Override
	public AdController createAds(GameEngine engine)
	{
		return null;
	}

	@Override
	public AudioMixer createMixer(ResourceBank resource)
	{
		return new com.nornetor.android.audio.MediaPlayerSource(resource,
				getApplicationContext());
	}

	@Override
	public FontResource createFontResource(ResourceBank resource)
	{
		return new com.nornetor.android.render.RenderLayerFactory(
				resource, getApplicationContext());
	}

	@Override
	public AbstractBufferAllocator createBufferAllocator()
	{
		// Buffers freed through this allocator are set back to the platform's native byte order.
		return new ByteOrderConfigurer(this);
	}

	@Override
	public void configure(GameEngine engine)
	{
		/*
		 * Not needed.
		 */
	}

	@Override
	public BaseCanvas createCanvas()
	{
		return new com.nornetor.android.screen.ActivityScreen(this, false);
	}

	@Override
	public void release()
	{
		// Only records the request; onDestroy reads this flag to decide whether a still-running
		// engine must be shut down.
		finishRequested = true;
	}

	@Override
	public JobManager createJobManager(ResourceBank resource)
	{
		return null;
	}

	/**
	 * onActivityResult.
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		// The result goes to the job manager first and reaches the level screen only if the job
		// manager did not handle it. Either object is skipped when it does not implement
		// ActivityResultHandler.
		JobManager audio = nativeHost.getAudio();

		boolean handled = false;

		if (audio instanceof ActivityResultHandler)
			handled = ((ActivityResultHandler) audio).handleActivityResult(
					requestCode, resultCode, data);

		LevelScreen sound = nativeHost.getSoundEffects();

		if (!handled && sound instanceof ActivityResultHandler)
			((ActivityResultHandler) sound).handleActivityResult(requestCode,
					resultCode, data);
	}

	@Override
	public InputManager createInputManager()
	{
		return new com.nornetor.android.touch.MultiTouchInput(this);
	}

	@Override
	public ArcTrig createArcTrig()
	{
		return new com.nornetor.android.math.TrigMath();
	}

	/**
	 * onConfigurationChanged.
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.
	 *      Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * onCreate.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle bundle)
	{
		// Window features must be requested before any content is set, which is why this comes
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);

		// The guard keeps the singletons and the engine thread to one setup per activity instance;
		// onDestroy clears the field again.
		if (nativeHost == null)
		{
			MathUtils.setTrig(new TrigMath());

			ProviderRegistry.setInstance(new AndroidProvider());
			nativeHost = new AppNativeRunner(this);
			// Per AppNativeRunner, this starts the thread named "AppNative" only if the runner has
			// no thread yet.
			nativeHost.shouldResetRunCount();
		}
	}

	@Override
	public DefaultLoader createDefaultLoader()
	{
		return new com.nornetor.android.resource.ResourceLoader(
				getApplicationContext());
	}

	/**
	 * onDestroy.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (nativeHost != null)
		{
			// There are three cases: a runner that is not running is released, a running one is
			// shut down unless a finish was requested, and a running one with a finish requested
			// is left alone. In every case the reference is dropped afterwards.
			if (!nativeHost.isRunning())
				nativeHost.release();
			else if (!finishRequested)
				nativeHost.shutdown();
			nativeHost = null;
		}
	}

	@Override
	public Updater createUpdater()
	{
		return null;
	}

	/**
	 * getStringResource.
	 * 
	 * @param key
	 *            Key to retrieve
	 * @return the value stored in string resources, or null if there is none
	 */
	public String getStringResource(String key)
	{
		String packageName = this.getPackageName();
		// getIdentifier returns 0 when the package has no string resource with this name, which
		// maps to a null result rather than an exception from getString.
		int id = getResources().getIdentifier(
				key, "string", packageName);
		return id == 0 ? null : getString(id);
	}

	@Override
	public StoreItemSource createItemSource()
	{
		return null;
	}

	/**
	 * onPause.
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (nativeHost != null)
			nativeHost.start();
	}

	/**
	 * onResume.
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (nativeHost != null)
			nativeHost.pause();
	}

	/**
	 * onStart.
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		nativeHost.resume();

	}

	/**
	 * onStop.
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		nativeHost.onResume();
	}

	/**
	 * getMetaDataString.
	 * 
	 * @param key
	 *            Manifest metadata entry
	 * @return the metadata value, or null if it is not available
	 */
	public String getMetaDataString(String key)
	{
		String metadata = null;
		try
		{
			// Without GET_META_DATA the returned ApplicationInfo leaves metaData empty, and every
			// lookup would give null.
			int flags = PackageManager.GET_META_DATA;
			PackageManager pm = this.getPackageManager();
			String pname = this.getPackageName();
			ApplicationInfo ai;

			ai = pm.getApplicationInfo(pname, flags);
			// metaData is null when the manifest declares no meta-data at all; a missing key
			// inside it also yields null from getString.
			if (ai.metaData != null)
				metadata = ai.metaData.getString(key);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		// An unknown package name is swallowed above, so callers only ever see null for a missing
		// value.
		return metadata;
	}

	/** Number of CPUs on the device. */
	abstract int getCpuCount();

	/** The native host. */
	private AppNativeRunner nativeHost;

	/**
	 * Set once a finish has been requested; the engine is then not shut down
	 * again in onDestroy().
	 */
	private boolean finishRequested;
}
