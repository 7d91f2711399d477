/*
 * Receives callbacks from the provider SDK and forwards a few of them to the owning
 * LifecycleBridge. Two callbacks mark the bridge entry named by their string as inactive, and a
 * group of others set the bridge's flag to true or false. The boolean callbacks all answer true,
 * and the rest do nothing.
 */
package com.nornetor.android.bridge;

import com.a.a.q;

/**
 * This is a simple proxy to get notification of state changes in the provider
 * SDK
 * 
 */
class BridgeListener extends q
{

	/**
	 * Instantiates a new bridge listener. Simple proxy to get notification of
	 * state changes in the provider SDK.
	 * 
	 * @param owner
	 *            the owning bridge
	 */
	BridgeListener(LifecycleBridge owner)
	{
		this.owner = owner;
	}

	@Override
	public void a(String arg0, int arg1)
	{
	}

	@Override
	public void a(String arg0, com.a.a.c.c arg1)
	{
	}

	@Override
	public void a(String arg0, com.a.a.c.d arg1)
	{
		// Deactivates the entry keyed by the callback's string; c(String) below does the same.
		owner.getEntry(arg0).setActive(false);
	}

	@Override
	public boolean a(String arg0)
	{
		// Every boolean callback in this listener returns true whatever its argument.
		return true;
	}

	@Override
	public void b(String arg0, com.a.a.c.d arg1)
	{
	}

	@Override
	public boolean b(String arg0)
	{
		return true;
	}

	@Override
	public void c(String arg0)
	{
		owner.getEntry(arg0).setActive(false);
	}

	@Override
	public void c(String arg0, com.a.a.c.d arg1)
	{
	}

	@Override
	public void d(String arg0)
	{
		// The flag is cleared here and in e, f, k, l, m, q, r and s, and set to true only in g, n
		// and t.
		owner.setFlagged(false);
	}

	@Override
	public void e(String arg0)
	{
		owner.setFlagged(false);
	}

	@Override
	public void f(String arg0)
	{
		owner.setFlagged(false);
	}

	@Override
	public void g(String arg0)
	{
		owner.setFlagged(true);
	}

	@Override
	public boolean h(String arg0)
	{
		return true;
	}

	@Override
	public boolean i(String arg0)
	{
		return true;
	}

	@Override
	public void j(String arg0)
	{
	}

	@Override
	public void k(String arg0)
	{
		owner.setFlagged(false);
	}

	@Override
	public void l(String arg0)
	{
		owner.setFlagged(false);
	}

	@Override
	public void m(String arg0)
	{
		owner.setFlagged(false);
	}

	@Override
	public void n(String arg0)
	{
		owner.setFlagged(true);

	}

	@Override
	public boolean o(String arg0)
	{
		return true;
	}

	@Override
	public void p(String arg0)
	{
	}

	@Override
	public void q(String arg0)
	{
		owner.setFlagged(false);
	}

	@Override
	public void r(String arg0)
	{
		owner.setFlagged(false);
	}

	@Override
	public void s(String arg0)
	{
		owner.setFlagged(false);
	}

	@Override
	public void t(String arg0)
	{
		owner.setFlagged(true);
	}

	@Override
	public void u(String arg0)
	{
	}

	/** The owner. */
	final LifecycleBridge owner;

}
