/*
 * Fills a value stack with DefaultTarget elements; sizes of zero or less allocate nothing.
 */
package com.nornetor.b.r.transform;

public class DefaultStack extends ResizableStack{
	

	public DefaultStack(int initialSize){
		if(initialSize>0){
			this.initialize(initialSize);
		}
		
	}

	@Override
	protected Transform createElement() {
		return new DefaultTarget();
	}
	
	
}
