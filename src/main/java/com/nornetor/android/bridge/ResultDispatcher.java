package com.nornetor.android.bridge;

import com.a.a.b_2;
import com.nornetor.b.a.requests.LabelRequest;

/**
 * Delivers results to the provider SDK.
 * 
 * 
 */
class ResultDispatcher implements Runnable
{
	/**
	 * Instantiates a new result dispatcher.
	 * 
	 * @param owner
	 *            the wrapper
	 * @param result
	 *            the result of a clearing call
	 */
	ResultDispatcher(LifecycleBridge owner, LabelRequest result)
	{
		this.owner = owner;
		this.result = result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Runs on the UI thread, queued from LifecycleBridge.onRequest. The label goes to b_2.c
		// before the owner activates it.
		String label = result.getLabel();
		b_2.c(label);
		owner.activate(label);
	}

	/** The clearing request result. */
	private final LabelRequest result;

	/** The owner. */
	final LifecycleBridge owner;
}
