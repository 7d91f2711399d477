/*
 * Holds two integer playback settings, an end action and a repeat mode, for objects read from XML,
 * and maps the words "loop", "hold" and "hide" onto those integers.
 */
package com.nornetor.b.o.animation;

import com.nornetor.xml.XmlDataObject;

public abstract class AnimationPlayback extends XmlDataObject {
	private int endAction;
	/**
	 * Starts at 0, the same value parseEndAction gives for "hold".
	 */
	private int repeatMode = 0;

	/**
	 * Maps "loop" to 1, "hold" to 0 and "hide" to 2 with exact, case-sensitive matching; any other
	 * string throws IllegalArgumentException.
	 */
	public static int parseEndAction(String value) {
		int returnValue;
		if (value.compareTo("loop") == 0) {
			returnValue = 1;
		} else if (value.compareTo("hold") == 0) {
			returnValue = 0;
		} else if (value.compareTo("hide") == 0) {
			returnValue = 2;
		} else {
			throw new IllegalArgumentException("getEndActionFromString(): " + value);
		}
		return returnValue;
	}

	@Override
	protected boolean readAttribute(final String attrName, final String value) {
		// The superclass gets the attribute first; only a name it does not claim is tested against
		// "repeatMode", whose value is parsed with the end-action words.
		boolean isValid = super.readAttribute(attrName, value);
		if (isValid == false) {
			if (attrName.compareTo("repeatMode") == 0) {
				setRepeatMode(parseEndAction(value));
				isValid = true;
			}
		}

		return isValid;
	}

	public void setEndAction(final int endAction) {
		this.endAction = endAction;
	}

	public final int getEndAction() {
		return endAction;
	}

	public void setRepeatMode(final int repeatMode) {
		this.repeatMode = repeatMode;
	}

	public final int getRepeatMode() {
		return repeatMode;
	}
}
