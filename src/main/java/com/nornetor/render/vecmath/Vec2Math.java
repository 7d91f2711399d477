package com.nornetor.render.vecmath;

/**
 * Vec2 operations for array-based vectors.
 */
public abstract class Vec2Math extends Tuple{
	
	/**
	 * The origin of the XY plane.
	 */
	public static final float[] zero={0,0};
	
	/**
	 * A unit vector for +X
	 */
	public static final float[] unitX={1,0};
	
	/**
	 * A unit vector for +Y
	 */
	public static final float[] unitY={0,1};
	
	/**
	 * A unit vector for -X
	 */
	public static final float[] negX={-1,0};
	
	/**
	 * A unit vector for -Y
	 */
	public static final float[] negY={0,-1};
	
	/**
	 * A vector all of whose values are 1
	 */
	public static final float[] one={1,1};

	
	/**
	 * Create a vector for which Vec2 operations work
	 * @return the newly-created vector
	 */
	public static float[] create(){
		// Zero-filled.
		return new float[2];
	}
	
	
	
	/**
	 * Get the linear distance between two points.
	 * @param x1 the x value of the first point
	 * @param y1 the y value of the first point
	 * @param x2 the x value of the second point
	 * @param y2 the y value of the second point
	 * @return the distance between the points
	 */
	public static float distance(float x1,float y1,float x2,float y2){
		// Example: from (0,0) to (3,4), dst2 = 25 and the result is 5. The zero check only skips a
		// sqrt that would return 0 anyway.
		float 
			dx=x1-x2,
			dy=y1-y2,
			dst2=(dx*dx)+(dy*dy);
		
		if(dst2!=0){
			dst2=(float)Math.sqrt(dst2);
		}
		return dst2;
	}
	
	/**
	 * Get the length of a vector.
	 * @param x1 the x value of the vector
	 * @param y1 the y value of the vector
	 * @return the length of the vector
	 */
	public static float length(float x1,float y1){
		// An exact squared length of 1 is returned without a sqrt. Example: (3,4) gives 25, then
		// 5.
		float len2=((x1*x1)+(y1*y1));
		if(len2!=1){
			len2=(float)Math.sqrt(len2);
		}
		return len2;
	}
		
		
	
	/**
	 * Add a value to a range of vectors.
	 * @param target the array containing the vectors
	 * @param rangeStart the index of the first vector to modify
	 * @param rangeSize the number of vectors in the range
	 * @param valueX the amount to add to X components
	 * @param valueY the amount to add to Y components
	 */
	public static void addRange(float[] target,int rangeStart,int rangeSize,float valueX,float valueY){
		// Vectors are packed as x,y pairs and rangeStart counts vectors. Example: rangeStart 2
		// with rangeSize 3 touches indices 4 to 9.
		int 
			componentIndex=rangeStart*2,
			componentCount=rangeSize*2+componentIndex;
			for(;componentIndex<componentCount;){
				target[componentIndex++]+=valueX;
				target[componentIndex++]+=valueY;
			}
		
	}
	
	/**
	 * Get the sum of a range of vectors.
	 * @param target the vector to store the result in
	 * @param all the range to sum
	 * @param rangeStart the first vector in the range
	 * @param rangeSize the size of the range
	 */
	public static void sumRange(float[] target,float[] all,int rangeStart,int rangeSize){
		int 
			componentIndex=rangeStart*2,
			componentCount=rangeSize*2+componentIndex;
		// target is cleared first, so its old contents never enter the sum. An empty range yields
		// (0,0).
		target[0]=target[1]=0;
		while(componentIndex<componentCount){
			target[0]+=all[componentIndex++];
			target[1]+=all[componentIndex++];
		}
	}
	
	/**
	 * Get the average of a range of vectors, that is, 
	 * the sum of all the values divided by the number of activeElements
	 * @param target the vector to store the result in
	 * @param all the range to average
	 * @param valueCount the number of elements in the range
	 */
	public static void average(float[] target,float[] all,int valueCount){
		// valueCount 0 sums to (0,0) and then scales by Infinity, giving NaN in both components.
		sumRange(target, all, 0, valueCount);
		Vec2Math.scale(target, 1/(float)valueCount);
	}
	
	/**
	 * Scale a range of vectors by a value.
	 * @param target the range of vectors to scale
	 * @param rangeStart the first vector in the range
	 * @param rangeSize the size of the range
	 * @param scaleX the amount to multiply the X components by
	 * @param scaleY the amount to multiply the Y components by
	 */
	public static void scaleRange(float[] target,int rangeStart,int rangeSize,float scaleX,float scaleY){
		// Same x,y packing as addRange.
		int 
			componentIndex=rangeStart*2,
			componentsToAdd=rangeSize*2+componentIndex;
			for(;componentIndex<componentsToAdd;){
				target[componentIndex++]*=scaleX;
				target[componentIndex++]*=scaleY;
			}
		
	}
	
	/**
	 * Scale a vector by a given value.
	 * @param vec2 the vector to scale
	 * @param scaleValue the amount to multiply the components by
	 */
	public static void scale(float[] vec2,float scaleValue){
		vec2[0]*=scaleValue;
		vec2[1]*=scaleValue;
	}


}
