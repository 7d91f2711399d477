package com.nornetor.b.collada;

/**
 * Base class for mesh primitive elements such as polylist.
 */
class ColladaComponent extends ColladaElement
{
	final ColladaFile document3;
	
	/**
	 * Only stores the document. Subclasses do all parsing.
	 */
	ColladaComponent(ColladaFile doc)
	{
		super(doc);
		document3 = doc;
	}
	
}
