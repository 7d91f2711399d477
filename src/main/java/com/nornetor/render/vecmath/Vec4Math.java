package com.nornetor.render.vecmath;

/**
 * Vec4Math operations for array-based vectors.
 */
public abstract class Vec4Math extends Tuple{
	
	/**
	 * No position or direction
	 */
	public static final float[] zero={0,0,0,0};
	
	/**
	 * Points carry w = 1 and the Vector constants carry w = 0. These arrays are shared by every
	 * user, so callers must not write into them.
	 */
	public static final float[] originPoint={0, 0, 0, 1};
	
	public static final float[] unitXPoint={1, 0, 0, 1};
	
	public static final float[] unitYPoint={0, 1, 0, 1};
	
	public static final float[] unitZPoint={0, 0, 1, 1};
	
	public static final float[] negXPoint={-1, 0, 0, 1};
	
	public static final float[] negYPoint={0, -1, 0,1};
	
	public static final float[] negZPoint={0, 0, -1, 1};
	
	public static final float[] unitXVector={1, 0, 0, 0};
	
	public static final float[] unitYVector={0, 1, 0, 0};
	
	public static final float[] unitZVector={0, 0, 1, 0};
	
	public static final float[] negXVector={-1, 0, 0, 0};
	
	public static final float[] negYVector={0, -1, 0, 0};
	
	public static final float[] negZVector={0, 0, -1, 0};
	
	/**
	 * Unit values for x, y and z
	 */
	public static final float[] ones={1,1,1};
	
	/**
	 * Create a vector for which Vec4 operations work
	 * @return the newly-created vector
	 */
	public static float[] create(){
		return new float[4];
	}
	
	/**
	 * Write x,y,z and w to the array at the specified offset.
	 * 
	 * @param store the array to store the values in
	 * @param offset the starting position in the array to store them at
	 * @param x the value of the point's x component
	 * @param y the value of the point's y component
	 * @param z the value of the point's z component
	 * @param w the homogeneous coordinate
	 */
	public static void setAt(float[] store,float x,float y,float z,float w,int offset){
		// offset comes last. Needs offset+4 <= store.length.
		store[offset+0]=x;
		store[offset+1]=y;
		store[offset+2]=z;
		store[offset+3]=w;
	}
	
	
	/**
	 * Scale the x, y and z components of a vector by a given value.
	 * @param vec4 the vector to scale
	 * @param scaleValue the amount to scale values by
	 */
	public static void scale(float[] vec4,float scaleValue){
		// Only x, y and z change; w is left as it is.
		vec4[0]*=scaleValue;
		vec4[1]*=scaleValue;
		vec4[2]*=scaleValue;
	}
	
	
	/**
	 * Set the w component to 1 and divide the other vector components
	 * by w. 
	 * @param vec4 the vector to homogenize
	 */
	public static void homogenize(float[] vec4){
		// Example: (2,4,6,2) becomes (1,2,3,1). A w of 0 makes hval Infinity, so the result holds
		// Infinity or NaN.
		float hval=1/vec4[3];
		vec4[0]*=hval;
		vec4[1]*=hval;
		vec4[2]*=hval;
		vec4[3]=1;
	}
	
	
	/**
	 * Copy the four values from the second vector to the
	 * first.
	 * @param target the vector to copy to
	 * @param source the vector to copy from
	 */
	public static void copy(float[] target,float[] source){
		// Both arrays need at least four elements.
		System.arraycopy(source, 0, target, 0, 4);
	}
	
	
	public static void copyRange(float[] target,int targetRow,float[] source,int sourceRow){
		// targetRow and sourceRow are used as array offsets, not row numbers: row n of packed
		// vec4s starts at 4n.
		System.arraycopy(source, sourceRow, target, targetRow, 4);
		
	}
	
	/**
	 * Homogenize the successive vectors of the range, each in the
	 * same way as homogenize().
	 * 
	 * @param target the target vector collection
	 * @param rangeStart the array offset of the first vector in the range
	 * @param rangeValueCount the number of vectors the range contains
	 */
	public static void homogenizeRange(float[] target,int rangeStart,int rangeValueCount){
		// rangeStart is an array offset, while rangeValueCount counts vectors. Each step moves
		// four floats, so the range ends at rangeStart + 4*rangeValueCount.
		for(int rangeIndex=0;rangeIndex<rangeValueCount;rangeIndex++,rangeStart+=4){
			float hval=1/target[rangeStart+3];
			target[rangeStart]*=hval;
			target[rangeStart+1]*=hval;
			target[rangeStart+2]*=hval;
			target[rangeStart+3]=1;
		}
	}

}
