/*
 * Pooled node that draws an indexed geometry layer. setSkeleton has the owning GeometryFactory
 * build a buffer from indices, and the node owns that buffer. render passes the layer, the buffer
 * and the skin indices to Renderer3D.applyGeometry. The buffer is disposed when it is replaced,
 * cleared or the node is destroyed.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.CopyUtils;
import com.nornetor.pool.PoolItemCounted;

public class SkinnedNode extends PoolItemCounted {
	private static final int[] primaryBoneSlots = {-1, -3};
	private static final int[] secondaryBoneSlots = {-3, -2};
	
	protected int layer;
	protected IndexedArray skeleton;
	protected short weightCount;
	protected short[] skinIndices;

	protected SkinnedNode(SkinnedNode base) {
		super(base);
		layer = base.layer;
		skeleton = (IndexedArray) CopyUtils.copyOf(base.skeleton);
		weightCount = base.weightCount;
		skinIndices = (short[])ArrayUtils.cloneArray(base.skinIndices);
	}

	protected SkinnedNode(GeometryFactory factory) {
		super(factory, 407);
		// Stays -1 until setLayer is called; render passes it unchanged as the slot argument of
		// applyGeometry.
		layer = -1;
	}



	/**
	 * numWeights is truncated to short, so values above 32767 wrap.
	 */
	public void setSkinWeights(int numWeights, short[] skinIndices) {
		weightCount = (short) numWeights;
		this.skinIndices = (short[])ArrayUtils.cloneArray(skinIndices);
	}

	/**
	 * skeleton and skinIndices are still null here if they were never set.
	 */
	public void render(Renderer3D renderer) {
		renderer.applyGeometry(layer, skeleton, skinIndices);
	}

	/**
	 * Disposes any previous buffer first, so each node holds at most one; null leaves the node
	 * with no skeleton.
	 */
	public void setSkeleton(short[] skeletonIndices) {
		
		if (this.skeleton != null)
			skeleton.dispose();
		
		if (skeletonIndices == null)
			skeleton = null;
		else
			this.skeleton = ((GeometryFactory)pool).createColorBuffer(skeletonIndices);
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	@Override
	public Object copy() {
		return new SkinnedNode(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (skeleton != null)
			skeleton.dispose();
	}



}
