package com.nornetor.android.appcore;

import android.content.Intent;

/**
 * A part of the engine that takes the results of activities it started.
 */
public interface ActivityResultHandler
{
	/**
	 * @return true if the result was handled
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
