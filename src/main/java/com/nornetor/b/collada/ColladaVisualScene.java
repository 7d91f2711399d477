/*
 * Parses a visual_scene and its top-level nodes. ColladaFile resolves instance_visual_scene
 * against these scenes, and dispose releases the nodes after the base class has been disposed.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.core.Disposer;

class ColladaVisualScene extends ColladaElement
{
	final ColladaFile document17;
	public ColladaNode[] nodes;

	public ColladaVisualScene(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document17 = doc;
		elementId = com.nornetor.xml.util.XmlHelper.getAttribute(xmlParser, "id");
		elementName = com.nornetor.xml.util.XmlHelper.getAttribute(xmlParser, "name");
		xmlParser.next();
		Object[] values = parseArray(xmlParser, this, "node");
		nodes = (ColladaNode[])ArrayUtils.copyInto(values, new ColladaNode[values.length]);
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		// Runs after super.dispose, so the element's own resources are released before its nodes.
		Disposer.disposeObjects(nodes, true);
	}
}
