package com.nornetor.app.screen;

import com.nornetor.b.core.Copyable2;

/**
 * Copyable rule state holding a count and a level.
 */
public class ScreenState extends Copyable2 {
	private int count;
	private int level;

	/**
	 * A count of -1 with level 0 is the default.
	 */
	public ScreenState() {
		this.count = -1;
		this.level = 0;
	}

	/**
	 * Copies the base state as well as count and level.
	 */
	public ScreenState(ScreenState from) {
		super(from);

		this.count = from.count;
		this.level = from.level;
	}

	public final int getCountValue() {
		return this.count;
	}

	public final int getLevelValue() {
		return this.level;
	}

	@Override
	public Object copy() {
		return new ScreenState(this);
	}
}
