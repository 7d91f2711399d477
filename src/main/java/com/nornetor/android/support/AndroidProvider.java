package com.nornetor.android.support;

import com.nornetor.b.support.SamplerState;

/**
 * The Android platform's provider, installed in ProviderRegistry at start.
 */
public class AndroidProvider extends SamplerState
{
}
