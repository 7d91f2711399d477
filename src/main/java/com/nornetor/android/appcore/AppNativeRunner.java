package com.nornetor.android.appcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.nornetor.app.screen.GameEngine;
import com.nornetor.audio.AudioMixer;
import com.nornetor.locale.LocaleUtils;
import com.nornetor.log.Log2;
import com.nornetor.settings.PropertyStore;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Android implementation of the game engine, running the engine loop on its
 * own thread.
 * 
 */
public class AppNativeRunner extends GameEngine implements Runnable
{
	/**
	 * Instantiates a new native Android host. Not to be confused with JNI / C
	 * native.
	 * 
	 * @param platform
	 *            the activity
	 */
	public AppNativeRunner(BaseAppActivity platform)
	{
		super(platform);
	}

	/**
	 * createViewIntent.
	 * 
	 * @param website
	 *            String url to resolve
	 * @return Intent object capable of launching the URL provided in the
	 *         appropriate viewer
	 */
	private Intent createViewIntent(String website)
	{
		Uri uri = Uri.parse(website);
		return uri == null ? null : new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * getProperty.
	 * <p>
	 * Provides the device id, version name and version code.
	 */
	@Override
	public String getProperty(String address)
	{
		String value = null;
		// "DEVICE_ID" gives the android_id setting, and the two version keys read package info.
		// Any other address, or a missing package, gives null.
		if (address.equals("DEVICE_ID"))
		{
			value = isTestMode();
		}
		else
		{
			Context ctx = onPause().getApplicationContext();
			PackageManager pm = ctx.getPackageManager();
			try
			{
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				if (address.compareTo("android:versionName") == 0)
				{
					value = pi.versionName;
				}
				else if (address.compareTo("android:versionCode") == 0)
				{
					// versionCode is an int, so it is turned into its decimal string; for example,
					// 12 becomes "12".
					value = Integer.toString(pi.versionCode);
				}
			}

			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		return value;
	}

	/** Registers the Android platform properties. */
	@Override
	protected void configure(PropertyStore registry)
	{
		super.configure(registry);

		BaseAppActivity just = onPause();
		registry.put("APP_NAME", just.getTitle().toString());
		registry.put("APP_VERSION", getStringOrUnknown("android:versionName"));
		registry.put("PLATFORM", "Android");
		registry.putBoolean("PLATFORM_IS_MOBILE", true);
		registry.put("DEFAULT_STRING_ENCODING",
				Charset.defaultCharset().displayName());
		// Only a count of exactly 1 rates 0. Every other count, including 0 from an empty listing,
		// rates 2.
		registry.putInt("CPU_RATING", just.getCpuCount() == 1 ? 0
				: 2);

		Locale loc = Locale.getDefault();
		registry.put("DEVICE_LOCALE", LocaleUtils.resolveLocale(loc.getLanguage(),
				loc.getCountry()));

	}

	/**
	 * sleepFrame.
	 * 
	 * @param ms
	 *            time to sleep in milliseconds
	 */
	@Override
	protected void sleepFrame(int ms)
	{
		try
		{
			// An interrupt just ends this frame's sleep early.
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * logEvent.
	 * 
	 * @param website
	 *            String url to resolve
	 * @return true, an intent can be generated to resolve the URL
	 */
	@Override
	public boolean logEvent(String website)
	{
		boolean view = false;
		Intent intent = createViewIntent(website);
		if (intent != null)
		{
			PackageManager manager = onPause().getPackageManager();
			ResolveInfo list = manager.resolveActivity(intent, 0);
			// resolveActivity returns null when no installed activity can handle the intent.
			view = (list != null);
		}
		return view;
	}

	/**
	 * onPause.
	 * 
	 * @return the parent activity
	 */
	public final BaseAppActivity onPause()
	{
		return (BaseAppActivity) platform;
	}

	/**
	 * accepts.
	 * <p>
	 * Calls the Android API to navigate to the specified URL.
	 * 
	 * @param web
	 *            the web
	 * @return true, attempt was successful
	 */
	@Override
	public boolean accepts(String web)
	{
		boolean went = false;
		try
		{
			// Any exception from building or starting the intent is swallowed and reported as
			// false.
			Intent launch = createViewIntent(web);
			onPause().startActivity(launch);
			went = true;
		}
		catch (Exception ex)
		{
		}
		return went;
	}

	/**
	 * Starts the engine thread if it is not running yet.
	 */
	@Override
	public void shouldResetRunCount()
	{
		super.shouldResetRunCount();
		// The thread is created only once per runner, so repeated calls do not start a second
		// loop.
		if (thread == null)
		{
			thread = new Thread(this, "AppNative");
			thread.start();
		}
	}

	/**
	 * isTestMode.
	 * 
	 * @return value of the android_id setting, or #UNKNOWN# if not available.
	 */
	protected String isTestMode()
	{
		Context cc = onPause().getApplicationContext();
		String id = Settings.Secure.getString(cc.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "#UNKNOWN#" : id;
	}

	/**
	 * run.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		try
		{
			waitForReady();
			while (!paused)
			{

				loadStore();
			}

			Activity just = onPause();
			// In state 2 with the activity already finishing, the engine shuts down and returns
			// without calling finish again. Otherwise audio is activated and the activity is
			// finished.
			if (state == 2)
			{
				if (just.isFinishing())
				{
					shutdown();
					return;
				}
			}

			AudioMixer sound = getPhysics();
			if (sound != null)
			{
				sound.activateAll();
			}
			just.finish();
		}
		catch (Exception ex)
		{
			// Errors end the thread after being logged, and the activity is not finished on this
			// path.
			Log2.logMessage("AppNative", "run", ex.getMessage());
			ex.printStackTrace();
		}
	}

	/** The engine thread. */
	private Thread thread;

}
