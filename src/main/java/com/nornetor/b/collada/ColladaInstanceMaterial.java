package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;
import com.nornetor.xml.util.XmlHelper;

/**
 * bind_material/technique_common/instance_material. binding is the material named by target,
 * and semantics holds the bind_vertex_input children.
 */
class ColladaInstanceMaterial extends ElementReference
{
	final ColladaFile document22;
	public String symbol;
	public ColladaMaterial binding;
	public Semantic[] semantics;
	
	public ColladaInstanceMaterial(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc, xmlParser, "target");
		document22 = doc;
		symbol = XmlHelper.getAttribute(xmlParser, "symbol");
		// This resolves while parsing, so library_materials must come before the node using it.
		binding = (ColladaMaterial)ColladaLookup.findFirstElement(doc.materials, url);
		target = binding;
		xmlParser.next();
		Object[] r = parseArray(xmlParser, this, "bind_vertex_input");
		if (r != null)
		{
			semantics = (Semantic[])ArrayUtils.copyInto(r, new Semantic[r.length]);
		}
	}
}
