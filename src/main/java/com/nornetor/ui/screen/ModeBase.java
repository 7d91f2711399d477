/*
 * Abstract type-504 scene node; isIdle is true only for mode values -3, 0 and 1.
 */
package com.nornetor.ui.screen;

import com.nornetor.world.entity.SceneNode;

public abstract class ModeBase extends SceneNode {

	protected ModeBase(WidgetScreen town, int mask) {
		super(town, 504, mask);
	}

	public static boolean isIdle(int mode) {
		boolean retVal;
		switch (mode) {
		case -3:
		case 0:
		case 1:
			retVal = true;
			break;
		default:
			retVal = false;
		}
		return retVal;
	}
}
