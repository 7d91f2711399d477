/*
 * Parses the vertices element of a mesh: its id, its name and its input children, which
 * ColladaFile builds as SourceInput objects.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;
import com.nornetor.xml.util.XmlHelper;

class ColladaVertices extends ColladaElement
{
	final ColladaFile document16;
	public SourceInput[] inputs;
	
	public ColladaVertices(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document16 = doc;
		elementId = XmlHelper.getAttribute(xmlParser, "id");
		elementName = XmlHelper.getAttribute(xmlParser, "name");
		xmlParser.next();
		// Inputs are copied into a typed array in document order.
		Object[] values = parseArray(xmlParser, this, "input");
		inputs = (SourceInput[])ArrayUtils.copyInto(values, new SourceInput[values.length]);
	}
}
