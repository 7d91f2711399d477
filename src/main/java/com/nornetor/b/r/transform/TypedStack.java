package com.nornetor.b.r.transform;

/**
 * A stack whose elements are created for a given type.
 */
public class TypedStack extends ValueStack{
	private final int elementType;
	
	
	public TypedStack(int elementType,int initialSize){
		// Must be set before initialize, because createElement reads it for every element.
		this.elementType=elementType;
		this.initialize(initialSize);
		
	}

	@Override
	protected Transform createElement() {
		
		return UnitScaleTransform.create(this.elementType);
	}
	
	
}
