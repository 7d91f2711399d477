/*
 * Static constants shared by the vertex code: three number converters built with 65536, the matrix
 * strategy from MathUtils with its size, a packed format value, and two fixed index tables.
 * computeIndexCount is the only method and works on any index array.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.math.MathUtils;
import com.nornetor.math.matrix.AbstractMatrix4;
import com.nornetor.b.support.BitMath;
import com.nornetor.b.support.FixedSampleConverter;
import com.nornetor.b.support.FixedPointConverter;
import com.nornetor.b.support.NumberConverter;
import com.nornetor.b.support.ScaledSampleConverter;

public abstract class RenderDefaults {
	public static final NumberConverter vertexBufferBase = new FixedPointConverter(65536);
	
	public static final NumberConverter vertexBufferDynamic = new FixedSampleConverter(65536);
	
	public static final NumberConverter vertexBufferStream = new ScaledSampleConverter(65536);
			
	
	protected static final AbstractMatrix4 defaultFormat = MathUtils.getStrategy();
	public static final int defaultFormatSize = defaultFormat.getSize();
	public static final int packedFormat = BitMath.repeatBits(64, 2);
	
	/**
	 * Filled below as {0,1,2,2,1,3}, two triangles over four vertices that share the edge 1–2.
	 * lineIndices becomes {0,1,3,2,0}, which closes its loop back at vertex 0.
	 */
	private static final short[] triangleIndices = new short[6];
	private static final short[] lineIndices = new short[5];

	static {
		triangleIndices[1] = 1;
		triangleIndices[2] = 2;
		triangleIndices[3] = 2;
		triangleIndices[4] = 1;
		triangleIndices[5] = 3;

		lineIndices[1] = 1;
		lineIndices[2] = 3;
		lineIndices[3] = 2;


	}

	/**
	 * Returns the length plus the sum of (index − value) over all entries. For {0,1,2,2,1,3} and
	 * value 1 that is 6 + (9 − 6) = 9. An empty array gives 0, and large entries can overflow int.
	 */
	public static int computeIndexCount(short[] indices, int value) {
		final int elements = indices.length;
		int result = elements;

		for (int i = 0; i < elements; i++)
			result += (indices[i]) - value;


		return result;
	}
}
