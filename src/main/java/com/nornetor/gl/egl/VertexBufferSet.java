package com.nornetor.gl.egl;

import com.nornetor.array.ArrayUtils;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.Renderer3D;
import com.nornetor.gfx.vertex.VtxArray;
import com.nornetor.gfx.vertex.VtxBuffer;

/**
 * A collection of vertex buffers
 *
 */
public class VertexBufferSet extends VtxBuffer {
	//scratch list used by gather
	private static VertexBuffer[] scratch = new VertexBuffer[5];
	//various-sized permanent allocations, created once and kept forever
	private static VertexBuffer[][] pools = {
		new VertexBuffer[1],new VertexBuffer[2],new VertexBuffer[3],new VertexBuffer[4],new VertexBuffer[5]
	};
	protected VertexBufferSet(VertexBufferSet source) {
		super(source);
	}
	protected VertexBufferSet(GeometryFactory factory, int typeId) {
		super(factory, typeId);
	}
	/**
	 * Collect the non-null arrays in order.
	 * Always returns a reference to a shared pooled array, which must not be modified.
	 */
	protected static VertexBuffer[] gather(VtxArray v0, VtxArray v1, VtxArray v2, VtxArray[] rest) {
		// Needs 1 to 5 non-null arrays in all. None makes the pool index -1, and more than 5
		// overrun the scratch list.
		int count = 0;
		if(v0 != null) {
			scratch[count++] = (VertexBuffer)v0;
		}
		if(v1 != null) {
			scratch[count++] = (VertexBuffer)v1;
		}
		if(v2 != null) {
			scratch[count++] = (VertexBuffer)v2;
		}
		if(rest != null) {
			count += ArrayUtils.copyNonNull(scratch, count, rest, 0, rest.length);
		}
		// The same pooled array is returned for every call with this count, so the next such call
		// overwrites it.
		VertexBuffer[] gather = pools[count - 1];
		System.arraycopy(scratch, 0, gather, 0, count);
		return gather;
	}
	protected void apply(Renderer3D user) {
		((RenderNode)user).uploadBlocks((VertexBuffer[])arrays, auxBuffer, (bufferCount == 0) ? null : buffers);
	}
	@Override
	protected VtxArray[] allocArrays(int count) {
		return new VertexBuffer[count];
	}
	@Override
	public Object copy() {
		return new VertexBufferSet(this);
	}
}
