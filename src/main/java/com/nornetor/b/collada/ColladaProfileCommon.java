/*
 * Parses the profile_COMMON block of an effect: its images, new parameters and technique, in that
 * order. onPrepare then offers them for preparation.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;
import com.nornetor.b.stack.ObjectStack;
import com.nornetor.xml.util.XmlHelper;

class ColladaProfileCommon extends ColladaProfile
{
	final ColladaFile document6;
	
	public ColladaProfileCommon(ColladaFile doc, XmlPullParser xmlParser) throws IOException, XmlPullParserException
	{
		super(doc);
		document6 = doc;

		elementId = XmlHelper.getAttribute(xmlParser, "id");
		xmlParser.next();//skip normal start tag
		//  <effect id="chessmaterial1">
		//    <profile_COMMON>
		//      <newparam sid="checker_tex1">
		parseArray(xmlParser, this, "asset");
		Object[] r2 = parseArray(xmlParser, this, "image");
		if (r2 != null)
		{
			images = (Image[])ArrayUtils.copyInto(r2, new Image[r2.length]);
		}
		r2 = parseArray(xmlParser, this, "newparam");
		if (r2 != null)
		{
			newParams = (ColladaNewParam[])ArrayUtils.copyInto(r2, new ColladaNewParam[r2.length]);
		}
		// The text marker makes ColladaFile build a ColladaTechnique for a technique tag; without
		// it, that tag yields null.
		technique = (ColladaTechnique)parseChildrenMatching(xmlParser, this, new String[]{"technique"}, 0, ColladaFile.getTextMarker());
	}
    
	@Override
	public final void onPrepare(ObjectStack s)
	{
		// Each part is optional and is skipped when absent. The arrays are appended, and the
		// single technique is pushed.
		if (images != null)
		{
			appendArray(s, (Object[])images);
		}
		if (newParams != null)
		{
			appendArray(s, (Object[])newParams);
		}
		if (technique != null)
		{
			s.push(technique);
		}
	}
}
