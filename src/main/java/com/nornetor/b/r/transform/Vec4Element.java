/*
 * Transform node whose extra values hold a quaternion, created as identity on first write and
 * restored to identity by reset and onBegin. Setters either overwrite it (setHomogeneous, the
 * blend methods, multiplyComponents) or multiply into it (setRow, setComponents), then set flag
 * bit 4 and bump version. Temporary instances come from a static pool of 16, handed out as a stack
 * by obtain and release.
 */
package com.nornetor.b.r.transform;

import com.nornetor.math.MathUtils;
import com.nornetor.b.r.math.Quaternion;
import com.nornetor.render.vecmath.Vec3;

public class Vec4Element extends TransformNode {
	private static int nextAvailable = 0;
	private static final TransformNode[] instances = new TransformNode[16];
	/**
	 * Static buffer shared by every instance, holding the axis-angle quaternion between
	 * setComponents and setRow.
	 */
	private static final float[] scratchRow=Quaternion.create();

	public Vec4Element(Vec4Element source) {
		super(source);
	}

	public Vec4Element(){
		super(64);
	}
	
	/**
	 * Multiply the stored quaternion by the one given; the index is not used.
	 */
	public void setRow(int rowIndex, float[] rowValue){
		if(this.extraValues==null){
			allocateExtra();
		}
		// The product is written back into the stored quaternion, so successive rows compose onto
		// it.
		Quaternion.multiply(this.extraValues, rowValue, this.extraValues);
		this.dirtyFlags |= 4;
		this.version++;
	} 
	
	@Override
	public void setHomogeneous(float x,float  y,float z,float degrees){
		if(this.extraValues==null){
			allocateExtra();
		}
		Quaternion.setAxisAngle(this.extraValues, x, y, z, degrees);
		this.dirtyFlags |= 4;
		this.version++;
	}

	@Override
	public void blendVectors(Vec3 from, Vec3 to) {
		if(this.extraValues==null){
			allocateExtra();
		}
		
		identityHelper.setFromVectors(from, to);
		identityHelper.writeQuaternion(this.extraValues);
		this.dirtyFlags |= 4;
		this.version++;
	}
	
	@Override
	public void blendThreeVectors(Vec3 from, Vec3 approx, Vec3 exact){
		if(this.extraValues==null){
			allocateExtra();
		}
		
		identityHelper.setFromVectors(from, approx, exact);
		identityHelper.writeQuaternion(this.extraValues);
		this.dirtyFlags |= 4;
		this.version++;
	}

	@Override
	public void multiplyComponents(float x, float y, float z, float newValue) {
		if(this.extraValues==null){
			allocateExtra();
		}
		// Stores the four values directly as the quaternion, with no normalizing or axis-angle
		// conversion.
		this.extraValues[0]=x;
		this.extraValues[1]=y;
		this.extraValues[2]=z;
		this.extraValues[3]=newValue;
		this.dirtyFlags |= 4;
		this.version++;
	}

	@Override
	public void setComponents(int componentStart, float x, float y, float z,float w) {
		Quaternion.setAxisAngle(scratchRow,x,y,z,w);
		setRow(componentStart, scratchRow);
	}

	@Override
	protected final void allocateExtra() {
		this.extraValues = Quaternion.create();
		Quaternion.setIdentity(extraValues);
	}

	@Override
	protected void copyFrom(Transform source) {
		assignFrom((Vec4Element) source);
	
	}

	protected void assignFrom(Vec4Element source) {
		super.copyFrom(source);
		
	}


	@Override
	protected final int getExtraCount() {
		return 0;
	}
	
	

	@Override
	public void loadIdentity(float[] temp) {
		
			if(this.extraValues==null){
				
				System.arraycopy(MathUtils.identityQuat, 0, temp, 0, 4);
			}else{
				// Once set, the identity output is the stored quaternion converted to axis-angle
				// form, while loadDefaultVector copies it raw.
				Quaternion.toAxisAngle(extraValues, temp);
			}
			 
	}

	/**
	 * Kind 4 matches the case in ElementFactory.create that builds a Vec4Element.
	 */
	@Override
	public int getKind(){
		return 4;
	}

	@Override
	public void loadDefaultVector(float[] temp) {
		if(this.extraValues==null){
			
			System.arraycopy(Quaternion.IDENTITY, 0, temp, 0, 4);
		}else{
			System.arraycopy(extraValues, 0, temp, 0, 4);
		}
		
	}

	@Override
	public Transform obtain(int temporaryIndex) {
		Transform found;
		// Index 1 borrows shared slot 0 of DefaultTarget; any other index takes the next pooled
		// Vec4Element, built on first use. Calls must pair with release in reverse order; a 17th
		// outstanding one throws ArrayIndexOutOfBoundsException.
		if(temporaryIndex==1){
			found= DefaultTarget.obtainShared(0);
		}else{
			if( instances[nextAvailable]==null){
				instances[nextAvailable]=new Vec4Element();
			}
			found=instances[nextAvailable++];
		}
		
		return found;
	}

	@Override
	public void reset() {
		super.reset();
		if(this.extraValues!=null){
			System.arraycopy(Quaternion.IDENTITY, 0, this.extraValues, 0, 4);
		}
		
	}

	@Override
	public void release(int temporaryIndex) {
		if(temporaryIndex==1){
			DefaultTarget.releaseShared(0);
		}else{
			// Steps the pool back one slot without checking which instance is returned.
			--nextAvailable;	
		}
		
	
	}

	@Override
	public Object copy() {
		return new Vec4Element(this);
	}

	@Override
	public void onBegin() {
		super.onBegin();
		if(this.extraValues!=null){
			System.arraycopy(Quaternion.IDENTITY, 0, this.extraValues, 0, 4);
		}
	}

}
