package com.nornetor.b.collada;

import org.xmlpull.v1.XmlPullParser;

import com.nornetor.xml.util.XmlHelper;

/**
 * Missing count, offset or stride read as 0. createPrimitives passes stride on unchanged.
 */
class Accessor extends ColladaElement {
  final ColladaFile owner;
  public int count, offset, stride;
  public String source;

  public Accessor(ColladaFile document, XmlPullParser parser) {
    super(document);
    owner = document;
    count = XmlHelper.getIntAttributeOrZero(parser, "count");
    offset = XmlHelper.getIntAttributeOrZero(parser, "offset");
    source = XmlHelper.getAttribute(parser, "source");
    stride = XmlHelper.getIntAttributeOrZero(parser, "stride");
  }
}
