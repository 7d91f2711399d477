package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The lambert shading element. The constructor only steps past the start tag; ColladaFile then
 * calls parse, so an overriding parseBody (ColladaPhong) runs on a fully built object.
 */
class ColladaShading extends Asset
{
	final ColladaFile document19;
	public DataElement emission, ambient, diffuse, transparent;
	
	public ColladaShading(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc, xmlParser);
		document19 = doc;
	}
	
	/**
	 * Reads parseBody's colors, then reflective and reflectivity, which are only read past, then
	 * transparent.
	 */
	public void parse(XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		parseBody(xmlParser);
		parseObject(xmlParser, this, "reflective");
		parseObject(xmlParser, this, "reflectivity");
		transparent = (DataElement)parseObject(xmlParser, this, "transparent");
	}
	
	protected void parseBody(XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		// parseByTag gives a FloatData color or a ColladaTexture for each.
		emission = (DataElement)parseObject(xmlParser, this, "emission");
		ambient = (DataElement)parseObject(xmlParser, this, "ambient");
		diffuse = (DataElement)parseObject(xmlParser, this, "diffuse");
	}
}
