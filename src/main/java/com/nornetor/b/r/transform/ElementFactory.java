package com.nornetor.b.r.transform;

/**
 * A factory for the base aspect of transform elements
 * @see Transform#onBegin()
 * @see Transform#loadDefaultVector(float[])
 * @see Transform#getKind()
 * @see Transform#loadIdentity(float[])
 */
public abstract class ElementFactory {

	
	/**
	 * The default element
	 */
	public static final Transform defaultElement = new Translation();
	
	/**
	 * Return a new transform node of the type specified.
	 * @param type the type to create
	 * @return a transform element
	 */
	public static Transform create(int type){
		
		Transform obj;
		// Types 4 and 5 match the getKind values of Vec4Element and Vec3Element.
		switch(type){
		case 0:{
			obj = new Translation();}
			break;
		case 1:{
			obj = new TransformUniformScale();}
			break;
		case 4:{
			obj = new Vec4Element();}
			break;
		case 5:{
			obj = new Vec3Element();}
			break;
		case 2:
			obj= new TransformSRT2D();
			break;
		default:
			// Type 3 and every unlisted value, negatives included, give DefaultTarget.
			obj = new DefaultTarget();
			break;
		}
		
		return obj;
		
		
	}

}
