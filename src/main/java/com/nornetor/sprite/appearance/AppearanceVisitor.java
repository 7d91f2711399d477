package com.nornetor.sprite.appearance;

import com.nornetor.b.core.Node;
import com.nornetor.gfx.vertex.Skeleton;

/**
 * Utility class for easy applying of a single gradient to multiple appearance nodes .
 */
public class AppearanceVisitor extends Node {
	private Gradient gradient;

	@Override
	public int rank(Object app) {
		// Always returns 0. For a Skeleton, each non-null texture below the child count must be an
		// Appearance and gets this gradient, null included.
		if (app instanceof Skeleton) {
			Skeleton sh = (Skeleton) app;
			for (int n=sh.getChildCount(),i=0;i<n;i++) {
				Appearance ap = (Appearance) sh.getTexture(i);
				if (ap!=null) {
					ap.setGradient(gradient);
				}
			}
			return 0;
		}
		return 0;
	}

	public void setGradient(Gradient g) {
		// Base state is reset before the new gradient is stored.
		super.onReset();
		gradient=g;
	}
}
