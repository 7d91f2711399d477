/*
 * Parses a technique inside profile_COMMON: its images and its lambert or phong shading child.
 * ColladaIdElement has already read the id and sid and stepped past the start tag.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;

class ColladaTechnique extends ColladaIdElement
{
	final ColladaFile document12;
	public Image[] images;
	public Asset shader;

	public ColladaTechnique(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc, xmlParser);
		document12 = doc;
		
		Object[] r2 = parseArray(xmlParser, this, "image");
		if (r2 != null)
		{
			images = (Image[])ArrayUtils.copyInto(r2, new Image[r2.length]);
		}
		// The shading tag is matched from SHADING_TYPES, and ColladaFile builds the shading
		// element and parses its body.
		shader = (Asset)parseChildrenMatching(xmlParser, this, ColladaLookup.SHADING_TYPES, 0, ColladaFile.getNullMarker());
	}
}
