/*
 * Holds a texture reference read from the texture attribute. The parser is not advanced, so
 * nothing inside the element is read.
 */
package com.nornetor.b.collada;

import org.xmlpull.v1.XmlPullParser;

import com.nornetor.xml.util.XmlHelper;

class ColladaTexture extends DataElement
{
	final ColladaFile document14;
	public String texture;
	
	public ColladaTexture(ColladaFile doc, XmlPullParser parser)
	{
		super(doc);
		document14 = doc;
		texture = XmlHelper.getAttribute(parser, "texture");
	}
}
