/*
 * Reads a surface parameter: its type attribute and the image name given by its init_from child.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.xml.util.XmlHelper;

class ColladaSurface extends ColladaElement implements ParamSource
{
	final ColladaFile document10;
	public String surfaceType, initFrom;
	
	public ColladaSurface(ColladaFile doc, XmlPullParser xmlParser)  throws IOException, XmlPullParserException
	{
		super(doc);
		document10 = doc;
		surfaceType = XmlHelper.getAttribute(xmlParser, "type");
		xmlParser.next();//skip "start" tag
		// init_from comes back from ColladaFile as its trimmed text, so the result is cast to
		// String.
		initFrom = (String)parseChildrenMatching(xmlParser, this, ColladaLookup.SOURCE_CHILD_TAGS, 0, ColladaFile.getNullMarker());
	}
}
