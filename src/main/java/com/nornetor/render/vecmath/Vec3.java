package com.nornetor.render.vecmath;

/**
 * A three-element vector.
 */
public class Vec3 extends Tuple{
	
	private static final float[] scratch=new float[3];

	/**
	 * A vector where x,y and z are zero.
	 */
	public static final Vec3 zero=new Vec3(0,0,0);
	
	/**
	 * An alternate name for zero
	 */
	public static final Vec3 origin=zero;
	
	/**
	 * Unit vector on x
	 */
	public static final Vec3 unitX=new Vec3(1,0,0);
	
	/**
	 * Unit vector on y
	 */
	public static final Vec3 unitY=new Vec3(0,1,0);
	
	/**
	 * Unit vector on z
	 */
	public static final Vec3 unitZ=new Vec3(0,0,1);
	
	/**
	 * Unit vector on negative x
	 */
	public static final Vec3 negX=new Vec3(-1,0,0);
	
	/**
	 * Unit vector on negative y
	 */
	public static final Vec3 negY=new Vec3(0,-1,0);
	
	/**
	 * Unit vector on negative z
	 */
	public static final Vec3 negZ=new Vec3(0,0,-1);
	
	/**
	 * All elements are one
	 */
	public static final Vec3 one=new Vec3(1,1,1);
	
	
	private static int nextFree=0;
	private static final Vec3[] pool=new Vec3[32];
	
	/**
	 * The x value
	 */
	public float x; //0

	/**
	 * The y value
	 */
	public float y; //1

	/**
	 * The z value
	 */
	public float z; //2

	/**
	 * Create a new vector with all components set to zero (0).
	 */
	public Vec3() {
		super();
		
	}
	
	
	/**
	 * Create a new vector with the x, y and z components given.
	 * 
	 * @param x the x value
	 * @param y the y value
	 * @param z the z value
	 */
	public Vec3(float x, float y, float z) {
		super();
		// The no-argument constructor relies on float fields defaulting to zero.
		this.x = x;
		this.y = y;
		this.z = z;
		
	}
	
	
	/**
	 * Set all components in this vector to the given value.
	 * 
	 * @param value the new component value
	 */
	public final void setAll(float value){
		this.x=value;
		this.y=value;
		this.z=value;
	}
	
	
	/**
	 * Set all components in this vector to zero (0).
	 */
	public final void setZero(){
		this.x=this.y=this.z=0;
	}
	
	/**
	 * Set all components to one (1).
	 */
	public final void setOne(){
		this.x=this.y=this.z=1;
	}
	
	/**
	 * Get the component from this vector with the index specified.
	 * @param componentIndex the component to return (0=x,1=y,2=z)
	 */
	public final float getComponent(int componentIndex){
		// Any index other than 1 or 2 returns x, negatives included.
		float result;
		switch(componentIndex){
		case 0:{
			result= this.x;
			}
			break;
		case 1:{
			result= this.y;
			}
			break;
		case 2:{
			result= this.z;
			}
			break;
		default: 
			result=this.x;
			break;
		} 
		return result;
		
	}

	
	
	/**
	 * Write this vector to the given position in the data array specified.
	 * 
	 * @param data the array to write to
	 * @param offset the position in the array to start writing at
	 * @return the modified array
	 */
	public final float[] writeTo(float[] data, int offset){
		// Needs offset+3 <= data.length. Returns the same array it was given.
		data[offset++]=this.x;
		data[offset++]=this.y;
		data[offset++]=this.z;
		
		return data;
	}
	
	/**
	 * Get the dot product of this vector and the one specified.
	 * @param vec3 the other vector
	 */
	public final float dot(Vec3 vec3){
		return (this.x*vec3.x)+(this.y*vec3.y)+(this.z*vec3.z);
	}
	

	
	
	/**
	 * Set this vector = v1 cross (x) v2
	 */
	public final void setCross(Vec3 v1,Vec3 v2){
		// Each line reads v1 and v2 after this has partly changed, so this must not be v1 or v2.
		this.x=(v1.y*v2.z)-(v1.z*v2.y);
		this.y=(v1.z*v2.x)-(v1.x*v2.z);
		this.z=(v1.x*v2.y)-(v1.y*v2.x);
	}
	
