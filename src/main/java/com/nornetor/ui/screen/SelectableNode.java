/*
 * Styled node that moves its selected index in response to state changes. applyValue stores a
 * pending step and drives the state through setState, based on the current state and flag 512.
 * When the state then becomes 2, onStateChanged adds the step to the index. The result is clamped
 * when flag 16777216 is set and wrapped otherwise, and the index becomes 1 when no step is
 * pending. Flag 8388608, set by setEnabled(false), blocks applyValue.
 */
package com.nornetor.ui.screen;

import com.nornetor.world.entity.GameWorld;
import com.nornetor.b.o.text.FontPainter;
import com.nornetor.math.MathUtils;

public abstract class SelectableNode extends StyledNode implements FontPainter {

	private int pendingValue;
	private int mode = 2;

	protected SelectableNode(GameWorld world, int type, int flags) {
		super(world, type, flags);
	}

	@Override
	protected int getInitialState() {
		int retVal;
		switch (state) {
		case 2:
			retVal = 4;
			break;
		case 3:
			retVal = 2;
			break;
		default:
			retVal = 0;
		}
		return retVal;
	}

	public void setEnabled(boolean selectable) {
		this.setFlag(8388608, !selectable);
	}

	@Override
	protected void onStateChanged(int oldSize, int newSize) {
		super.onStateChanged(oldSize, newSize);
		int count = this.getCount();
		// With a count of 1 or less, the index is left alone.
		if (count > 1) {
			if (newSize == 2) {
				if (this.pendingValue != 0) {
					int newValue;
					if (this.hasAnyFlag(16777216)) {
						// For example, with 4 entries, index 3 and a step of +2, the sum 5 is
						// clamped to 3.
						newValue = MathUtils.clampInt(this.getSize()
								+ this.pendingValue, 0, count - 1);
					} else {
						newValue = MathUtils.wrapInt(this.getSize()
								+ this.pendingValue, 0, count);
					}
					this.setSize(newValue);
					this.pendingValue = 0;
				} else {
					this.setSize(1);
				}
			} else if (newSize == 0 && this.hasAnyFlag(4194304)) {
				this.setSize(0);
			}
		}
	}

	protected void applyValue(int value) {
		if (!this.hasAnyFlag(8388608)) {
			if (this.state == 0
					|| this.state == 4) {
				this.pendingValue = value;
				if (this.hasAnyFlag(512)) {
					this.setState(3);
				} else {
					this.setState(2);
					this.setState(0);
				}
			} else if (this.state == 2) {
				if (this.hasAnyFlag(512)) {
					this.setState(4);
				} else {
					this.setState(0);
				}
			} else {
				if (this.state == 3) {
					this.setState(2);
				}
				this.pendingValue = value;
				this.setState(3);
			}
		}
	}

	public void setMode3(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}
}
