/*
 * A skeleton renders one mesh split into parts, each a Bone bound to its own shader and texture,
 * with an optional morph controller that swaps in a morphed copy of the mesh. activeMesh chooses
 * between the two meshes, and render, renderPass and applyFilter all work on that choice.
 * applyFilter compares the mesh's dirtyCount and first array's revision with stored versions to
 * decide which bone boxes to rebuild. It merges the boxes into the node's bounds, and renderPass
 * picks the bone whose mesh is nearest along a ray.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.b.core.CopyUtils;
import com.nornetor.b.core.Holder;
import com.nornetor.b.core.ObjectFactory;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Ray3D;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.b.refcount.RefUtil;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Renderable;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.NodeUtils;

public class Skeleton extends AnimatedNode implements Renderable {
	public Skeleton(GeometryFactory factory, int bindingCount) {
		this(factory, 400, bindingCount, 0);
	}

	protected Skeleton(GeometryFactory factory, int type, int bindingCount,
			int morphCount) {
		super(factory, type);
		setBits(2, 132);
		setPartCount(bindingCount);
		if (morphCount > 0) {
			initMorph(morphCount);
		}
	}

	/**
	 * Copy constructor
	 */
	public Skeleton(Skeleton src) {
		super(src);
		// Parts are copied through CopyUtils, so the copy has its own Bone objects and bounding
		// boxes.
		this.parts = (Bone[]) CopyUtils.copyArray(src.parts,
				new Bone[src.parts.length]);
		this.mesh = src.mesh;
		// The mesh is shared, so the copy takes its own reference.
		if (mesh != null) {
			mesh.retain();
		}
		this.meshVersion = src.meshVersion;
		this.bufferVersion = src.bufferVersion;
		this.morph = (MorphController) CopyUtils.copyOf(src.morph);
	}

	@Override
	public Object copy() {
		return new Skeleton(this);
	}

	public final int getPartCount() {
		return parts.length;
	}

	public final VtxBuffer getBaseMesh() {
		return mesh;
	}

	/**
	 * Sets the number of bindings for this skeleton. If the new number is
	 * different from the existing one, the bindings array will be recreated and
	 * any existing mappings to materials and shaders will be lost.
	 * 
	 * @param bindingCount
	 *            The number of bindings.
	 */
	public void setPartCount(int bindingCount) {
		// Parts are recreated only when the count changes, so earlier shader and texture bindings
		// survive a call with the same count.
		if (parts == null || bindingCount != parts.length) {
			ObjectFactory factory = (GameWorld) this.pool;
			parts = new Bone[bindingCount];
			for (int i = 0; i < bindingCount; i++) {
				parts[i] = (Bone) factory.newObjectOfTypeOnly(417);
			}
		}
	}

	/**
	 * Attaches a texture to one of the polygon mesh bindings.
	 * 
	 * @param index
	 *            The index of the binding to apply the texture to.
	 * @param texture
	 *            The node with the texture.
	 */
	public void setTexture(int index, ParentNode texture) {
		parts[index].bindTexture(texture);
		// Marks the node's cached state for recomputation, and the upward flag tells the ancestors
		// that this subtree changed.
		invalidate();
		NodeUtils.setFlagsUpward(this, 0, 256);
	}

	/**
	 * Attaches a shader to one of the polygon mesh bindings.
	 * 
	 * @param index
	 *            The index of the binding to apply the shader to.
	 * @param shader
	 *            The node with the shader.
	 */
	public void setShader(int index, SkinnedNode shader) {
		parts[index].bindShader(shader);
		invalidate();
	}

	public void initMorph(int targetCount) {
		// The controller is created with 4 channels and starts from the current mesh, which may be
		// null until setMesh runs.
		morph = new MorphController(targetCount, 4);
		morph.setSource(mesh);
		NodeUtils.setFlagsUpward(this, 0, 256);
	}

	/**
	 * @return The texture or <code>null</code> if none exists.
	 */
	public final ParentNode getTexture(int bindingIndex) {
		return parts[bindingIndex].texture;
	}

	public void setMesh(VtxBuffer polyMesh) {
		// Swaps the listened reference from the old mesh to the new one, and the morph controller
		// is pointed at the new mesh.
		mesh = (VtxBuffer) RefUtil.swapListened(this, polyMesh, mesh);
		if (morph != null) {
			morph.setSource(mesh);
		}
		NodeUtils.setFlagsUpward(this, 0, 256);
		invalidate();
	}

	/**
	 * Sets the mesh together with one shader and one texture per binding.
	 * 
	 * @param mesh
	 *            The mesh to use for this skeleton.
	 */
	protected void setParts(VtxBuffer mesh, SkinnedNode[] shaders,
			ParentNode[] textures) {
		// The number of parts comes from the shader array, so textures must have at least as many
		// entries.
		int bindingCount = shaders.length;
		setPartCount(bindingCount);
		setMesh(mesh);
		for (int i = 0; i < bindingCount; i++) {
			setShader(i, shaders[i]);
			setTexture(i, textures[i]);
		}
	}

	/**
	 * Creates a mesh from the arrays of <code>binding</code> and applies its
	 * shaders and textures.
	 */
	protected void addPart(Binding binding) {
		// The factory builds one mesh from all the arrays in the binding, and setParts then binds
		// the shaders and textures.
		VtxBuffer mesh = ((GeometryFactory) pool).createVertexSet(
				binding.positions, binding.normals, binding.tangents,
				binding.extraBuffers, 0);
		setParts(mesh, binding.shaders, binding.textures);
	}

	@Override
	public void render(Graphics g, Transform matrix, int alpha) {
		Renderer3D r = (Renderer3D) g;
		// The flag value stored at index 4 becomes the renderer state before the mesh is drawn.
		int propertiesFlags = getFlagAt(4);
		r.setState(propertiesFlags);
		VtxBuffer mesh = activeMesh();
		r.setColorAlpha(mesh.color, alpha);
		r.setRenderState(matrix);
		r.drawPrimitive(mesh);
		int bindingCount = parts.length;
		for (int i = 0; i < bindingCount; i++) {
			Bone binding = parts[i];
			// Only parts with a texture render their texture and shader.
			if (binding.texture != null) {
				binding.texture.render(r, alpha);
				binding.shader.render(r);
			}
		}
	}

	protected VtxBuffer activeMesh() {
		// When a morph controller exists, its output mesh is used in place of the base mesh
		// everywhere.
		return morph == null ? mesh : morph.getMesh();
	}

	@Override
	public boolean fillValues(int property, float[] value) {
		boolean rv = super.fillValues(property, value);
		// Morph weights are tried only when the parent class did not handle the property.
		if (rv == false && morph != null) {
			rv = morph.applyProperty(property, value);
		}
		return rv;
	}

	@Override
	public final void onRelease(Object origin) {
		int count = parts.length;
		for (int i = 0; i < count; i++) {
			// A release coming from any part's shader or texture is ignored here.
			if (parts[i].usesResource(origin)) {
				return;
			}
		}
		if (morph != null && morph.usesTarget(origin)) {
			morph.onRelease(origin);
		} else {
			super.onRelease(origin);
		}
	}

	@Override
	protected int computeLimit(int propertyName) {
		// The result is the smallest limit reported by the parent class, the mesh, the morph
		// controller and each texture.
		int limit = super.computeLimit(propertyName);

		if (mesh != null) {
			int rv = mesh.computeMax(propertyName);
			if (rv < limit) {
				limit = rv;
			}
		}
		if (morph != null) {
			// MorphController.update rebuilds any pending morph output and returns 0, so a
			// skeleton with a morph controller always ends with a limit of at most 0.
			int rv = morph.update(propertyName);
			if (rv < limit) {
				limit = rv;
			}
		}
		for (int i = 0; i < parts.length; i++) {
			ParentNode texture = parts[i].texture;
			if (texture != null) {
				int rv = texture.computeMax(propertyName);
				if (rv < limit) {
					limit = rv;
				}
			}
		}
		return limit;
	}

	@Override
	public void renderPass(Ray3D ray, float pickDistance, Holder object) {
		// With this bit set the node is reported without testing its parts: it uses the unit Z
		// vector as the point and passes index 0.
		if (hasAnyBits(2, 256)) {
			RenderUtils.renderWithAlpha(this, Vec3.unitZ, pickDistance, object,
					0);
			return;
		}

		VtxBuffer mesh = activeMesh();
		int count = parts.length;
		int k = -1;
		float minDist = Float.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			float dist = this.parts[i].intersect(ray, mesh, tmpMatrix);
			// Misses return Float.MAX_VALUE and never pass the check, so k stays -1 when no part
			// is hit.
			if (dist >= 0 && dist < minDist) {
				minDist = dist;
				closestPoint.set(tmpMatrix);
				k = i;
			}
		}
		if (k != -1) {
			RenderUtils.renderWithAlpha(this, closestPoint, minDist, object, k);
		}
	}

	@Override
	protected AxisBox applyFilter(AxisBox srcBox, AxisBox dst) {
		AxisBox dstBox = null;
		int version = 0;
		VtxBuffer mesh = activeMesh();
		VtxArray buffer = mesh.getFirstArray();
		int count = this.parts.length;
		boolean isDirty = false;
		// The stored versions start at -1, so the first call with dirtyCount 0 and revision 0
		// marks every part for rebuilding.
		if (mesh.dirtyCount != meshVersion) {
			meshVersion = mesh.dirtyCount;
			isDirty = true;
		}
		if (buffer.revision != bufferVersion) {
			bufferVersion = buffer.revision;
			isDirty = true;
		}
		dst.initExpandToFit();
		for (int i = 0; i < count; i++) {
			Bone part = this.parts[i];
			// An unchanged mesh still rebuilds a part whose own shader or skeleton revision
			// changed.
			if (isDirty || part.isStale()) {
				part.rebuildPath(mesh, isDirty);
			}
			if (part.path != null) {
				dst.includeBox(part.path);
				version = 1;
			}
		}
		// Returns null when no part has a box, for example when the mesh has no vertices.
		dstBox = version == 0 ? null : dst;
		return dstBox;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the listened mesh reference before disposing each part.
		mesh = (VtxBuffer) RefUtil.swapListened(this, null, mesh);
		for (int i = 0; i < this.parts.length; i++) {
			this.parts[i].dispose();
		}
	}

	@Override
	protected boolean hasController() {
		if (super.hasController()) {
			return true;
		}
		if (mesh != null && mesh.hasEffect()) {
			return true;
		}
		if (morph != null) {
			// A morph controller counts as a controller even when all its weights are zero.
			return true;
		}
		for (int i = 0; i < parts.length; i++) {
			ParentNode texture = parts[i].texture;
			if (texture != null && texture.hasEffect())
				return true;
		}
		return false;
	}

	protected Bone[] parts;

	private VtxBuffer mesh;
	private short meshVersion = -1;
	private short bufferVersion = -1;
	private MorphController morph;

	private static final Vec3 tmpMatrix = new Vec3();
	private static final Vec3 closestPoint = new Vec3();
}
