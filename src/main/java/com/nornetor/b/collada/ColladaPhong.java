/*
 * Extends the shading element with the specular and shininess children of a phong technique.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ColladaPhong extends ColladaShading
{
	final ColladaFile document;
	public DataElement specular;
	public ValueElement shininess;
	
	public ColladaPhong(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc, xmlParser);
		document = doc;
	}

	@Override
	protected void parseBody(XmlPullParser xmlParser)throws IOException, XmlPullParserException
	{
		super.parseBody(xmlParser);
		// Read after the shared children from super.parseBody. Specular may be a color or a
		// texture, and shininess is a single float from ColladaFile.
		specular = (DataElement)parseObject(xmlParser, this, "specular");
		shininess = (ValueElement)parseObject(xmlParser, this, "shininess");
	}
}
