/*
 * Parses an effect from its start tag. It reads the id and name, then the asset, annotate, image
 * and newparam children, then the profile children. The calls follow the order these children take
 * in an effect, because the pull parser only moves forward. bindEffects later reads profiles[0] as
 * the common profile and stores the built Appearance in value.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ArrayUtils;
import com.nornetor.xml.util.XmlHelper;

class Effect extends ColladaElement {
  final ColladaFile owner;
  public Image[] images;
  public ColladaNewParam[] newParams;
  public ColladaProfile[] profiles;

  public Effect(ColladaFile document, XmlPullParser parser) throws IOException, XmlPullParserException {
    super(document);
    owner = document;
    Object[] items;

    elementId = XmlHelper.getAttribute(parser, "id");
    elementName = XmlHelper.getAttribute(parser, "name");

    parser.next();

    parseArray(parser, this, "asset");
    parseArray(parser, this, "annotate");
    items = parseArray(parser, this, "image");
    if (items != null) images = (Image[]) ArrayUtils.copyInto(items, new Image[items.length]);
    items = parseArray(parser, this, "newparam");
    if (items != null) newParams = (ColladaNewParam[]) ArrayUtils.copyInto(items, new ColladaNewParam[items.length]);
    // Collects the children whose tags are among ColladaFile's profile names.
    items = (Object[]) parseChildrenMatching(parser, this, ColladaFile.getProfileNames(), 1, ColladaFile.getNullMarker());
    profiles = (ColladaProfile[]) ArrayUtils.copyInto(items, new ColladaProfile[items.length]);

  }
}
