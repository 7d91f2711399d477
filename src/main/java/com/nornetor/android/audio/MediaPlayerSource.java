/*
 * Audio mixer built on a MediaPlayerLoader for the given resources and context. Its configuration
 * adds audio and volume support to the inherited settings.
 */
package com.nornetor.android.audio;

import android.content.Context;

import com.nornetor.audio.AudioMixer;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.settings.PropertyStore;

public class MediaPlayerSource extends AudioMixer {

	public MediaPlayerSource(ResourceBank resourceBank, Context context) {
		super(new MediaPlayerLoader(resourceBank, context));
	}

	@Override
	protected void configure(PropertyStore configuration) {
		super.configure(configuration);
		// These are written after the superclass runs, so they replace any values it put for the
		// same keys.
		configuration.putBoolean("supportAudio", true);
		configuration.putBoolean("supportAudioVolume", true);
	}
}
