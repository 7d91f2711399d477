package com.nornetor.android.bridge;

import com.a.a.b_2;

/**
 * Parent activity startup task.
 * 
 */
class ActivityStartTask implements Runnable
{
	/**
	 * Instantiates a new lifecycle task.
	 * 
	 * @param owner
	 *            the owner
	 */
	ActivityStartTask(LifecycleBridge owner)
	{
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Runs on the UI thread, queued from LifecycleBridge.onStart. The activity is read from
		// the owner at run time.
		b_2.g(owner.activity);
	}

	/** The owning bridge. */
	final LifecycleBridge owner;
}
