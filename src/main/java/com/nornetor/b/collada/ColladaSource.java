/*
 * Parses a mesh data source: its id, its float_array, its technique_common and any further
 * technique children, in that order.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.xml.util.XmlHelper;

class ColladaSource extends ColladaElement
{
	final ColladaFile document9;
	public ArrayElement floatArray;
	public Object techniqueCommon;
	public Object techniques[];
	
	public ColladaSource(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document9 = doc;
		elementId = XmlHelper.getAttribute(xmlParser, "id");
		xmlParser.next();
		floatArray = (ArrayElement)parseObject(xmlParser, this, "float_array");
		// ColladaFile replaces technique_common with its parsed child, such as an Accessor, so
		// this field holds that child directly.
		techniqueCommon = parseObject(xmlParser, this, "technique_common");
		techniques = parseArray(xmlParser, this, "technique");
	}
	
}
