/*
 * Screen 2001 paints only the default background colour and offers no fallback item. When its
 * depth advances, after the base step has run, it shuts the engine down.
 */
package com.nornetor.game.screens;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.anim.Graphics;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;

// 2001
public class BlankScreen extends AppScreen {

	private final int backgroundColor;

	public BlankScreen(final ScreenHost parent, final int code, final int key) {
		super(parent, code, key);
		// The colour is read once in the constructor. A later change to that slot does not affect
		// a screen that already exists.
		backgroundColor = getFrameSource().getSlots().getInt("colorBackgroundDefault");
	}

	@Override
	protected void advanceDepth(final int depth) {
		super.advanceDepth(depth);
		getEngine().shutdown();
	}

	@Override
	public void render(final Graphics context, final Transform world, final int dt) {
		context.setFlags(backgroundColor);
	}

	@Override
	protected SceneNode getFallbackItem() {
		return null;
	}
}
