/*
 * Transform node whose three extra floats hold angles, allocated on first write and zeroed by
 * reset and onBegin. setHomogeneous overwrites them from an axis-angle through identityHelper,
 * while setComponents adds to them instead. Until they are allocated, loadIdentity and
 * loadDefaultVector write the identity quaternion; afterwards both delegate to getAltSource().
 */
package com.nornetor.b.r.transform;

import com.nornetor.math.MathUtils;
import com.nornetor.b.r.math.Quaternion;

public class Vec3Element extends TransformNode{
	/**
	 * Static buffer shared by every instance, holding converted angles only within setComponents.
	 */
	private static final float[] scratch=new float[3];

	public Vec3Element(Vec3Element source) {
		super(source);
		
	}
	
	
	
	public Vec3Element(){
		super(128);
	}
	
	@Override
	protected final int getExtraCount() {
		return 1;
	}
	
	
	

	@Override
	protected final void allocateExtra() {
		super.extraValues = new float[3];
	}
	
	@Override
	public void reset() {
		super.reset();
		if(this.extraValues!=null){
			System.arraycopy(MathUtils.zeroVector3, 0, this.extraValues, 0, 3);
		}
		
	}
	@Override
	public void loadIdentity(float[] temp) {
		
			if(this.extraValues==null){
				System.arraycopy(MathUtils.identityQuat, 0, temp, 0, 4);
			}else{
				this.getAltSource().loadIdentity(temp);
			}
			 
	}

	/**
	 * Kind 5 matches the case in ElementFactory.create that builds a Vec3Element.
	 */
	@Override
	public int getKind(){
		return 5;
	}

	@Override
	public void loadDefaultVector(float[] temp) {
		if(this.extraValues==null){
			System.arraycopy(Quaternion.IDENTITY, 0, temp, 0, 4);
		}else{
			this.getAltSource().loadDefaultVector(temp);
		}
		
		
	}
	

	@Override
	public void setHomogeneous(float x, float y, float z, float degrees) {
		if(this.extraValues==null){
			allocateExtra();
		}
		super.identityHelper.setAxisAngle(x, y, z, degrees);
		
		
		super.identityHelper.writeAngles(this.extraValues);
		this.dirtyFlags |= 4;
		this.version++;
		
	}

	/**
	 * componentStart is ignored; the converted angles are added, so two identical calls on freshly
	 * allocated values leave twice the angles.
	 */
	@Override
	public void setComponents(int componentStart, float x, float y, float z,float w) {
		if(this.extraValues==null){
			allocateExtra();
		}
		super.identityHelper.setAxisAngle(x, y, z, w);
		super.identityHelper.writeAngles(scratch);
		
		this.extraValues[2]+= scratch[2];
		this.extraValues[0]+= scratch[0];
		this.extraValues[1]+= scratch[1];
		this.dirtyFlags |= 4;
		this.version++;
		
	}
	
	
	@Override
	protected void copyFrom(Transform source) {
		// The cast throws ClassCastException unless source is a Vec3Element.
		assignFrom((Vec3Element) source);
		
	}
	

	protected void assignFrom(Vec3Element source) {
		super.copyFrom(source);
	
		
	}
	
	
	@Override
	public Object copy() {
		return new Vec3Element(this);
	}
	
	
	@Override
	public void onBegin() {
		super.onBegin();
		if(this.extraValues!=null){
			System.arraycopy(MathUtils.zeroVector3, 0, this.extraValues, 0, 3);
		}
		
	}

}
