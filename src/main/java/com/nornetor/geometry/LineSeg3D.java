/*
 * Holds a 3D line segment as two endpoints and measures how close a ray passes to it.
 * distanceToPoint turns the segment into a midpoint, a unit direction and a half-length extent,
 * turns the ray into an origin and a unit direction, and passes both to segmentDistanceSquared,
 * which returns the squared distance. minDistanceToPoints loads segments from a packed float array
 * into one static segment and keeps the smallest result. All scratch vectors and the scratch
 * segment are static, so every call and every instance shares them.
 */
package com.nornetor.geometry;

import com.nornetor.log.Log2;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;

public class LineSeg3D extends GeometricShape3D
{	
	public float startX, startY, startZ;
	public float endX, endY, endZ;
	
	public LineSeg3D() {}

	public LineSeg3D(LineSeg3D that) { set(that); }
	
	/**
	 * distanceToPoint fills A with the ray origin, B with the ray's unit direction, C with the
	 * segment midpoint and D with the segment's unit direction; segmentDistanceSquared leaves the
	 * closest points of the latest call in E and F.
	 */
	private static final Vec3 scratchA = new Vec3();
	private static final Vec3 scratchB = new Vec3();
	private static final Vec3 scratchC = new Vec3();
	private static final Vec3 scratchD = new Vec3();
	
	private static final Vec3 scratchE = new Vec3();
	private static final Vec3 scratchF = new Vec3();
		
	/* Calculate the squared distance between the ray
	   [ray0_origin, ray0_origin + ray0_dir * s], s >= 0
	   and the segment
	   [ray1_origin - ray1_dir * extent, ray1_origin + ray1_dir * extent].
	   Both directions are expected to be unit length.
	   The closest points are left in scratchE and scratchF. */
	static float segmentDistanceSquared
		(Vec3 ray0_origin, Vec3 ray0_dir, Vec3 ray1_origin, Vec3 ray1_dir, float extent) {
		// diff runs from the segment centre to the ray origin, and every branch below evaluates
		// s*s + t*t + 2*fA01*s*t + 2*fB0*s + 2*fB1*t + fC, the squared distance between the points
		// at parameters s and t.
		float diffX = ray0_origin.x - ray1_origin.x;
		float diffY = ray0_origin.y - ray1_origin.y;
		float diffZ = ray0_origin.z - ray1_origin.z;
		float fA01 = -(ray0_dir.x * ray1_dir.x + ray0_dir.y * ray1_dir.y + ray0_dir.z * ray1_dir.z);
		float fB0 = ray0_dir.x * diffX + ray0_dir.y * diffY + ray0_dir.z * diffZ;
		float fB1 = -(ray1_dir.x * diffX + ray1_dir.y * diffY + ray1_dir.z * diffZ);
		float fC = diffX * diffX + diffY * diffY + diffZ * diffZ;
		// With unit directions fDet is one minus the squared cosine of the angle between them: 1
		// for perpendicular directions and near 0 for parallel ones.
		float fDet = Math.abs(1.0f - fA01 * fA01);
		float fS, fT, fSqrDist;
	
		if ( fDet >= 1e-06f ) {
			float s = fA01 * fB1 - fB0;
			float t = fA01 * fB0 - fB1;
			// s and t are still multiplied by fDet here, so the segment range [-extent, extent]
			// becomes [-extent*fDet, extent*fDet].
			float fTolerance = extent * fDet;
			
			if ( s >= 0.0f ) {
				if ( t >= -fTolerance ) {
					if ( t <= fTolerance ) {
						// minimum at interior points of the ray and the segment
						float f1OverDet = 1.0f / fDet;
						// Example: a ray from (0,0,1) along (1,0,0) and a segment centred at
						// (0,0,0) along (0,1,0) with extent 1 give fA01 = fB0 = fB1 = 0 and fC =
						// 1, so s = t = 0 and the squared distance is 1.
						fS = s * f1OverDet;
						fT = t * f1OverDet;
						fSqrDist = (fA01 * fT + fS + fB0 * 2.0f) * fS
							+ (fA01 * fS + fT + 2.0f * fB1) * fT + fC;
					} else {
						fT = extent;
						fS = -(fA01 * fT + fB0);
						if ( fS > 0.0f ) {
							fSqrDist = -fS * fS + (2.0f * fB1 + fT) * fT + fC;
						} else {
							fS = 0.0f;
							fSqrDist = (2.0f * fB1 + fT) * fT + fC;
						}
					}
				} else {
					fT = -extent;
					fS = -(fA01 * fT + fB0);
					if ( fS > 0.0f ) {
						fSqrDist = -fS * fS + (2.0f * fB1 + fT) * fT + fC;
					} else {
						fS = 0.0f;
						fSqrDist = (2.0f * fB1 + fT) * fT + fC;
					}
				}
			} else if ( t <= -fTolerance ) {
				fS = -(-fA01 * extent + fB0);
				if ( fS > 0.0f ) {
					fT = -extent;
					fSqrDist = -fS * fS + (2.0f * fB1 + fT) * fT + fC;
				} else {
					fS = 0.0f;
					// With s held at 0, the best t is -fB1 clamped to the segment.
					float tmp = -fB1;
					if ( tmp < -extent ) fT = -extent;
					else if ( !(tmp > extent) ) fT = tmp;
					else fT = extent;
					fSqrDist = (2.0f * fB1 + fT) * fT + fC;
				}
			} else if ( t <= fTolerance ) {
				fS = 0.0f;
				float tmp = -fB1;
				if ( tmp < -extent ) fT = -extent;
				else if ( !(tmp > extent) ) fT = tmp;
				else fT = extent;
				fSqrDist = (2.0f * fB1 + fT) * fT + fC;
			} else {
				fT = extent;
				fS = -(fA01 * fT + fB0);
				if ( fS > 0.0f ) {
					fSqrDist = -fS * fS + (2.0f * fB1 + fT) * fT + fC;
				} else {
					fS = 0.0f;
					float tmp = -fB1;
					if ( tmp < -extent ) fT = -extent;
					else if ( !(tmp > extent) ) fT = tmp;
					else fT = extent;
					fSqrDist = (2.0f * fB1 + fT) * fT + fC;
				}
			}
		} else {
			// Ray0 and ray1 are parallel lines
			fT = extent;
			// Parallel lines are equally far apart wherever they overlap, so one segment end is
			// chosen from the signs of fA01 and fB0 and projected onto the ray; for equal
			// directions with fB0 > 0 this is the forward end, t = extent.
			if ( fA01 > 0.0f ) {
				if ( fB0 > 0.0f ) fT = -extent;
			} else if ( !(fB0 > 0.0f) ) fT = -extent;
			
			fS = -(fA01 * fT + fB0);
			if ( fS > 0.0f ) {
				fSqrDist = -fS * fS + (2.0f * fB1 + fT) * fT + fC;
			} else {
				fS = 0.0f;
				fSqrDist = (2.0f * fB1 + fT) * fT + fC;
			}
		}
	
		scratchE.set(ray0_origin);
		scratchE.addScaled(ray0_dir, fS);
		scratchF.set(ray1_origin);
		scratchF.addScaled(ray1_dir, fT);
	
		// Rounding in the expanded quadratic can leave a small negative value, so the result is
		// clamped to 0.
		return (fSqrDist < 0f) ? 0f : fSqrDist;
	}

