package com.nornetor.android.bridge;

import android.app.Activity;

import com.a.a.b_2;
import com.nornetor.b.a.requests.ClearingFilter;
import com.nornetor.b.a.requests.CustomFactory;
import com.nornetor.b.a.requests.LabelRequest;
import com.nornetor.b.a.requests.TokenHandler;

/**
 * Bridge between the game's ad requests and the provider SDK.
 */
public class LifecycleBridge extends TokenHandler
{
	@Override
	protected boolean isAllowed(String decision)
	{
		return b_2.a(decision);
	}

	/**
	 * Registers with the provider SDK and hooks it onto the activity.
	 * 
	 * @param sourceID
	 *            first provider credential
	 * @param key
	 *            second provider credential
	 * @param a
	 *            Activity to hook onto
	 */
	public LifecycleBridge(String sourceID, String key, Activity a)
	{
		// activity is assigned before the listener is built, and both exist before the b_2 calls
		// receive this activity and listener.
		super(new CustomFactory());
		activity = a;
		listener = new BridgeListener(this);
		b_2.a(a, sourceID, key);
		if (listener != null)
			b_2.a(listener);
		b_2.a(a);
	}

	/**
	 * Shows the requested placement on the UI thread.
	 */
	@Override
	protected void onRequest(ClearingFilter filter)
	{
		// The payload must be a LabelRequest or this cast throws. The provider work is then queued
		// on the UI thread.
		LabelRequest clearing = (LabelRequest) filter.findLayer();
		activity.runOnUiThread(new ResultDispatcher(this, clearing));
	}

	/**
	 * Reflect the key change to the provider.
	 */
	@Override
	protected void onKeyChanged(String decision)
	{
		b_2.b(decision);
	}

	/**
	 * Forwards the destroy event to the provider SDK.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		b_2.e(activity);
	}

	/**
	 * Maps engine decision codes to placement names. Several codes share "Level Complete", and any
	 * unlisted code returns null.
	 */
	@Override
	protected String resolveKey(int decisionCode)
	{
		String decision = null;
		switch (decisionCode)
		{
		case -1:
			decision = "Default";
			break;
		case 2013:
			decision = "Quit";
			break;
		case 2015:
			decision = "Pause";
			break;
		case 2018:
		case 2038:
		case 2039:
		case 2041:
			decision = "Level Complete";
			break;
		}
		return decision;
	}

	/**
	 * Forwards the start event to the provider SDK on the UI thread.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		activity.runOnUiThread(new ActivityStartTask(this));
	}

	/**
	 * Forwards the stop event to the provider SDK.
	 */
	@Override
	public void onStop()
	{
		// Unlike the other lifecycle forwards, the provider is told of the stop before the
		// superclass handles it.
		b_2.b(activity);
		super.onStop();
	}

	/**
	 * Forwards the pause event to the provider SDK.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		b_2.f(activity);
	}

	/**
	 * Forwards the resume event to the provider SDK.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		b_2.d(activity);
	}

	@Override
	public boolean isLoading()
	{
		// When b_2.b() returns true the press counts as consumed, and the superclass is not asked.
		return b_2.b() ? true : super.isLoading();
	}

	/** The listener interface. */
	private BridgeListener listener;

	/** The parent activity. */
	final Activity activity;

}
