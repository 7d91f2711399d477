/*
 * Abstract ValueStack subtype that adds no members, so subclasses still supply createElement.
 */
package com.nornetor.b.r.transform;

public abstract class ResizableStack extends ValueStack{
	
}
