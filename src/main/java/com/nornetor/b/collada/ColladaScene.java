/*
 * Parses the scene element and keeps its instance_visual_scene reference, which ColladaFile
 * resolves to a visual scene while parsing it.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ColladaScene extends ColladaElement
{
	final ColladaFile document8;
	public ElementReference visualScene;
	
	public ColladaScene(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document8 = doc;
		xmlParser.next();//skip normal start tag
		visualScene = (ElementReference)parseObject(xmlParser, this, "instance_visual_scene");
	}
}