	/**
	 * Add the specified vector to this vector.
	 * @param v the vector to add
	 */
	public final void add(Vec3 v){
		this.x+=v.x;
		this.y+=v.y;
		this.z+=v.z;
	}
	
	
	

	/**
	 * Normalize this vector to unit magnitude; i.e., scale it
	 * to a length of 1.0.
	 * @return the length before normalizing
	 */
	public final float normalize(){
		// A zero vector is left unchanged and 0 is returned. Because length snaps near-unit values
		// to exactly 1, those skip scaling too.
		float len=this.length();
		if(len!=0f&&len!=1){
			this.scale(1/len);
		}
		return len;
	}

	/**
	 * Scale this vector by a given value.
	 * @param value the amount to scale values by
	 */
	public final void scale(float value){
		this.x*=value;
		this.y*=value;
		this.z*=value;
	}

	/**
	 * Add the vector specified, multiplied by a scalar,
	 * to this vector.
	 * @param vec3 the vector to provide the translation values
	 * @param scaleValue the amount to scale
	 */
	public final void addScaled(Vec3 vec3, float scaleValue) {
		this.x+=(scaleValue*vec3.x);
		this.y+=(scaleValue*vec3.y);
		this.z+=(scaleValue*vec3.z);
		
	}

	/**
	 * Set the first, second and third components of this 
	 * vector to the values specified.
	 * @param x the new x component
	 * @param y the new y component
	 * @param z the new z component
	 */
	public final void setValues(float x, float y, float z){
		this.x=x;
		this.y=y;
		this.z=z;
	}

	/**
	 * Set the first, second and third components of this 
	 * vector to the values specified in the source point.
	 * @param sp the source point with which to load values
	 */
	public final void set(Vec3 sp){
		this.x=sp.x;
		this.y=sp.y;
		this.z=sp.z;
	}

	/**
	 * Set this vector to the difference between the vectors 
	 * specified.
	 * 
	 * @param nearmid the vector to subtract from
	 * @param cur the vector to subtract 
	 */
	public final void setDifference(Vec3 nearmid, Vec3 cur){
		// The result is nearmid minus cur.
		this.x=nearmid.x-cur.x;
		this.y=nearmid.y-cur.y;
		this.z=nearmid.z-cur.z;
		
	}

	/**
	 * Load this vector from the start of the array specified.
	 * @param data the source array to read from
	 * @return this vector
	 */
	public final Vec3 readFrom(float[] data) {
		// Returns this so calls can chain.
		return this.readFromAt(data, 0);
	}
	
	
	
	/**
	 * Load this vector from the array specified, using
	 * the offset specified.
	 * @param data the source array to read from
	 * @param offset the location in the array to start reading from
	 * @return this vector
	 */
	public final Vec3 readFromAt(float[] data,int offset){
		
		
		this.x=data[offset++];
		this.y=data[offset++];
		this.z=data[offset++];
		return this;
	}

	/**
	 * Get the length (magnitude) of this vector.
	 * @return the magnitude
	 */
    public final float length(){
		float len2=((this.x*this.x)+(this.y*this.y)+(this.z*this.z));
		
		// Squared lengths within 0.00001 of 1 are reported as exactly 1. Example: 0.999995 gives 1
		// without a sqrt, while 4 gives 2.
		if(Math.abs(len2-1)<0.00001f){
			len2=1;
		}else{
			len2=(float)Math.sqrt(len2);
		}
		return len2;
	}

    
    /**
     * Calculate the length of a vector with the x,y,z
     * elements specified
     * @param x the x value
     * @param y the y value
     * @param z the z value
     * @return the magnitude of the vector
     */
    public static float lengthOf(float x,float y,float z){
		float len2=((x*x)+(y*y)+(z*z));
		
		// Same snapping to 1 as length().
		if(Math.abs(len2-1)<0.00001f){
			len2=1;
		}else{
			len2=(float)Math.sqrt(len2);
		}
		return len2;
	}
    
    
    
    
    /**
     * Get the length (magnitude) SQUARED of the vector.
     * <p>
     * This avoids the Math.sqrt() needed for the length itself.
     * </p>
     * @return the magnitude SQUARED
     */
    public final float lengthSquared(){
		float len2=((this.x*this.x)+(this.y*this.y)+(this.z*this.z));
		
		
		return len2;
	}

