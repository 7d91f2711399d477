/*
 * Abstract sprite base whose scene constructor also calls setBits(2, 4); copying defers to the
 * parent.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.render.anim.SceneHost;

public abstract class ImageBase extends AbstractSpriteFont {
	public ImageBase(ImageBase src) {
		super(src);
	}

	public ImageBase(SceneHost sh, int traceId) {
		super(sh, 117, 0, traceId);
		setBits(2, 4);
	}
}
