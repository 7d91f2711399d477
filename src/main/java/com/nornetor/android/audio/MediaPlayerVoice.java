/*
 * Plays one loaded MediaPlayer as a voice and mirrors the voice state onto the player. start,
 * pause, resume and stop drive the player, and the completion callback moves the voice into state
 * 4. Volume combines the channel volume with a pan split into left and right factors.
 */
package com.nornetor.android.audio;

import android.media.MediaPlayer;

import com.nornetor.audio.AudioUtils;
import com.nornetor.audio.AudioVoice;

public class MediaPlayerVoice extends AudioVoice implements MediaPlayer.OnCompletionListener {
	
	/**
	 * Scratch array shared by every voice; index 0 feeds the left channel and index 1 the right.
	 */
	private static final float volumeBuffer[] = new float[2];
	
	private MediaPlayer player;

	public MediaPlayerVoice(MediaPlayerLoader engine, int priority, MediaPlayerHandle handle) {
		super(engine, priority, handle);
		player = handle.getPlayer();
		player.setOnCompletionListener(this);
	}
	
	@Override
	public void setGains(float gain, float pan) {
		super.setGains(gain, pan);
		// The gain argument is replaced by the channel volume the superclass derived, so the raw
		// gain is never sent to the player.
		gain = getChannelVolume();
		AudioUtils.computePan(pan, volumeBuffer);
		player.setVolume(gain*volumeBuffer[0], gain*volumeBuffer[1]);
	}
	
	@Override
	public void start(boolean loop) {
		// The state is read before super.start changes it.
		int state = this.state;
		super.start(loop);
		player.setLooping(loop);
		// In state 2 the player only rewinds and is not started here.
		if (state == 2) {
			player.seekTo(0);
		} else if (state == 4) {
			// Completed playback restarts from the beginning.
			player.seekTo(0);
			player.start();
		} else {
			player.start();
		}
	}
	
	@Override
	public void pause() {
		super.pause();
		player.pause();
	}
	
	@Override
	public void resume() {
		super.resume();
		player.start();
	}
	
	@Override
	public void stop() {
		super.stop();
		// Pausing instead of calling MediaPlayer.stop keeps the player prepared, so a later start
		// can seek and play without preparing again.
		player.pause();
	}
	
	@Override
	protected void onDestroy() {
		// The listener is cleared before superclass teardown, so a late completion cannot change
		// this voice's state.
		player.stop();
		player.setOnCompletionListener(null);
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(4);
	}

}
