/*
 * Holds the images, new parameters and technique of an effect profile; ColladaProfileCommon fills
 * them.
 */
package com.nornetor.b.collada;

class ColladaProfile extends ColladaElement
{
	final ColladaFile document5;
	public Image[] images;
	public ColladaNewParam[] newParams;
	public ColladaIdElement technique;
	
	ColladaProfile(ColladaFile doc)
	{
		super(doc);
		document5 = doc;
	}
}
