/*
 * Holds one process-wide SamplerState, created at class load and replaceable through setInstance.
 */
package com.nornetor.b.support;

public class ProviderRegistry
{
	private static SamplerState instance;
	
	static { 
		setInstance(new SamplerState());
	}
	
	public static SamplerState getInstance()
	{
		return instance;
	}
	
	public static void setInstance(SamplerState i){
		instance = i;
	}

	public ProviderRegistry()
	{
		super();
	}

}
