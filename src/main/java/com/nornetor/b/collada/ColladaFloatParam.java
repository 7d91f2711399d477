/*
 * Holds one transform element such as translate or rotate: its tag name, sid and the numbers in
 * its text. For example, translate "1 2 3" gives {1, 2, 3}.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.b.support.ArrayTypes;
import com.nornetor.xml.util.XmlHelper;

class ColladaFloatParam extends ColladaElement
{
	final ColladaFile document15;
	public String tagName;
	public float[] values;
	
	public ColladaFloatParam(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document15 = doc;
		tagName = xmlParser.getName();
		sid = XmlHelper.getAttribute(xmlParser, "sid");
		// After next() the parser sits on the text, which is read directly.
		xmlParser.next();//skip normal start tag
		values = ArrayTypes.parseFloats(xmlParser.getText().trim(), 0, ' ');
	}
}
