/*
 * A two-position control kept in step with a listener: size 1 while the listener is active, 0
 * otherwise.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.b.cloud.BaseComponent;
import com.nornetor.ui.screen.WidgetScreen;

public class ToggleControl extends SelectableControl {
	private boolean checked;
	private BaseComponent listener;

	public ToggleControl(WidgetScreen screen, int id, int modes,
			BaseComponent listener) {
		super(screen, id, modes);
		setListener(listener);
	}

	public void setListener(BaseComponent listener) {
		this.listener = listener;
	}
 
	@Override
	protected void advanceDepth(int depth) {
		super.advanceDepth(depth);
		
		// listener is used here without a null check, so it must be set before advanceDepth runs.
		if (checked != listener.isActive()) {
			this.setChecked(!checked);
		}
	}

	protected void setChecked(boolean checked) {
		this.checked = checked;
		setSize((checked ? 1 : 0));
	}

	@Override
	protected void onStateChanged(int p, int newSize) {
		// Only newSize 2 toggles: it calls onDestroy when active and onStop when inactive.
		if ((newSize == 2) && (listener != null)) {
			boolean wasActive = listener.isActive();

			if (wasActive) {
				listener.onDestroy();
				setChecked(false);
			} else {
				listener.onStop();
				setChecked(true);
			}
		}
	}
}
