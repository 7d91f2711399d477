/*
 * Wraps one Android MediaPlayer as an engine-owned audio sample. It exposes the player to voices
 * and releases the player when the sample is destroyed.
 */
package com.nornetor.android.audio;

import android.media.MediaPlayer;

import com.nornetor.audio.AudioEngine;
import com.nornetor.audio.AudioSample;

public class MediaPlayerHandle extends AudioSample {
	
	private final MediaPlayer player;

	protected MediaPlayerHandle(AudioEngine audioEngine, MediaPlayer player) {
		super(audioEngine);
		this.player = player;
		addFlags(32);
	}
	
	public final MediaPlayer getPlayer() {
		return player;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released after the superclass teardown, because the handle owns the
		// player.
		player.release();
	}
}
