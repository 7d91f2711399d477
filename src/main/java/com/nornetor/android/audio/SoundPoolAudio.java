/*
 * Plays short sounds through an Android SoundPool sized for a given number of simultaneous
 * streams. loadSound resolves a name to an asset and loads it. startPlaybackExclusive starts a
 * sound and widens the tracked range of stream IDs, and pause, resume, reset and applyVolume walk
 * that whole range. startPlayback only adjusts the volume and priority of a stream that is already
 * playing. Zero means no stream, so the range loops run only after some play has succeeded.
 */
package com.nornetor.android.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.nornetor.android.assets.AssetLoader;
import com.nornetor.audio.AudioEngine;
import com.nornetor.audio.AudioStream;
import com.nornetor.audio.AudioUtils;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.ab.uri.UriUtils;

import java.io.IOException;

public class SoundPoolAudio extends AudioStream {

	private SoundPool soundPool;
	private final float volumes[];
	/**
	 * Lowest and highest stream IDs returned by play; zero means none yet. Every ID in between is
	 * treated as possibly live.
	 */
	private int firstStreamId;
	private int maxStreamId;
	
	public SoundPoolAudio(AudioEngine audioEngine, ResourceBank resourceBank, int maxSounds) {
		super(audioEngine, 1, resourceBank, maxSounds);
		soundPool = new SoundPool(maxSounds, AudioManager.STREAM_MUSIC, 0);
		volumes = new float[2];
		maxStreamId = firstStreamId = 0;
	}
	
	private void pauseAll() {
		if (firstStreamId != 0) {
			// SoundPool ignores pause on a stream that is not playing, so walking the whole range
			// only affects live streams.
			for (int i = firstStreamId; i <= maxStreamId; ++i) {
				soundPool.pause(i);
			}
		}
	}

	@Override
	public final int startPlayback(int playbackHandle, float gain, float pan, int priority) {
		float master = getVolume();
		AudioUtils.computePan(pan, volumes);
		// Example: gain 0.5 with master 0.8 gives 0.4, which the pan factors then split into left
		// and right.
		gain *= master;
		soundPool.setVolume(playbackHandle, gain*volumes[0], gain*volumes[1]);
		soundPool.setPriority(playbackHandle, priority);
		return playbackHandle;
	}
	
	@Override
	public final int startPlaybackExclusive(int handle, float gain, float pan, int priority, boolean loop) {
		int newHandle = 0;
		gain *= getVolume();
		// With zero effective gain nothing is played unless flag 16 is set, and 0 is returned.
		if (gain > 0 || hasAnyFlag(16)) {
			AudioUtils.computePan(pan, volumes);
			// A loop value of -1 repeats until stopped and 0 plays once; rate 1 is normal speed.
			newHandle = soundPool.play(handle, gain*volumes[0], gain*volumes[1],
				priority, (loop ? -1 : 0), 1);
			if (newHandle != 0) {
				// A higher ID raises the upper end of the range, and the first successful play
				// fixes the lower end.
				if (newHandle > maxStreamId) maxStreamId = newHandle;
				if (firstStreamId == 0) firstStreamId = newHandle;
			}
		}
		return newHandle;
	}
	
	@Override
	public int loadSound(String name) {
		int result = -1; // Load failed.
		try {
			// A name without an extension is resolved against the engine's path 11.
			if (UriUtils.getExtension(name) == null) {
				name = UriUtils.resolve(name, getEngine().getPath(11));
			}
			AssetFileDescriptor assetFd = AssetLoader.openAssetFd(((MediaPlayerLoader) getEngine()).getContext(), name);
			result = soundPool.load(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength(), 1);
			assetFd.close();
			activate();
			// Each successful load raises the state by one.
			setState(getState() + 1);
		} catch (IOException exception) {
			// -1 is returned when the asset cannot be opened or loaded.
			result = -1;
		}
		return result;
	}
	
	@Override
	protected void applyVolume(float volume) {
		super.applyVolume(volume);
		if (firstStreamId != 0) {
			for (int i = firstStreamId; i <= maxStreamId; ++i) {
				// Every tracked stream gets the new master volume on both channels, which replaces
				// its earlier per-stream gain and pan.
				soundPool.setVolume(i, volume, volume);
			}
		}
	}

	@Override
	public void stopHandle(int playbackHandle) {
		soundPool.stop(playbackHandle);
	}
	
	@Override
	public final int getPosition(int handle) {
		// Positions are not tracked for pool streams, so every handle reports Integer.MIN_VALUE.
		return Integer.MIN_VALUE;
	}
	
	@Override
	public void pause() {
		super.pause();
		pauseAll();
	}
	
	@Override
	public void resume() {
		super.resume();
		if (firstStreamId != 0) {
			for (int i = firstStreamId; i <= maxStreamId; ++i) {
				soundPool.resume(i);
			}
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		if (firstStreamId != 0) {
			for (int i = firstStreamId; i <= maxStreamId; ++i) {
				soundPool.stop(i);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool is released after superclass teardown and the reference is dropped.
		soundPool.release();
		soundPool = null;
	}
}
