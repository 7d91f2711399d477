/*
 * A Bone is one part of a skeleton's mesh: it holds a reference-counted shader and texture and
 * keeps an axis-aligned box, path, that bounds its vertices. Skeleton.applyFilter asks isStale and
 * calls rebuildPath to refresh the box, and Skeleton.renderPass calls intersect for picking. Both
 * paths go through updateCache, which copies the index data from the shader's skeleton array and
 * the vertex data of the mesh's first array. The copies are kept between calls only once intersect
 * has set flag 16.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.CopyUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.RayIntersector;
import com.nornetor.b.r.transform.TransformUniformScale;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.pool.BaseNode;
import com.nornetor.b.refcount.RefUtil;
import com.nornetor.b.refcount.Refcounted;
import com.nornetor.b.support.ArrayTypes;

public class Bone extends BaseNode {
	protected Bone(GeometryFactory factory) {
		// Skeleton.setPartCount creates its parts through the factory with this same type code,
		// 417.
		super(factory, 417);
	}

	/**
	 * Copy constructor
	 */
	public Bone(Bone source) {
		super(source);
		this.path = (AxisBox) CopyUtils.copyOf(source.path);
		this.dirty = source.dirty;
		this.bindShader(source.shader);
		this.bindTexture(source.texture);
		this.shaderVersion = source.shaderVersion;
		this.cachedIndices = (short[]) ArrayUtils.cloneArray(source.cachedIndices);
		this.cachedData = ArrayUtils.cloneArray(source.cachedData);
	}

	protected RenderState2 getRenderState() {
		return ((GeometryFactory) pool).renderer;
	}

	@Override
	public Object copy() {
		return new Bone(this);
	}

	/**
	 * Returns Float.MAX_VALUE when there is no texture or the ray misses the bounding box;
	 * otherwise it returns the distance from the mesh raycast and writes the hit point into dst.
	 */
	public final float intersect(Ray3D ray, VtxBuffer mesh, Vec3 dst) {
		float minDist = Float.MAX_VALUE;
		if (texture != null) {
			minDist = pickDistance(ray);
			if (minDist != Float.MAX_VALUE) {
				VtxArray buffer = mesh.getFirstArray();
				TransformUniformScale auxBuffer = mesh.auxBuffer;
				Ray3D ray2 = ray;
				// An untransformed mesh uses the caller's ray as is; otherwise the static scratch
				// ray is moved into mesh space, so the caller's ray is never changed.
				if (auxBuffer != null && (!auxBuffer.isClean())) {
					ray2 = scratchQuery;
					ray2.set(ray);
					ray2.transformInverse(auxBuffer);
				}
				// Flag 16 tells rebuildPath to keep the cached arrays from now on, so later picks
				// do not rebuild them.
				if (cachedData == null) {
					addFlags(16);
					updateCache(buffer, false);
				}
				minDist = RayIntersector.raycastMesh(cachedIndices,
						shader.skinIndices, cachedData, -1, buffer.type,
						buffer.components, buffer.components, null, ray2, null,
						dst);
			}
		}
		return minDist;
	}

	/*
	 * 
	 * Access
	 * 
	 */

	void bindTexture(ParentNode texture) {
		// Swapping only on a real change avoids a needless release and retain of the same object
		// and a needless flag change.
		if ((texture != this.texture)) {
			this.texture = (ParentNode) RefUtil.swapRefcounted(
					(Refcounted) this.texture, (Refcounted) texture);
			addFlags(2);
		}
	}

	void bindShader(SkinnedNode shader) {
		if (shader != this.shader) {
			this.shader = (SkinnedNode) RefUtil.swapRefcounted(this.shader, shader);
			// Resetting the version to -1 forces updateCache to reread the indices, and setting
			// dirty makes isStale return true.
			this.shaderVersion = -1;
			this.dirty = true;
		}
	}

	/**
	 * Determines whether the this binding point needs to be updated.
	 * 
	 * @return True if {@link #path} should be updated, otherwise false. If this
	 *         method returns true, {@link #rebuildPath(VtxBuffer, boolean)}
	 *         should be called to ensure that the path information is
	 *         up-to-date.
	 */
	boolean isStale() {
		if (dirty) {
			return true;
		}
		if (shader != null) {
			VtxArray skinIndices = shader.skeleton;
			if (skinIndices != null) {
				// For example, a skeleton array at revision 3 against a stored version of 2
				// reports stale until updateCache stores 3.
				return skinIndices.revision != shaderVersion;
			}
		}
		return false;
	}

	final boolean usesResource(Object res) {
		return res == shader || res == texture;
	}

	/*
	 * 
	 * Implementation
	 * 
	 */

	private float pickDistance(Ray3D ray) {
		return this.path == null ? Float.MAX_VALUE : path.rayIntersect(ray,
				null);
	}

	void rebuildPath(VtxBuffer mesh, boolean isDirty) {
		VtxArray srcBuffer = mesh.getFirstArray();
		// An empty vertex array gives no box, and Skeleton.applyFilter then leaves this part out
		// of the union.
		if (srcBuffer.count == 0) {
			path = null;
		} else {
			if (path == null) {
				path = new AxisBox();
			}
			AxisBox dstBox = path;
			updateCache(srcBuffer, isDirty);
			dstBox.initExpandToFit();
			// Without an index array the box is fitted to the first count vertices in order.
			dstBox.extendWithArray(cachedIndices, cachedData, 0,
					cachedIndices != null ? cachedIndices.length : srcBuffer.count,
					srcBuffer.type, srcBuffer.components,
					srcBuffer.components);
			// the cached data is kept only while picking needs it
			if (!hasAnyFlag(16)) {
				// The indices are dropped here, so the version is reset to force updateCache to
				// reload them next time.
				this.shaderVersion = -1;
				cachedData = null;
				cachedIndices = null;
			}
			if (mesh.auxBuffer != null) {
				dstBox.transform(mesh.auxBuffer);
			}
			// When the render state lacks this setting, a type 1 buffer's box is shrunk by a fixed
			// factor on all three axes.
			if (!getRenderState().getBufferStore().getBoolean("supportTextureTransform")) {
				if (srcBuffer.type == 1) {
					dstBox.scale(3.051851e-05F, 3.051851e-05F, 3.051851e-05F);
				}
			}
		}
		this.dirty = false;
	}

	private void updateCache(VtxArray srcBuffer, boolean isDirty) {
		VtxArray indices = this.shader.skeleton;
		if (indices == null) {
			cachedIndices = null;
		} else if (indices.revision != shaderVersion) {
			// Indices are recopied only when the skeleton's revision moved; the existing array is
			// reused when its length still matches.
			shaderVersion = indices.revision;
			if (cachedIndices == null || cachedIndices.length != indices.getTotalCount()) {
				cachedIndices = (short[]) indices.createBuffer();
			} else {
				indices.readData(cachedIndices, 1, 0, indices.count);
			}
		}
		// Vertex data is reread only when the caller reports the mesh changed or no copy exists
		// yet.
		if (isDirty || cachedData == null) {
			if (cachedData == null || ArrayTypes.lengthOf(cachedData) != srcBuffer.getTotalCount()) {
				cachedData = srcBuffer.createBuffer();
			} else {
				srcBuffer.readData(cachedData, srcBuffer.type, 0, srcBuffer.count);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Binding null releases the held shader and texture references.
		if (shader != null) {
			bindShader(null);
		}
		if (texture != null) {
			bindTexture(null);
		}
	}

	private boolean dirty;

	ParentNode texture;
	SkinnedNode shader;
	/**
	 * -1 marks that no index revision has been loaded yet.
	 */
	private short shaderVersion = -1;

	private Object cachedData;
	private short[] cachedIndices;

	AxisBox path;

	/**
	 * Shared by every Bone, so intersect must not run on two threads at once.
	 */
	private static final Ray3D scratchQuery = new Ray3D();
}