	private final static LineSeg3D scratchSegment = new LineSeg3D();
		
	/** Smallest distance from the ray to the segments given as pairs of
		points, each point taking `stride` floats. */
	public static float minDistanceToPoints
		(float[] points, int count, int componentCount, int stride, Ray3D endpoint) {
		LineSeg3D segment = scratchSegment;
		{	int index = 0;
			// Each segment takes 2*stride floats, start point then end point, and padding = stride
			// - 2 floats are skipped after each x, y pair.
			int padding = stride - 2;
	
			if (componentCount == 2) segment.startZ = segment.endZ = 0f;
			float minDistance = Float.MAX_VALUE;
			
			for (int i = 0; i < count; ++i) {
				segment.startX = points[index++];
				segment.startY = points[index++];
				index += padding;
			
				segment.endX = points[index++];
				segment.endY = points[index++];
			
				if (componentCount == 3) {
					// After the end's x and y are read, index sits on the end's z slot and index -
					// stride on the start's z slot; with stride 3 and the segment at offset 0,
					// these are slots 5 and 2.
					segment.startZ = points[index - stride];
					segment.endZ = points[index];
				}
				
				index += padding;

				float distance = segment.distanceToPoint(endpoint);
				if (distance < minDistance) minDistance = distance;
			}
			
			// When count is 0 the loop does not run and Float.MAX_VALUE comes back unchanged;
			// otherwise the squared minimum is rooted once here.
			return (minDistance == Float.MAX_VALUE) ? Float.MAX_VALUE
				: (float) Math.sqrt(minDistance);
		}
	}
	
	/** Squared distance between the ray and this segment. */
	public float distanceToPoint(Ray3D ray)
	{
		// getDirectionLength has to run first because it fills scratchD; half of its returned
		// value is the extent, held in diameter.
		float diameter = (getDirectionLength(scratchD) / 2);
		scratchA.setValues(ray.posX, ray.posY, ray.posZ);
		ray.getNormalizedDirection(scratchB);
		getMidpoint(scratchC);
		float distance = segmentDistanceSquared
			(scratchA, scratchB, scratchC, scratchD, diameter);
		return distance;
	}

	public void set(LineSeg3D that) {
		this.startX = that.startX;
		this.startY = that.startY;
		this.startZ = that.startZ;
		
		this.endX = that.endX;
		this.endY = that.endY;
		this.endZ = that.endZ;
	}

	@Override
	public void translate(float x, float y, float z) 
	{	startX += x; startY += y; startZ += z;
		endX += x; endY += y; endZ += z;
	}

	@Override
	public void transform(Transform xform) 
		{ Log2.unimplemented("LineSeg3D", "transform"); }
	
	public void getMidpoint(Vec3 out) {
		out.setValues(0.5f * (startX + endX),
									0.5f * (startY + endY),
									0.5f * (startZ + endZ));
	}
	
	public float getDirectionLength(Vec3 out) {
		out.setValues(endX - startX,
									endY - startY,
									endZ - startZ);
		return out.normalize();
	}
	
	@Override
	public Object copy() { return new LineSeg3D(this); }
}
