package com.nornetor.geometry;

import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;

/**
 * Sphere.
 */

public class Sphere extends ShapeBase {
	public float x, y, z, radius;
    private static final Vec3 scratch = new Vec3();
//=========================================================================
    private static int poolIndex = 0;
    /**
     * Eight shared spheres used as a stack. Releases must match acquires in reverse order, and a
     * ninth outstanding acquire throws ArrayIndexOutOfBoundsException.
     */
    private static final Sphere pool[] = new Sphere[8];
    
    static {
        for(int i=0; i<8; i++)
            pool[i] = new Sphere();
    }
//==================================================================
    public static Sphere acquire() {
        return pool[poolIndex++];
        }
//=========================================================================
    public static void release() {
        poolIndex--;
        }
//=========================================================================
    public Sphere() {
	}
//=========================================================================
    /**
	 * For cloning.
	 */
	Sphere(Sphere sphere) {
	    copyFrom(sphere);
	}
//=========================================================================
    /**
     * Perform a Ray3D-Sphere intersection test.
     * 
     * @param ray
     *            the ray; cannot be null
     * @param point
     *            not written by this method.
     * @return the ray parameter of the nearest intersection that is not behind the ray's origin, or
     *         Float.MAX_VALUE on no intersection.
     */
    public final float intersectRay(Ray3D ray, Vec3 point) {
        float distance = Float.MAX_VALUE;
        float relativeX = ray.posX - x;
        float relativeY = ray.posY - y;
        float relativeZ = ray.posZ - z;
        final float r = radius;
        
        // Solves |rel + t*dir|^2 = r^2 for t. Ray from (0,0,-5) along (0,0,1), unit sphere at
        // origin: a=-5, nominator=25+(1-25)=1, roots 4 and 6, result 4.
        float a = ray.dirX * relativeX + ray.dirY * relativeY + ray.dirZ * relativeZ;
        float dirLenSq = ray.dirX * ray.dirX + ray.dirY * ray.dirY + ray.dirZ * ray.dirZ;
        a /= dirLenSq;

        // Ray parameter of the point nearest the centre; both roots lie symmetrically about it.
        float asquared = -a;
        
        float nominator = a*a + (r*r - (relativeX*relativeX + relativeY*relativeY + relativeZ*relativeZ))/dirLenSq;
        
        // if the nominator is < 0, there is no intersection of ray and sphere
        if (nominator < 0)
            return distance;
        else {
            // Now we get the two possible cut points from lambda:
            nominator = (float)Math.sqrt(nominator);

            float lambda1 = asquared - nominator;
            float lambda2 = nominator + asquared;

            // take the nearest cut point that is not behind the ray's origin
            if (!(lambda1 < 0) || !(lambda2 < 0))
                distance = lambda1 < 0 ? lambda2 : lambda2 < 0 ? lambda1 : Math.min(lambda1, lambda2);

        return distance;
    }
}
//=========================================================================
	/**
	 * Fit the Sphere to the set bbox.
	 */
    public void fitBox(AxisBox bbox) {
        // The radius is half the diagonal, so the corners lie on the sphere: box 0..2 on every
        // axis gives centre (1,1,1), radius about 1.732.
        float width2 = (bbox.maxX - bbox.minX) / 2.0f;
        float height2 = (bbox.maxY - bbox.minY) / 2.0f;
        float depth2 = (bbox.maxZ - bbox.minZ) / 2.0f;
        
        x = bbox.minX + width2;
        y = bbox.minY + height2;
        z = bbox.minZ + depth2;
        radius = (float) Math.sqrt(width2*width2 + height2*height2 + depth2*depth2);
    }
//=========================================================================
	/**
	 * Copy the values of a sphere; other shapes are handled by the superclass.
	 */
	@Override
	public void expandToFitShape(GeometricShape shape) {
		// Another sphere replaces these values instead of growing to contain them.
		if (shape instanceof Sphere)
			copyFrom((Sphere) shape);
		else
			super.expandToFitShape(shape);
	}
//=========================================================================
	/**
	 * Copy the values from the set sphere.
	 */
	public void copyFrom(Sphere sphere) {
		x = sphere.x;
		y = sphere.y;
		z = sphere.z;
		radius = sphere.radius;
	}
//=========================================================================
	/**
	 * Apply the set transform to the centre, and scale the radius when flag 2 is set.
	 */
	@Override
	public void transform(Transform transform) {
            int flags = transform.getDirtyFlags();
    		// A zero flag set leaves centre and radius unchanged.
    		if (flags != 0) {
                scratch.x = x;
                scratch.y = y;
                scratch.z = z;
    		    transform.accumulateInto(scratch, 1);
                x = scratch.x;
                y = scratch.y;
                z = scratch.z;
                if ((flags & 2) != 0) {
                    radius *= transform.getSecondaryWeight();
                }
            }
    }
//=========================================================================
	/**
	 * Move the Sphere within the set offset.
	 */
	@Override
	public void translate(float xx, float yy, float zz) {
		x += xx;
		y += yy;
		z += zz;
		}
//=========================================================================
	/**
	 * Determine the type of intersection (if any) between this sphere and the sphere
	 * at (<code>x_</code>, <code>y_</code>, <code>z_</code>) with radius <code>r</code>.
	 * @return 0 if outside, 1 if intersecting, 2 if inside
	 */
	@Override
	public int getContainmentType(float x_, float y_, float z_, float r) {
		float xx = x_ - x;
		float yy = y_ - y;
		float zz = z_ - z;
		
    	// Compared as distances: radius 5 at origin against r=1 at (3,0,0) gives 3 <= 4, so
    	// 2; at (10,0,0) gives 10 >= 6, so 0.
    	float dist = (float) Math.sqrt(xx*xx + yy*yy + zz*zz);
    	return (dist >= radius + r) ? 0 : (dist <= radius - r) ? 2 : 1;
	}
//=========================================================================
	/**
	 * For cloning.
	 */
	@Override
	public Object copy() {
		return new Sphere(this);
	}
}
