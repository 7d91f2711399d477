package com.nornetor.b.collada;

import org.xmlpull.v1.XmlPullParser;

import com.nornetor.xml.util.XmlHelper;

/**
 * Missing count or offset read as 0, a missing stride as 1. createPrimitives passes stride on unchanged.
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
    stride = XmlHelper.getIntAttribute(parser, "stride", 1);
  }
}
