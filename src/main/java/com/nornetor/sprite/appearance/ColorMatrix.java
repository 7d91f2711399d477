/*
 * Glow whose settings live in a 16-float matrix of four 4-float rows, one row per vector code 0 to
 * 3, at offsets 0, 4, 8 and 12. Alpha is stored at index 7, in row 1. setVector for code 1 passes
 * that stored alpha along with the color; other codes pass 1.
 */
package com.nornetor.sprite.appearance;

import com.nornetor.array.ArrayUtils;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.gfx.vertex.GeometryFactory;

public class ColorMatrix extends Glow {
	protected static final int[] rowOffsets;
	static{
		rowOffsets = new int[]{0,4,8,12};
	}

	protected final float[] matrix=new float[16];

	protected ColorMatrix(GeometryFactory genFactory) {
		super(genFactory);
		reset();
	}

	protected ColorMatrix(ColorMatrix etc) {
		super(etc);
		System.arraycopy(etc.matrix,0,matrix,0, matrix.length);
	}

	@Override
	public void setAlpha(float alpha) {
		matrix[3+4]=alpha;
	}

	@Override
	public void setVector(int code,float a, float b, float c) {
		float d = code==1 ? matrix[3+4] : 1;
		ColorUtil.componentsToFloats(d,a,b,c,2,matrix,rowOffsets[code]);
	}

	@Override
	public boolean equalsGlow(Glow in) {
		// Equal only when no matrix entry differs, which mismatchIndex reports as -1.
		return super.equalsGlow(in) && ArrayUtils.mismatchIndex(matrix,((ColorMatrix)in).matrix)==-1;
	}

	@Override
	public Object copy() {
		return new ColorMatrix(this);
	}

}
