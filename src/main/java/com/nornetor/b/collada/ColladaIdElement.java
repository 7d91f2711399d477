/*
 * Base for elements with an id and a required sid. The constructor reads both and steps past the
 * start tag, so subclass constructors begin at the first child.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.xml.util.XmlHelper;

abstract class ColladaIdElement extends ColladaElement
{
	final ColladaFile document11;
	
	public ColladaIdElement(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document11 = doc;
		elementId = XmlHelper.getAttribute(xmlParser, "id");

		sid = readRequiredAttribute(xmlParser, "sid");
		
		xmlParser.next();
	}
	
}
