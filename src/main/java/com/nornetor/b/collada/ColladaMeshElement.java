package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.stack.ObjectStack;

/**
 * geometry/mesh: the sources, the vertices and the primitive elements, read in schema order.
 * buildMeshNodes stores the built Skeleton in value.
 */
class ColladaMeshElement extends Mesh
{
	public ColladaSource[] sources;
	public ColladaVertices vertices;
	public ColladaComponent[] components;
	
	public ColladaMeshElement(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		xmlParser.next();
		Object[] r = parseArray(xmlParser, this, "source");
		if (r != null)
		{
			sources = (ColladaSource[])ArrayUtils.copyInto(r, new ColladaSource[r.length]);
		}
		vertices = (ColladaVertices)parseObject(xmlParser, this, "vertices");
		// Only polylist is built; the other primitive kinds are read past and dropped.
		r = (Object[])parseChildrenMatching(xmlParser, this, ColladaLookup.PRIMITIVE_TYPES, 1, ColladaFile.getNullMarker());
		if (r != null)
		{
			components = (ColladaComponent[])ArrayUtils.copyInto(r, new ColladaComponent[r.length]);
		}
	}
	
	@Override
	public void onPrepare(ObjectStack s)
	{
		appendArray(s, (Object[])sources);
		if (vertices != null)
		{
			s.push(vertices);
		}
		appendArray(s, (Object[])components);
	}
}
