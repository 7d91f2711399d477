/*
 * Copyable effect holding a path, start point, speed, two rectangles and a done flag; its only
 * constructor copies another effect, and copy() calls it.
 */
package com.nornetor.engine.level.sprite;

import com.nornetor.b.core.Copyable;
import com.nornetor.geometry.Rect2;
import com.nornetor.geometry.Shape2D;

public class SpriteEffect implements Copyable {
	private final Shape2D path;
	private final float startX;
	private final float startY;
	private final float speed;
	private final Rect2 from;
	private final Rect2 to;
	private boolean done;

	protected SpriteEffect(SpriteEffect effect) {
		super();
		// The path is duplicated through its own copy() and cast back, so its copy must be a
		// Shape2D.
		this.path = (Shape2D) effect.path.copy();
		this.startX = effect.startX;
		this.startY = effect.startY;
		this.speed = effect.speed;
		this.from = Rect2.copyOf(effect.from);
		this.to = Rect2.copyOf(effect.to);
		this.done = effect.done;
	}

	public final Shape2D getPath() {
		return path;
	}

	@Override
	public Object copy() {
		return new SpriteEffect(this);
	}
}
