/*
 * A shader input at a fixed GL location; ShaderProgram calls prepare on use and calls enable
 * separately.
 */
package com.nornetor.gl.cache;

public abstract class ShaderAttribute {
	public final int location;

	public ShaderAttribute(final int location) {
		this.location = location;
	}

	public void prepare() {
	}

	public abstract void enable();
}
