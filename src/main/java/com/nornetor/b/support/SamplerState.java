package com.nornetor.b.support;

/**
 * Platform provider held by ProviderRegistry; a platform installs its own subclass at start.
 */
public class SamplerState
{
	public SamplerState()
	{
		super();
	}
}
