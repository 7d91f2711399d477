package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.CopyUtils;
import com.nornetor.pool.BaseNode;
import com.nornetor.b.refcount.RefListener;
import com.nornetor.b.support.ArrayTypes;

/**
 * Updates the vertex data of a mesh based on weighted morph targets.
 */
public class MorphController extends BaseNode implements RefListener {

	/**
	 * Create a new MorphController.
	 * 
	 * @param morphTargets
	 *            The number of morph targets to use.
	 */
	public MorphController(int morphTargets, int channels) {
		// 496 covers flags 16, 32 and 128, so the first update always rebuilds.
		super(null, 419);
		this.targets = new MorphTarget[morphTargets];
		this.channels = (byte) channels;
		this.baseTarget = new MorphTarget(this.channels, true);
		for (int i = 0; i < morphTargets; i++) {
			this.targets[i] = new MorphTarget(this.channels, false);
		}
		addFlags(496);
	}

	/**
	 * Copy constructor.
	 */
	public MorphController(MorphController src) {
		super(src);
		this.channels = src.channels;
		this.source = src.source;
		this.indices = (short[]) ArrayUtils.cloneArray(src.indices);
		this.baseTarget = (MorphTarget) CopyUtils.copyOf(src.baseTarget);
		this.targets = (MorphTarget[]) ArrayUtils.convertTo(src.targets,
				new MorphTarget[src.targets.length]);
		int count = getTargetCount();
		for (int i = 0; i < count; i++) {
			this.targets[i] = (MorphTarget) CopyUtils.copyOf(src.targets[i]);
		}
		this.cachedMesh = VtxBuffer.copyOrNull(src.cachedMesh, true);
		this.refCount = src.refCount;
	}

	@Override
	public Object copy() {
		return new MorphController(this);
	}

	/**
	 * Rebuilds the cached output and the array of morph effect targets based on
	 * the current mesh.
	 */
	private void rebuild() {
		VtxBuffer dstMesh = getMesh();
		VtxArray dstData = dstMesh.getFirstArray();
		int count = getTargetCount();
		Object baseData;
		// Flag 16 means a new source. The base data is extracted again, the result buffer is
		// reallocated, and every target reads the base output.
		if (hasAnyFlag(16)) {
			VtxBuffer src = source;
			VtxArray srcData = src.getFirstArray();
			baseTarget.setSource(src);
			baseTarget.setWeight(1);
			Object data = MorphTarget.allocateBuffer(srcData, channels, indices);
			MorphTarget.copyVertexData(data, srcData, channels, indices, false);
			baseTarget.setCustomData(data);
			resultData = ArrayTypes.newArray(channels, ArrayTypes.lengthOf(data));
			Object targetData = baseTarget.getOutput();
			for (int i = 0; i < count; i++) {
				MorphTarget target = targets[i];
				target.setCustomData(targetData);
			}
			baseData = data;
		} else {
			baseData = baseTarget.getCustomData();
		}
		// The result is the base data plus the output of each target with nonzero weight. Type 66
		// is added as int and any other type as float.
		ArrayUtils.convertTo(baseData, resultData);
		removeFlags(496);
		int length = ArrayTypes.lengthOf(resultData);
		short srcType = dstData.type;
		for (int i = 0; i < count; i++) {
			MorphTarget target = targets[i];
			if (target.getWeight() == 0) {
				continue;
			}
			Object tmp = target.getOutput();
			if (indices == null) {
				if (srcType == 66) {
					ArrayUtils.addInPlace((int[]) resultData, (int[]) tmp, 0,
							length);
				} else {
					ArrayUtils.addInPlace((float[]) resultData,
							(float[]) tmp, 0, length);
				}
			}
		}
		// When every weight is 0, the output array receives the base data.
		dstData.setData(resultData, channels, 0, dstData.count);
	}

	/**
	 * @return The number of morph targets that this object holds.
	 */
	public final int getTargetCount() {
		return targets.length;
	}

	/**
	 * @return The output mesh, created from the source mesh when it is first
	 *         requested.
	 */
	public final VtxBuffer getMesh() {
		// The output mesh is copied from the source in the channel format on first request, and
		// flag 32 is set.
		if (cachedMesh == null) {
			cachedMesh = VtxBuffer.copyWithFormat(source, channels);
			addFlags(32);
		}
		return cachedMesh;
	}

	/**
	 * Applies the morph target weights given in <code>data</code>.
	 */
	public boolean applyProperty(int propertyName, float[] data) {
		boolean rv = false;
		switch (propertyName) {
		case 107:
			int count = getTargetCount();
			int length = data.length;
			// Extra weights beyond the target count are ignored.
			if (count <= length) {
				setWeights(data);
			} else {
				// copies the given weights into a shared buffer of full length
				if (sharedValues == null || sharedValues.length < count) {
					sharedValues = new float[count];
				}
				System.arraycopy(data, 0, sharedValues, 0, length);
				ArrayUtils.fill(sharedValues, 0.0F, length, count - length);
				setWeights(sharedValues);
			}
			rv = true;
			break;
		}
		return rv;
	}

	@Override
	public final void onRelease(Object source) {
		// refCount is a byte and counts retains minus releases.
		refCount--;
	}

	@Override
	public final void onRetain(Object source) {
		refCount++;
	}

	final boolean usesTarget(Object object) {
		return (targets != null && ArrayUtils.indexOf(targets, object) != -1);
	}

	/**
	 * @param weights
	 *            One weight for each morph target.
	 */
	public void setWeights(float[] weights) {
		// weights needs at least one entry per target. Flag 128 makes the next update rebuild.
		int count = getTargetCount();
		for (int i = 0; i < count; i++) {
			targets[i].setWeight(weights[i]);
		}
		addFlags(128);
	}

	/**
	 * @param mesh
	 *            The mesh we should modify at runtime.
	 */
	public void setSource(VtxBuffer mesh) {
		this.source = mesh;
		// Drops the cached output and sets flag 16, so the next rebuild extracts the base data
		// again.
		this.cachedMesh = null;
		addFlags(16);
	}

	/**
	 * Checks whether the output of this morph controller needs to be
	 * recalculated. If it does, the internal state is recalculated prior to
	 * returning from this method.
	 * 
	 * @return Always 0.
	 */
	public int update(int propertyName) {
		if (hasAnyFlag(496)) {
			rebuild();
		}
		return 0;
	}

	private static float[] sharedValues;

	private VtxBuffer source;

	private MorphTarget baseTarget;
	private MorphTarget[] targets;

	private VtxBuffer cachedMesh;
	private Object resultData;

	private short[] indices;
	private byte channels;

	private byte refCount;
}
