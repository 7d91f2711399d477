package com.nornetor.geometry;

import com.nornetor.array.ArrayUtils;
import com.nornetor.log.Log2;
import com.nornetor.b.r.transform.Transform;

/**
 * A series of control points describing a spline.
 */

public class Spline extends GeometricShape3D {
	private boolean closed, dirty;
	private int interpolationType, dimensions;
	/**
	 * Points are flat, dimensions floats each; segmentLengths and totalLength hold cached values
	 * while dirty is false.
	 */
	private float points[], segmentLengths[], totalLength;
    private static final float scratch[] = new float[3];
//=========================================================================
	/**
	 * Construct a new Spline. The Spline does nothing until {@link #setPoints(float[], int)} is called.
	 * Defaults to linear interpolation.
	 */
	public Spline() {
		super();
		dirty = true;
		interpolationType = 1;
	}
//=========================================================================
	/**
	 * Construct a copy.
	 */
	public Spline(Spline source) {
		super();
		points = (float[]) ArrayUtils.cloneArray(source.points);
		dimensions = source.dimensions;
		segmentLengths = (float[]) ArrayUtils.cloneArray(source.segmentLengths);
		totalLength = source.totalLength;
		dirty = source.dirty;
		closed = source.closed;
		interpolationType = source.interpolationType;
	}
//=========================================================================
	/**
	 * Construct a new Spline. The Spline has the given points as its initial points. Defaults to linear interpolation.
	 */
	public Spline(float pts[], int dims) {
		this();
		setPoints(pts, dims);
		}
//=========================================================================
	/**
	 * Calculate the length of segment <code>seg</code>.
	 * @param seg an index of a segment.
	 * @return the length.
	 */
	private float segmentLength(int seg) {
		float length;
		int n0 = seg * dimensions;
		int n1 = n0 + dimensions;
		// Only the closing segment of a closed spline reaches the end of points; its end is point
		// 0.
		if (n1 == points.length)
			n1 = 0;
		// Only type 1 is measured; other types log an error and count as length 0.
		if (interpolationType == 1) {
			float x0 = points[n0+0];
			float y0 = points[n0+1];
			float dX = points[n1+0] - x0;
			float dY = points[n1+1] - y0;
		    if (dimensions == 3) {
		        float z0 = points[n0+2];
		        float dZ = points[n1+2] - z0;
		        length = (float) Math.sqrt(dX*dX + dY*dY + dZ*dZ);
	        }
	        else
    			length = (float) Math.sqrt(dX*dX + dY*dY);
		}
		else {
			Log2.logMessage("Spline", "calculateSegmentLength", "Unsupported interpolation type: " + interpolationType);
			length = 0.0f;
		}
		
		return length; 
	}
//=========================================================================
	/**
	 * Get the point at the set index.
	 * @param n the index.
	 * @param pt an array into which the point fields are put, x then y then [z].
	 */
	public void getPoint(int n, float pt[]) {
		System.arraycopy(points, n*dimensions, pt, 0, dimensions);
	}
//=========================================================================
	public static float polylineLength(float[] buffer, int offset, int pointCount, float[] segmentLengths, boolean closed) {
		// Reads two floats per point, with offset counted in points: offset 2 starts at index 4.
		// Closed adds a segment back to the first point.
		int segs = closed ? pointCount : pointCount - 1;
		int a = offset << 1;
		int b = a + (pointCount << 1);
		
		float previousX = buffer[a++];
		float previousY = buffer[a++];
		
		float totalLength = 0;
		
		for (int i = 0; i < segs; i++) {
			float currentX = buffer[a++];
			float currentY = buffer[a++];
			
			// Wraps to the first point so the closing segment ends there; open polylines finish
			// the loop before reaching b.
			if (a == b)
				a = offset << 1;
			
			float dx = (currentX - previousX);
			float dy = (currentY - previousY);
			
			float d2 = (dx * dx) + (dy * dy);
			// Zero-length segments skip the square root and are recorded as 0.
			if (d2 != 0) {
				float length = (float) Math.sqrt(d2);
		
				totalLength += length;
				if (segmentLengths != null)
					segmentLengths[i] = length;
			}
			else if (segmentLengths != null)
				segmentLengths[i] = 0;
			
			previousX = currentX;
			previousY = currentY;
		}
		
		return totalLength;
	}
//================================================================================================
	public static int countSegments(int numPoints, boolean closed) {
		// Zero points give zero segments instead of -1; four points give 3 open or 4 closed.
		return (numPoints == 0) || closed ? numPoints : numPoints - 1;
	}
//================================================================================================
	public static void resample(float[] path, int numPoints, float[] out, int numOutPoints, int numDimensions) {
		// Dividing by numOutPoints - 1 puts samples at both ends: length 10 with 6 samples gives
		// spacing 2.
		float spacing = (numDimensions == 3 ? polylineLength3D(path, 0, numPoints, null, false) : polylineLength(path, 0, numPoints, null, false)) / (numOutPoints - 1);
		
		float prevX = path[0];
		float prevY = path[1];
		float prevZ = numDimensions == 3 ? path[2] : 0;
		float currentX, currentY;
		
		float currentLength;
		float bearing = 0;
		float prevLength = 0;
		
		int outIndex = 0;
		int pathIndex = numDimensions;
		int pathLength = numPoints * numDimensions;
		int outLength = numOutPoints * numDimensions;
		
		while (pathIndex < pathLength) {
			currentX = path[pathIndex];
			currentY = path[pathIndex+1];
			
			float dx = currentX - prevX;
			float dy = currentY - prevY;
			float dz = numDimensions == 3 ? path[pathIndex+2] - prevZ : 0;
			
			float d2 = (dx * dx) + (dy * dy) + (dz * dz);
			float segLength = 0;
			
			if (d2 != 0)
				segLength = (float) Math.sqrt(d2);
				
			currentLength = prevLength + segLength; 
			
			// Emits every sample whose distance falls within this segment; t is its fraction along
			// the segment.
			while ((currentLength >= bearing)) {
				float t = segLength != 0 ? (bearing - prevLength) / segLength : 0;

				out[outIndex++] = prevX + dx * t;
				out[outIndex++] = prevY + dy * t;
				if (numDimensions == 3)
					out[outIndex++] = prevZ + dz * t;
				bearing += spacing;
				}
			
			prevLength = currentLength;
			prevX = currentX;
			prevY = currentY;
			prevZ += dz;
			pathIndex += numDimensions;
			}
		
		// Fills remaining slots with the path's last point, covering a final sample lost to
		// float rounding.
		while (outIndex < outLength) {
			for (int d = numDimensions; d > 0; d--)
				out[outIndex++] = path[path.length-d];
			}
		}
//================================================================================================
	public static float polylineLength3D(float[] buffer, int offset, int pointCount, float[] segmentLengths, boolean closed) {
		int segs = closed ? pointCount : pointCount - 1;
		int a = offset * 3;
		int b = a + (pointCount * 3);
		
		float previousX = buffer[a++];
		float previousY = buffer[a++];
		float previousZ = buffer[a++];
		
		float totalLength = 0;
		
		for (int i = 0; i < segs; i++) {
			float currentX = buffer[a++];
			float currentY = buffer[a++];
			float currentZ = buffer[a++];
			
			if (a == b)
				a = offset * 3;
			
			float dx = currentX - previousX;
			float dy = currentY - previousY;
			float dz = currentZ - previousZ;
			
			float d2 = dx * dx + dy * dy + dz * dz;
			if (d2 != 0) {
				float length = (float) Math.sqrt(d2);
		
				totalLength += length;
				if (segmentLengths != null)
					segmentLengths[i] = length;
			}
			else
				if (segmentLengths != null)
					segmentLengths[i] = 0;
			
			previousX = currentX;
			previousY = currentY;
			previousZ = currentZ;
		}
		
		return totalLength;
	}
//================================================================================================
	/**
     * Given an offset distance, <code>offset</code>, find the point <code>pt[] = {x, y}</code>
     * and tangent <code>tangent[] = {dx, dy}</code> at that distance.
     * 
     */
    public void pointAt(float offset, float[] pt, float[] tangent) {
        float t = 0.0f;
        if (dirty)
            updateLengths();
        float currentOffset = 0.0f;
        int segCount = getSegmentCount();
        // A spline with no segments returns its first point and a tangent along +x.
        if (segCount == 0) {
        	System.arraycopy(points, 0, pt, 0, dimensions);
			if (tangent != null) {
			    tangent[0] = 1.0f;
			    tangent[1] = 0.0f;
			    if (dimensions == 3)
			        tangent[2] = 0.0f;
			    }
        	}
        else {
	        float nextOffset = segmentLengths[0];
	        int seg = 0;
	        // Stops at the last segment, so offsets past the end give t > 1 and extrapolate;
	        // negative offsets give t < 0 on the first segment.
	        while (offset > nextOffset && (seg + 1 < segCount)) {
		        currentOffset = nextOffset;
		        nextOffset += segmentLengths[++seg];
		        }
	        int n0 = seg * dimensions;
	        int n1 = n0 + dimensions;
	        if (n1 == points.length)
		        n1 = 0;
	        offset -= currentOffset;
	        // A zero-length segment keeps t at 0, giving its start point.
	        if (segmentLengths[seg] != 0)
		        t = offset / segmentLengths[seg];
	        float[] delta = scratch;
	        if (interpolationType == 1) {
		        pt[0] = points[n0+0];
		        pt[1] = points[n0+1];
		        delta[0] = points[n1+0] - pt[0];
		        delta[1] = points[n1+1] - pt[1];

		        pt[0] += delta[0] * t;
		        pt[1] += delta[1] * t;

		        if (dimensions == 3) {
		            pt[2] = points[n0+2];
		            delta[2] = points[n1+2] - pt[2];
		            pt[2] += delta[2] * t;

		            // The tangent is the unnormalised segment delta, copied out of the shared
		            // scratch array.
		            if (tangent != null)
		           	    System.arraycopy(delta, 0, tangent, 0, 3);
		            }
		        else if (tangent != null)
		            System.arraycopy(delta, 0, tangent, 0, 2);
	        	}
	        else
		        Log2.logMessage("Spline", "calculateSegmentLength", "Unsupported interpolation type: " + interpolationType);
        	}
	    }
//=========================================================================
	/**
	 * Utility method.
	 * @return the number of points in the Spline.
	 */
	public final int getPointCount() {
		return points.length / dimensions;
		}
//=========================================================================
	/**
	 * Utility method.
	 * @return the number of segments in the Spline. Depends on whether the spline is closed.
	 */
	public final int getSegmentCount() {
		return countSegments(getPointCount(), closed);
	}
//=========================================================================
	/**
	 * Utility method.
	 * @return the length of the Spline.
	 */
    public final float getLength() {
    	if (dirty)
    		updateLengths();
    	return totalLength;
    }
//=========================================================================
	/**
	 * (Re)calculate the length of each segment and the total length.
	 */
	private void updateLengths() {
		int segs = getSegmentCount();
		// Reuses the array while the segment count stays the same.
		if (segmentLengths == null || segmentLengths.length != segs)
			segmentLengths = new float[segs];
		totalLength = 0.0f;
		
		if (interpolationType != 1) {
		    if (dimensions == 2) {
		        totalLength = polylineLength(points, 0, segs, segmentLengths, closed);
		        }
		    else {
                totalLength = polylineLength3D(points, 0, segs, segmentLengths, closed);
		        }
		    }
		else {
			for (int seg=0; seg<segs; seg++) {
				segmentLengths[seg] = segmentLength(seg);
				totalLength += segmentLengths[seg];
				}
			}
		// Cached until setPoints, or a transform with flag 2, sets dirty again.
		dirty = false;
	}
//=========================================================================
	/**
	 * Apply a transformation to the point coordinates; the {@linkplain #getLength() length}
	 * is recalculated when the transform has flag 2 set.
	 */
	@Override
	public void transform(Transform transform) {
        int numPoints = getPointCount();
        if (dimensions == 2)
            transform.transformFloatsStrided(points, 0, numPoints, 1, dimensions);
        else
            transform.transformBatch(points, 0, numPoints, 1, dimensions);
		// Only flag 2 marks lengths stale; other transforms keep the cached lengths.
		if ((transform.getDirtyFlags() & 2) != 0)
			dirty = true;
	}
//=========================================================================
	/**
	 * Set the points of the Spline.
	 * @param pts a float[] containing {p0.x, p0.y, [p0.z], p1.x, p1.y, [p1.z], ...}.
	 * @param dims the dimensionality of the points.
	 */
	public void setPoints(float pts[], int dims) {
		// Points are copied into an array owned by this spline, which is reused when the length
		// matches.
		if (points == null || points.length != pts.length)
			points = new float[pts.length];
		System.arraycopy(pts, 0, points, 0, pts.length);
		dimensions = dims;
		dirty = true;
	}
//=========================================================================
	/**
    * Translate the Spline within the given offset.
    */
    @Override
    public void translate(float xx, float yy, float zz) {
    	
        int len = points.length;
        if (dimensions == 2) {
    		for(int n=0; n<len; n++) {
                // n advances here and in the loop header, two floats per point.
                points[n++] += xx;
    		    points[n] += yy;
    		    }
    		}
        else {
    		for(int n=0; n<len; ) {
                points[n++] += xx;
                points[n++] += yy;
                points[n++] += zz;
    		    }
    		}
    }
//=========================================================================
	/**
	 * For cloning.
	 */
	@Override
	public Object copy() {
		return new Spline(this);
	}
}
