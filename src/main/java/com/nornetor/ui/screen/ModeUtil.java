/*
 * Treats states 0 to 4 as not extended; any other value, negatives included, counts as extended.
 */
package com.nornetor.ui.screen;

public abstract class ModeUtil {

	public static boolean isExtendedState(int state) {
		boolean isExtended;

		switch (state) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			isExtended = false;
			break;

		default:
			isExtended = true;
		}

		return isExtended;
	}
}
