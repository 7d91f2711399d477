/*
 * Mutable rectangle of four public float edges, which the constructor and setBounds always set
 * together.
 */
package com.nornetor.b.o.text;

public class Bounds {
	public float left, top, right, bottom;

	public Bounds(final float left, final float top, final float right, final float bottom) {
		setBounds(left, top, right, bottom);
	}

	public void setBounds(final float left, final float top, final float right, final float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
