/*
 * Parses a polylist of a mesh: its inputs, the vertex count of each polygon and the index list.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;
import com.nornetor.xml.util.XmlHelper;

class ColladaPolylist extends ColladaComponent
{
	final ColladaFile document4;
	public int count;
	public String material;
	public SourceInput[] inputs;
	public short[] vertexCounts;
	public short[] indices;
	
	public ColladaPolylist(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document4 = doc;
		// Is 0 when the attribute is missing.
		count = XmlHelper.getIntAttributeOrZero(xmlParser, "count");
		elementName = XmlHelper.getAttribute(xmlParser, "name");
		material = XmlHelper.getAttribute(xmlParser, "material");
		xmlParser.next();
		Object[] r = parseArray(xmlParser, this, "input");
		if (r != null)
		{
			inputs = (SourceInput[])ArrayUtils.copyInto(r, new SourceInput[r.length]);
		}
		// vcount and p follow the inputs, and ColladaFile turns both into short[].
		vertexCounts = (short[])parseObject(xmlParser, this, "vcount");
		indices = (short[])parseObject(xmlParser, this, "p");
	}
}
