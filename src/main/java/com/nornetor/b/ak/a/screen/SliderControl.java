/*
 * Maps the slider position onto an integer setting range and writes it to every key. It restores
 * the position from keys[0], which must exist because the constructor reads it.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.app.screen.SettingsStore;
import com.nornetor.math.MathUtils;
import com.nornetor.world.entity.GameWorld;

public class SliderControl extends SelectableControl {
	private final String keys[];
	private final SettingsStore settings;
	private final int minValue;
	private final int maxValue;

	public SliderControl(GameWorld world, int tag, int itemSet,
			SettingsStore settingsStore, String[] keys) {
		super(world, tag, itemSet);
		settings = settingsStore;
		this.keys = keys;
		minValue = settingsStore.getDefault(primaryKey());
		maxValue = settingsStore.getMax(primaryKey());
	}

	private String primaryKey() {
		return keys[0];
	}

	@Override
	public void setSize(int size) {
		super.setSize(size);
		
		float fPos = getFraction(size);
		int iPos = MathUtils.lerpInt(minValue, maxValue, fPos);

		for (int i = 0; i < keys.length; i++) {
			settings.setInt(keys[i], iPos);
		}
	}

	@Override
	protected void onStateChanged(int p, int hr) {
		super.onStateChanged(p, hr);
		
		if (p == -1) {
			// restore the slider position from the stored setting
			int value = settings.getInt(primaryKey());
			int cursorPos = getCount();

			if (cursorPos == 1) {
				cursorPos = 0;
			} else {
				// Reverse of setSize, with truncating division: a range of 0 to 100, 11 positions
				// and a stored value of 55 give 55*10/100 = 5. Calling super.setSize skips this
				// class's write-back to the settings.
				cursorPos = ((value - minValue) * (cursorPos - 1)) / (maxValue - minValue);
			}

			super.setSize(cursorPos);
		}
	}
}
