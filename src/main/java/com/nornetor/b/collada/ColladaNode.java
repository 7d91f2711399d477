/*
 * Parses a node of a visual scene, with its transforms, geometry instances and nested nodes.
 * onPrepare then offers these children for preparation, and nested nodes go through the same
 * steps.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.stack.ObjectStack;
import com.nornetor.xml.util.XmlHelper;

class ColladaNode extends ColladaElement
{
	final ColladaFile document2;
	public String type, layer;
	public ColladaFloatParam[] transforms;
	public InstanceGeometry[] geometryInstances;
	public ColladaNode[] childNodes;
	
	public ColladaNode(ColladaFile doc, XmlPullParser xmlParser)  throws IOException, XmlPullParserException
	{
		super(doc);
		document2 = doc;
		elementId = XmlHelper.getAttribute(xmlParser, "id");
		sid = XmlHelper.getAttribute(xmlParser, "sid");
		elementName = XmlHelper.getAttribute(xmlParser, "name");
		type = XmlHelper.getAttribute(xmlParser, "type");
		layer = XmlHelper.getAttribute(xmlParser, "layer");
		
		// After next(), children are read in the order a node lists them: asset, transforms,
		// instances, nested nodes, extra. Each call continues where the previous one left the
		// parser. Results that have no field are read only to move past them.
		xmlParser.next();
		parseArray(xmlParser, this, "asset");
		// Transforms are matched against the tag table because they come under six names; document
		// order is kept.
		Object[] array = (Object[])parseChildrenMatching(xmlParser, this, ColladaLookup.TRANSFORM_TYPES, 1, ColladaFile.getNullMarker());
		if (array != null)
		{
			// Each typed field stays null when no child of that kind exists.
			transforms = (ColladaFloatParam[])ArrayUtils.copyInto(array, new ColladaFloatParam[array.length]);
		}
		parseArray(xmlParser, this, "instance_camera");
		parseArray(xmlParser, this, "instance_controller");
		array = parseArray(xmlParser, this, "instance_geometry");
		if (array != null)
		{
			geometryInstances = (InstanceGeometry[])ArrayUtils.copyInto(array, new InstanceGeometry[array.length]);
		}
		parseArray(xmlParser, this, "instance_light");
		parseArray(xmlParser, this, "instance_node");
		array = parseArray(xmlParser, this, "node");
		if (array != null)
		{
			childNodes = (ColladaNode[])ArrayUtils.copyInto(array, new ColladaNode[array.length]);
		}
		parseArray(xmlParser, this, "extra");
	}
	
	@Override
	public void onPrepare(ObjectStack s)
	{
		// Transforms are appended first, then geometry instances, then child nodes.
		appendArray(s, (Object[])transforms);
		appendArray(s, (Object[])geometryInstances);
		appendArray(s, (Object[])childNodes);
	}
}
