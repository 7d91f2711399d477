/*
 * Per-vertex skinning data: a base pose and a current pose transform, plus weight values and bone
 * indices kept as parallel arrays. refresh sorts the weights only when dirty, and the sorter calls
 * onSwap for each exchange, so every bone index moves with its weight.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.CopyUtils;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.b.sort.Sorter;
import com.nornetor.b.sort.SwapListener;

public class SkinWeights implements SwapListener {
	TransformStack basePose;
	TransformStack currentPose;

	private short[] weightValues;
	private int[] boneIndices;
	private boolean dirty;

	public SkinWeights() {
		basePose = new DefaultTarget();
		currentPose = new DefaultTarget();
	}

	public static SkinWeights copyOrNull(SkinWeights base){
		return base == null ? null : new SkinWeights(base);
	}
	
	/**
	 * Poses go through CopyUtils and arrays through ArrayUtils.copyOf. The dirty flag carries
	 * over, so a copy still sorts if its source had not.
	 */
	public SkinWeights(SkinWeights base) {
		basePose = (TransformStack) CopyUtils.copyOf(base.basePose);
		currentPose = (TransformStack) CopyUtils.copyOf(base.currentPose);
		weightValues = ArrayUtils.copyOf(base.weightValues, weightValues);
		boneIndices = ArrayUtils.copyOf(base.boneIndices, boneIndices);
		dirty = base.dirty;
	}

	/**
	 * Combines other into the base pose in place; getBasePose returns that same object, so callers
	 * see the change.
	 */
	public void multiplyBasePose(TransformStack other) {
		basePose.combineWith(other);
	}

	public final short[] getWeights() {
		return weightValues;
	}

	/**
	 * Mirrors one swap from Sorter; boneIndices must be at least as long as weightValues, or the
	 * swap throws.
	 */
	@Override
	public final void onSwap(int index1, int index2) {
		// Swap indices
		int sw = boneIndices[index2];
		boneIndices[index2] = boneIndices[index1];
		boneIndices[index1] = sw;
	}

	public final int[] getBoneIndices() {
		return boneIndices;
	}

	/**
	 * weightValues must be non-null whenever dirty is set. Clearing dirty after the sort makes
	 * repeated calls do nothing.
	 */
	public void refresh() {
		if (dirty) {
			Sorter.sort(weightValues, weightValues.length, this);
			dirty = false;
		}
	}

	public final TransformStack getBasePose() {
		return basePose;
	}

}
