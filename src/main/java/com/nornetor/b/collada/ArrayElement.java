/*
 * Base for typed COLLADA array elements: reads the count, id and name from the start tag, with a
 * missing count read as 0; subclasses fill data.
 */
package com.nornetor.b.collada;

import org.xmlpull.v1.XmlPullParser;

import com.nornetor.xml.util.XmlHelper;

abstract class ArrayElement extends ColladaElement {
  final ColladaFile owner;
  public int count;

  /** parsed array contents */
  public Object data;

  public ArrayElement(ColladaFile document, XmlPullParser parser) {
    super(document);
    owner = document;
    count = XmlHelper.getIntAttributeOrZero(parser, "count");
    elementId = XmlHelper.getAttribute(parser, "id");
    elementName = XmlHelper.getAttribute(parser, "name");
  }
}