    /**
     * Negate this vector by multiplying values with -1.
     */
	public final void negate() {
		this.x*=-1;
		this.y*=-1;
		this.z*=-1;
		
		
	}
	
	
	
	/**
	 * Load a vector from a byte array. Since bytes have far less
	 * resolution, this method should generally only be used to
	 * import normalized unit vectors.
	 * @param data the data array to use
	 * @param offset the starting position in the array
	 */
	public final void setFromBytes(byte[] data,int offset){
		float 
			valueX=data[offset+0],
			valueY=data[offset+1],
			valueZ=data[offset+2];
		
		// Positive values divide by 127 and the rest by 128, so both ends reach exactly ±1.
		// Examples: 127 gives 1.0, -128 gives -1.0, 64 about 0.504, and 0 gives 0.
		this.x=valueX>0?valueX/127f:valueX/128f;
		this.y=valueY>0?valueY/127f:valueY/128f;
		this.z=valueZ>0?valueZ/127f:valueZ/128f;
		
	}
	
	/**
	 * Set this vector from an array of shorts, using the given offset
	 * as a starting point. Each value is scaled to the range -1 to 1.
	 */
	public final void setFromShorts(short[] data,int offset){
		float 
			valueX=data[offset+0],
			valueY=data[offset+1],
			valueZ=data[offset+2];
		
			// Same split for shorts: 32767 gives 1.0 and -32768 gives -1.0.
			this.x=valueX>0?valueX/32767f:valueX/32768f;
			this.y=valueY>0?valueY/32767f:valueY/32768f;
			this.z=valueZ>0?valueZ/32767f:valueZ/32768f;
	}

	/**
	 * Multiply the values in this vector by the given step,
	 * and add the change values to the result.
	 * @param step the amount to multiply this vector by
	 * @param changeX the x value to add to the result
	 * @param changeY the y value to add to the result
	 * @param changeZ the z value to add to the result
	 */
	public final void mulAdd(float step, float changeX, float changeY, float changeZ){
		// Example: (1,2,3) with step 2 and change (1,1,1) becomes (3,5,7).
		this.x=(this.x*step)+changeX;
		this.y=(this.y*step)+changeY;
		this.z=(this.z*step)+changeZ;
		
	}
	
	
	/**
	 * Set the component specified in this vector
	 * @param cmponentId the component to set
	 * @param value the new value
	 */
	public final void setComponent(int cmponentId, float value){
		// Any index other than 1 or 2 writes x.
		switch(cmponentId){
		case 0:
			this.x=value;
			break;
		case 1:
			this.y=value;
			break;
		case 2:
			this.z=value;
			break;
		default:
			this.x=value;
		}
	}

	/**
	 * Add the values specified to the components of this vector.
	 * @param mx the amount to add to x
	 * @param my the amount to add to y
	 * @param mz the amount to add to z
	 */
	public final void translate(float mx, float my, float mz) {
		this.x+=mx;
		this.y+=my;
		this.z+=mz;
		
	}


/**
 * Write the x,y and z values to the array specified.
 * @param store the data array to put the values int
 * @param offset the starting position in the array to write to
 * @param mX the x value
 * @param mY the y value
 * @param mZ the z value
 */
public static void putAt(float[] store, float mX, float mY, float mZ, int offset){
	// offset comes last, unlike writeTo. Needs offset+3 <= store.length.
	store[offset+0]=mX;
	store[offset+1]=mY;
	store[offset+2]=mZ;
}
/**
 * Return true if x,y and z are all zero
 * @param x
 * @param y
 * @param z
 * @return
 */
public static boolean isZero(float x,float y,float z){
	
	// -0f compares equal to 0; any NaN component gives false.
	return (x==0&&y==0&&z==0);
}
/**
 * Return true if x,y and z are all one
 */
public static boolean isOne(float x, float y, float z) {
	return x==1&&y==1&&z==1;
}
}
