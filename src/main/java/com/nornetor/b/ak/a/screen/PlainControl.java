/*
 * A ModeBase that only forwards its screen and id upward.
 */
package com.nornetor.b.ak.a.screen;

import com.nornetor.ui.screen.ModeBase;

public class PlainControl extends ModeBase {
	
	public PlainControl(GameScreen context, int id) {
		super(context, id);
	}

}
