package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A newparam, found by its sid. source is its surface or sampler2D value; any other value leaves
 * it null.
 */
class ColladaNewParam extends ColladaIdElement
{
	final ColladaFile document20;
	public ParamSource source;
	
	public ColladaNewParam(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc, xmlParser);
		document20 = doc;
		// annotate, semantic and modifier come before the value and are only read past.
		parseArray(xmlParser, this, "annotate");
		parseObject(xmlParser, this, "semantic");
		parseObject(xmlParser, this, "modifier");
		source = (ParamSource)parseChildrenMatching(xmlParser, this, new String[]{"surface", "sampler2D"}, 0, ColladaFile.getNullMarker());
	}
}
