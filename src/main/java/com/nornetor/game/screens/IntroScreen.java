/*
 * Screen 2000 draws nothing and has no fallback item. Its only job is to queue screen 2035, which
 * starts the splash sequence.
 */
package com.nornetor.game.screens;

import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.anim.Graphics;
import com.nornetor.app.screen.AppScreen;
import com.nornetor.app.screen.ScreenHost;

// 2000
public class IntroScreen extends AppScreen {

	public IntroScreen(final ScreenHost parent, final int code, final int key) {
		super(parent, code, key);
	}

	@Override
	protected void advanceDepth(final int depth) {
		super.advanceDepth(depth);
		// The queue call comes after the base depth step, so the base screen finishes its own
		// handling first.
		getHost().queueFlag(2035);
	}

	@Override
	public void render(final Graphics context, final Transform world, final int dt) {
	}

	@Override
	protected SceneNode getFallbackItem() {
		return null;
	}
}
