// Stand-in for the banner ad network: its SDK is not in the first commit and cannot be had, so this
// network keeps its app id and activity and never supplies a banner.
package com.nornetor.android.ads.impl;

import android.app.Activity;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdNetwork;
import com.nornetor.ads.AdPlacement;
import com.nornetor.app.screen.AppScreen;

public class BannerAd extends AdNetwork
{
	final String appId;
	final Activity activity;

	public BannerAd(String appId, Activity activity)
	{
		super(new AdManager(null, null, null));
		this.appId = appId;
		this.activity = activity;
	}

	/**
	 * No banner is ever available.
	 */
	@Override
	protected AdPlacement selectPlacement(AppScreen target, int purpose, int[] rank)
	{
		return null;
	}
}
