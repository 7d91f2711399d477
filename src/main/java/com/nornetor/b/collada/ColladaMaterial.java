/*
 * Builds a material while its XML element is parsed: the id and name attributes first, then its
 * children in order, asset and then instance_effect, which becomes reference.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.xml.util.XmlHelper;

/**
 * library_materials/material: reference is its instance_effect, whose target is the effect.
 */
class ColladaMaterial extends ColladaElement
{
	final ColladaFile document21;
	public InstanceEffect reference;
	
	public ColladaMaterial(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document21 = doc;
		elementId = XmlHelper.getAttribute(xmlParser, "id");
		elementName = XmlHelper.getAttribute(xmlParser, "name");
		// The attributes are read before this call moves the parser off the start tag.
		xmlParser.next();
		parseArray(xmlParser, this, "asset");
		reference = (InstanceEffect)parseObject(xmlParser, this, "instance_effect");
	}
}
