/*
 * Projection camera node. Its setters store view size, clip distances and offsets, then call
 * invalidate(7), which marks the projection, view and clip-plane caches stale in bit group 5 and
 * raises node flag 2. findLayer rebuilds the projection by projectionMode only while bit 1 is set.
 * refreshChildren combines and negates the view matrix on top of that projection while bit 2 is
 * set, and getClipPlanes refills the frustum while bit 4 is set, so readers must go through these
 * getters rather than the fields. drawBounds and transformVertex use the cached matrices to turn a
 * screen point into a ray and to project a point with its bounding circle. The static scratch
 * arrays are shared by every instance, so each call overwrites the data of the call before it.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Frustum;
import com.nornetor.geometry.PlaneF;
import com.nornetor.geometry.Ray3D;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.TransformMatrix;
import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.render.vecmath.Vec4Math;

public class PerspectiveCamera extends AnimatedNode {
	private final static TransformStack scratchMatrix = new DefaultTarget();
	private static final float[] cornerLow = Vec4Math.create();
	private static final float[] cornerHigh = Vec4Math.create();
	/**
	 * Room for five homogeneous points: the projected centre and, when bounds are requested, four
	 * points offset by the radius.
	 */
	private static final float[] clipScratch = new float[5 * 4];

	/**
	 * setFromPixels stores a vertical angle in radians in viewWidth and the width/height ratio in
	 * viewHeight; fovScale is always derived from the pair through scaleFov.
	 */
	protected float fovScale, viewWidth, viewHeight, nearPlane, farPlane;
	private float offsetX, offsetY;

	private DefaultTarget projectionMatrix, viewMatrix;
	private Frustum clipPlanes;
	/**
	 * 0 leaves the projection matrix untouched, 1 is orthographic, 2 perspective and 3 an offset
	 * frustum; see findLayer.
	 */
	protected int projectionMode = 0;

	/**
	 * Copies every scalar attribute and both matrices, but not the clip-plane frustum, so a copy
	 * has none until setClipPlanesEnabled(true).
	 */
	public PerspectiveCamera(PerspectiveCamera base) {
		super(base);
		projectionMatrix = new DefaultTarget();
		viewMatrix = new DefaultTarget();

		// Attributes
		projectionMode = base.projectionMode;
		offsetX = base.offsetX;
		offsetY = base.offsetY;
		fovScale = base.fovScale;
		viewWidth = base.viewWidth;
		viewHeight = base.viewHeight;
		nearPlane = base.nearPlane;
		farPlane = base.farPlane;

		projectionMatrix.combineWith((Transform) base.projectionMatrix);
		viewMatrix.combineWith((Transform) base.viewMatrix);
	}

	protected PerspectiveCamera(GeometryFactory factory) {
		this(factory, 0);
	}

	protected PerspectiveCamera(GeometryFactory factory, int stateFlags) {
		super(factory, 402, stateFlags);

		projectionMatrix = new DefaultTarget();
		viewMatrix = new DefaultTarget();
		setBits(2, 4);
		// Creates the frustum and marks it to be filled on the first getClipPlanes call.
		setClipPlanesEnabled(true);
	}

	/**
	 * Applies the ratio to the tangent of the half angle. For example, angle π/2 and ratio 2 give
	 * 2·atan(2·tan(π/4)) = 2·atan(2) ≈ 2.214.
	 */
	public static float scaleFov(float angle, float ratio) {
		return 2.0f * (float) MathUtils.atan(ratio * Math.tan(0.5f * angle));
	}

	/**
	 * Rebuilds this node's own transform from scratch: first the rotation below, then width/2,
	 * height/2 and -offset2 added through addComponents on group 1.
	 */
	private void applyViewOffset(float width, float height, float offset2) {
		Transform target = prepareTransform();

		target.reset();
		// Rotate by PI around the X axis
		target.setComponents(1, 3.1415927f, 1, 0, 0);

		target.addComponents(1, width / 2, height / 2,
				-offset2);

	}

	/**
	 * Reverses scaleFov for the same ratio. Angle π/2 and ratio 2 give 2·atan(0.5) ≈ 0.927, and
	 * scaleFov(0.927, 2) returns π/2 again.
	 */
	public static float inverseFov(float angle, float ratio) {
		return 2.0f * (float) MathUtils.atan(Math.tan(0.5f * angle) / ratio);
	}

	/**
	 * Keeps fovScale in step with the size, with the height argument acting as the ratio; callers
	 * still have to invalidate the caches themselves.
	 */
	private void setViewSize(float width, float height) {
		viewWidth = width;
		viewHeight = height;
		fovScale = scaleFov(width, height);
	}

	public final float getViewWidth() {
		return viewWidth;
	}

	/**
	 * After invalidate(7), findLayer, refreshChildren and getClipPlanes each recompute on their
	 * next call.
	 */
	public void setPerspective(float width, float height, float near, float far) {
		this.setViewSize(width, height);
		nearPlane = near;
		farPlane = far;
		projectionMode = 2;
		invalidate(7);
	}

	/**
	 * Only findLayer's setFrustumWithOffset call reads the two offsets stored in mode 3.
	 */
	public void setFrustumWithOffset(float width,
			float height, float near, float far, float offx, float offy) {
		this.setViewSize(width, height);
		nearPlane = near;
		farPlane = far;
		offsetX = offx;
		offsetY = offy;
		projectionMode = 3;
		invalidate(7);
	}



	public void drawBounds(float u, float v, Transform localTransform, Ray3D result) {
		// Two homogeneous points share the same screen position at depths -1 and 1; once
		// unprojected, they become the ray's start and end.
		cornerLow[0] = GeometryUtils.mapToSigned(u);
		cornerLow[1] = GeometryUtils.mapFromSigned(v);
		cornerLow[2] = -1.0f;
		cornerLow[3] = 1.0f;

		cornerHigh[0] = GeometryUtils.mapToSigned(u);
		cornerHigh[1] = GeometryUtils.mapFromSigned(v);
		cornerHigh[2] = 1;
		cornerHigh[3] = 1.0f;

		TransformMatrix cameraTransform = findLayer();

		// A zero near plane gives factor 0, which skips the adjustment and avoids dividing by
		// zero. When far/near exceeds 100000 (near 0.01 with far 5000 gives 500000), the far
		// point's depth is shifted by component 11 of the projection.
		float factor = (nearPlane == 0.0f) ? 0.0f : (farPlane / nearPlane);

		if (factor > 100000.0f)
			cornerHigh[2] += cameraTransform.getComponent2(11);


		// refreshChildren reads findLayer first, so the ray reflects any pending projection
		// change.
		Transform viewTransform = this.refreshChildren();

		viewTransform.transformFloats(cornerLow, 0, 1, 4);
		viewTransform.transformFloats(cornerHigh, 0, 1, 4);


		// Divide by W
		Vec4Math.homogenize(cornerLow);
		Vec4Math.homogenize(cornerHigh);

		// The origin is the near point and the direction is the unnormalized difference to the far
		// point, so a parameter of 1 reaches the far point.
		result.set(cornerLow[0], cornerLow[1], cornerLow[2],
				cornerHigh[0] - cornerLow[0], cornerHigh[1] - cornerLow[1],
				cornerHigh[2] - cornerLow[2]);

		if ((localTransform != null) && (!localTransform.isClean()))
			result.transform(localTransform);
		
	}

	/**
	 * Derives the vertical angle from a focal length in pixels. Height 480 with focalLength 240
	 * gives 2·atan2(240, 240) = π/2, and width 640 gives a ratio of 640/480 ≈ 1.333. The integer
	 * division height / 2 drops half a pixel for odd heights.
	 */
	public void setFromPixels(int width, int height,
			float focalLength, float nearPlane, float farPlane) {
		this.setViewSize((float) MathUtils.atan2(focalLength, height / 2) * 2.0f,
				width / (float) height);

		this.nearPlane = nearPlane;
		this.farPlane = farPlane;
		projectionMode = 2;

		applyViewOffset(width, height, focalLength);
		this.invalidate(7);
	}

	// Fills the six clip planes of the view frustum
	public void setController(Frustum planes) {
		final PlaneF[] planeList = planes.planes;

		// The side planes pass through the origin, with normals built from the projection's X
		// scale. Scale 1 gives norm √2 and dirX = dirZ ≈ 0.707, placing the planes at 45° to the
		// view axis.
		float scale = this.getProjectionScaleX();

		float scale2 = scale * scale;
		float norm = (float) Math.sqrt(scale2 + 1.0f);
		float inverseNorm = 1.0f / norm;

		float dirX = scale * inverseNorm;
		float dirZ = inverseNorm;

		// Near and far planes
		planeList[0].set(0, 0, -1, -nearPlane);
		planeList[1].set(0, 0, 1, farPlane);
		// Left and right planes
		planeList[2].set(dirX, 0, -dirZ, 0);
		planeList[3].set(-dirX, 0, -dirZ, 0);

		// The top and bottom normals use 1/viewHeight where the sides use 1. With a ratio of 1.333
		// from setFromPixels, that term is 0.75.
		float scale2P = 1 / viewHeight;

		norm = (float) Math.sqrt(scale2 + scale2P * scale2P);

		dirX = scale / norm;
		dirZ = -scale2P / norm;

		// Top and bottom planes
		planeList[4].set(0, dirX, dirZ, 0);
		planeList[5].set(0, -dirX, dirZ, 0);
	}

	public void setRenderFlag(boolean render) {
		this.updateBits(5, 16, render);
	}

	/**
	 * Replaces the first three floats of vertices in place with projected, W-divided coordinates.
	 * The transform taken by obtain(1) is filled from the root transform, negated before use and
	 * handed back with release(1).
	 */
	public void transformVertex(float[] vertices, float radius, AxisBox boundsResult) {
		Transform inverseTransform = this.getTransform();

		// Set inverse
		Transform localTransform = inverseTransform.obtain(1);
		this.applyRootTransform(localTransform);

		localTransform.negate();
		localTransform.transformBatch(vertices, 0, 1, 1, 3);

		inverseTransform.release(1);

		// Only the centre is projected unless bounds are requested.
		System.arraycopy(vertices, 0, clipScratch, 0, 3);
		clipScratch[3] = 1.0f;

		int numVertices = 1;


		Transform projection = findLayer();
		if (boundsResult != null) {
			// The offsets are built from the camera-space centre already written back into
			// vertices, so the four extra points lie ±radius along camera X and Y.
			Vec4Math.setAt(clipScratch, vertices[0] + radius, vertices[1], vertices[2], 1.0f, 4);
			Vec4Math.setAt(clipScratch, vertices[0] - radius, vertices[1], vertices[2], 1.0f, 4 * 2);
			Vec4Math.setAt(clipScratch, vertices[0], vertices[1] + radius, vertices[2], 1.0f, 4 * 3);
			Vec4Math.setAt(clipScratch, vertices[0], vertices[1] - radius, vertices[2], 1.0f, 4 * 4);

			numVertices = 5;
		}

		projection.transformFloats(clipScratch, 0, numVertices, 4);

		Vec4Math.homogenizeRange(clipScratch, 0, numVertices);

		// Only x, y and z are returned to the caller.
		System.arraycopy(clipScratch, 0, vertices, 0, 3);

		if (boundsResult != null) {

			// The box is reset, then grown to cover all five projected points at a stride of 4
			// floats.
			boundsResult.initExpandToFit();
			boundsResult.expandToFitVertices(null,clipScratch, 0,
					numVertices,4 ,4);
		}
	}


	@Override
	public boolean fillValues(int type, float[] dst) {
		// Parent types get the first chance. Only unhandled types reach the switch, and unknown
		// types leave supported false.
		boolean supported = super.fillValues(type, dst);

		if (!supported) {
			supported = true;

			switch (type) {
				// Field of view given in degrees
				case 105 :
					// Converts degrees to radians, so 90 becomes about 1.571. viewHeight is kept,
					// so fovScale is recomputed with the current ratio.
					setViewSize(dst[0] * 0.017453292f, viewHeight);
					this.invalidate(7);
					addFlags(2);
					break;
				case 104 :
					farPlane = dst[0];
					this.invalidate(7);
					addFlags(2);
					break;
				case 108 :
					nearPlane = dst[0];
					this.invalidate(7);
					addFlags(2);
					break;
				default :
					supported = false;
					break;

			}

		}

		return supported;
	}

	public void setClipPlanesEnabled(boolean clip) {
		if (!clip) {
			clipPlanes = null;
		}
		else {
			// An existing frustum is reused, and bit 4 forces a refill either way.
			if (clipPlanes == null)
				clipPlanes = new Frustum();

			setBits(5, 4);
		}
	}

	/**
	 * The projection is rebuilt only while bit 1 of group 5 is set. Mode 0 matches no case and
	 * leaves the matrix as it was, yet the bit is still cleared.
	 */
	public final DefaultTarget findLayer() {
		// Check cache

		if (hasAnyBits(5, 1)) {

			// Compute projection
			switch (projectionMode) {
				case 1 :
					projectionMatrix.setOrthoProjection(viewWidth, viewHeight,
							nearPlane, farPlane);
					break;
				case 2 :
					DefaultTarget ps = this.projectionMatrix;

					ps.setPerspectiveProjection(viewWidth, viewHeight,
							nearPlane, farPlane);

					break;
				case 3 :
					projectionMatrix.setFrustumWithOffset(viewWidth, viewHeight,
							nearPlane, farPlane, offsetX, offsetY);
					break;

			}

			this.clearBits(5, 1);
		}

		return projectionMatrix;
	}

	/**
	 * Calls findLayer first, so any pending projection rebuild happens before the view matrix is
	 * combined with it. The result stays cached until bit 2 is set again.
	 */
	public final TransformStack refreshChildren() {
		DefaultTarget projectionMatrix = this.findLayer();

		if (hasAnyBits(5, 2)) {
			viewMatrix.combineWith(projectionMatrix);
			viewMatrix.negate();

			this.clearBits(5, 2);
		}

		return viewMatrix;
	}

	/**
	 * ORs the target bits into group 5 and raises node flag 2, which Renderer3D.updateCamera takes
	 * as a reason to apply the camera again.
	 */
	protected void invalidate(int target) {
		setBits(5, target);
		addFlags(2);
	}

	@Override
	protected int getTypeId() {
		return 6;
	}

	public final float getFovScale() {
		return fovScale;
	}

	/**
	 * Bit 8, which StereoCamera sets on its eyes, halves the value; Renderer3D uses the result as
	 * the viewport aspect.
	 */
	protected float getEffectiveHeight() {
		return hasAnyBits(5, 8) ? viewHeight / 2
				: viewHeight;
	}

	@Override
	public Object copy() {
		return new PerspectiveCamera(this);
	}



	/**
	 * Reading this value forces any pending projection rebuild.
	 */
	public final float getProjectionScaleX() {
		return findLayer().getScale(0);
	}


	/**
	 * Refilled lazily from the current projection. The returned frustum is the node's own
	 * instance, so callers see later refills.
	 */
	public Frustum getClipPlanes() {
		if (hasAnyBits(5, 4)) {

			setController(clipPlanes);
			clearBits(5, 4);
		}

		return clipPlanes;
	}



}
