/*
 * Maps four fixed product id strings to a new Job on each call, passing the id, three numbers and
 * 16. Any other string returns null, and a null trackId throws NullPointerException on the first
 * equals call.
 */
package com.nornetor.game.screens;

import com.nornetor.job.Job;

public abstract class ProductCatalog {

	public static Job getProduct(final String trackId) {
		Job track = null;
		if (trackId.equals("app_basic")) {
			track = new Job(trackId, 1886745648, 1886741552, 1886740784, 16);
		}
		else if (trackId.equals("remove_adverts")) {
			track = new Job(trackId, 1886745649, 1886741553, 1886740785, 16);
		}
		else if (trackId.equals("stereoscopic_3d")) {
			track = new Job(trackId, 1886745650, 1886741554, 1886740786, 16);
		}
		else if (trackId.equals("skeleton_key_master")) {
			track = new Job(trackId, 1886745651, 1886741555, 1886740787, 16);
		}
		return track;
	}
}
