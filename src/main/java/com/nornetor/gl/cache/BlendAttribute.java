/*
 * Holds a texture-environment mode as a GL constant and, only when that constant is GL_BLEND, a
 * float copy of the color. It also writes the target's tag and the mode as a pair of ints, for
 * program lookup.
 */
package com.nornetor.gl.cache;

import com.nornetor.gl.render.GlConstants;
import com.nornetor.array.IntArray;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Appearance;

import javax.microedition.khronos.opengles.GL10;

public class BlendAttribute extends Appearance {
	private int blendMode;
	private float[] blendColor;
	public BlendAttribute(final GeometryFactory factory) {
		super(factory);
	}
	/**
	 * Sizes an int list for writeAttributes, which adds two ints per attribute; 3 attributes give
	 * 6.
	 */
	static int doubleIndex(final int mapCount) {
		return mapCount * 2;
	}
	void writeAttributes(final IntArray names) {
		names.add(target.getTag());
		names.add(mode);
	}
	@Override
	public void setMode(final int mode) {
		super.setMode(mode);
		blendMode = GlConstants.toGlTexEnvMode(mode);
		// Re-applying the current color makes or drops the float copy to match the new mode.
		setColor(getColor());
	}
	@Override
	public void setColor(final int color) {
		super.setColor(color);
		// Only GL_BLEND keeps a float color; any other mode sets it to null.
		if (blendMode == GL10.GL_BLEND) {
			if (blendColor == null)
				blendColor = ColorUtil.newFloatBuffer(2);
			ColorUtil.colorToFloats(color, 2, blendColor, 0);
		} else
			blendColor = null;
	}
}
