/*
 * Reads a sampler2D parameter and keeps the name held in its source child.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ColladaSampler2D extends ColladaElement implements ParamSource
{
	final ColladaFile document7;
	public String source;
	
	public ColladaSampler2D(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document7 = doc;
		// The text marker makes source return its trimmed text, such as a surface name, instead of
		// a ColladaSource.
		xmlParser.next();//skip "start" tag
		//<source>earthcloudmap_sampler</source>
		source = (String)parseChildrenMatching(xmlParser, this, new String[]{"source"}, 0, ColladaFile.getTextMarker());
	}
}
