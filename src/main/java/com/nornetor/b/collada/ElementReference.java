/*
 * Reference element. The url is read from the attribute the subclass names, and a missing url is
 * logged and left null; subclasses set target.
 */
package com.nornetor.b.collada;

import org.xmlpull.v1.XmlPullParser;

import com.nornetor.xml.util.XmlHelper;

class ElementReference extends ColladaElement {
  final ColladaFile owner;
  public String url;
  public ColladaElement target;

  public ElementReference(ColladaFile document, XmlPullParser parser, String urlAttrib) {
    super(document);
    owner = document;
    sid = XmlHelper.getAttribute(parser, "sid");
    elementName = XmlHelper.getAttribute(parser, "name");
    url = readRequiredAttribute(parser, urlAttrib);
  }
}
