/*
 * Loads audio assets into MediaPlayer instances and builds the engine's Android audio objects.
 * load opens the asset descriptor and creates a player. It wraps the player in a handle through
 * command 1002, records the entry-to-player mapping and then prepares asynchronously. onPrepared
 * and onError use that mapping to find the entry again and report the outcome. A successful entry
 * receives the handle twice: once right after setup and again once preparation finishes.
 */
package com.nornetor.android.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.nornetor.android.assets.AssetLoader;
import com.nornetor.audio.AudioSample;
import com.nornetor.audio.DefaultAudioEngine;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;

import java.io.IOException;

public class MediaPlayerLoader extends DefaultAudioEngine implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	private Context context;
	
	protected MediaPlayerLoader(ResourceBank resourceBank, Context context) {
		super	(resourceBank);
		this.context = context;
	}
	
	@Override
	protected Object createObject(int command, int iVal, Object oVal) {
		Object result = null;
		switch (command) {
		case 1000:
			// Music voice.
			result = new MediaPlayerVoice(this, iVal, (MediaPlayerHandle) oVal);
			break;
			
		case 1001:
			// Sound pool stream.
			if (iVal == 1) {
				int maxSounds = (Integer) oVal;
				result = new SoundPoolAudio(this, getFactory(), maxSounds);
			}
			break;
			
		case 1002:
			// Player handle.
			result = new MediaPlayerHandle(this, (MediaPlayer) oVal);
			break;
		}
		// Any other command, and command 1001 with an iVal other than 1, falls through to the
		// superclass.
		return (result == null) ? super.createObject(command, iVal, oVal) : result;
	}

	@Override
	public void load(ResourceEntry resourceEntry){
		try {
			AssetFileDescriptor assetFd = AssetLoader.openAssetFd(context, resourceEntry.getName());
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
			// The descriptor is closed as soon as setDataSource returns; preparation does not need
			// it open.
			assetFd.close();
			AudioSample handle = (AudioSample) newObjectOfType(1002, player);
			// The mapping must exist before prepareAsync, so that the callbacks can look the entry
			// up by its player.
			remember(resourceEntry, player);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
			// The handle is dispatched before preparation starts, and onPrepared later reads it
			// back through getValue.
			resourceEntry.dispatch(1, handle);
			player.prepareAsync();
		} catch (IOException exception) {
			// An IOException from opening or attaching the asset is reported with code 0 and a
			// null value, the same as an error during preparation.
			resourceEntry.dispatch(0, (Object) null);
		}
	}
	
	protected final Context getContext() {
		return context;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ResourceEntry resourceEntry = lookup(mp);
		resourceEntry.dispatch(0, (Object) null);
		// Returning true marks the error as handled, so MediaPlayer does not also invoke an
		// OnCompletionListener.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		ResourceEntry resourceEntry = lookup(mp);
		AudioSample handle = (AudioSample) resourceEntry.getValue();
		// The duration in milliseconds becomes the handle's priority, so longer tracks get higher
		// values; for example, a 3.5 s clip gives 3500.
		handle.setPriority(mp.getDuration());
		resourceEntry.dispatch(0, handle);
	}
}
