/*
 * Reads the image attributes, with missing sizes read as 0, then takes initFrom from the first
 * child whose tag is in SOURCE_CHILD_TAGS. loadImages turns initFrom into a path and stores the
 * looked-up bitmap in value, and bindEffects finds the image by id.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.xml.util.XmlHelper;

class Image extends ColladaElement {
  final ColladaFile owner;
  public String format, initFrom;
  public int width, height, depth;

  public Image(ColladaFile document, XmlPullParser parser) throws IOException, XmlPullParserException {
    super(document);
    owner = document;
    elementId = XmlHelper.getAttribute(parser, "id");
    elementName = XmlHelper.getAttribute(parser, "name");
    format = XmlHelper.getAttribute(parser, "format");
    width = XmlHelper.getIntAttributeOrZero(parser, "width");
    height = XmlHelper.getIntAttributeOrZero(parser, "height");
    depth = XmlHelper.getIntAttributeOrZero(parser, "depth");
    parser.next();

    this.initFrom = (String) parseChildrenMatching(parser, this, ColladaLookup.SOURCE_CHILD_TAGS, 0, ColladaFile.getNullMarker());
  }
}
