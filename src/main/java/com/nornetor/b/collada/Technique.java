/*
 * Advances past the start tag, then reads one technique_common child and all technique children.
 * createGeometryNode checks commonTechnique for an instance material.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Technique extends ColladaElement {
  final ColladaFile owner;
  public Object commonTechnique;
  public Object[] techniques;

  public Technique(ColladaFile document, XmlPullParser parser) throws IOException, XmlPullParserException {
    super(document);
    owner = document;
    parser.next();
    commonTechnique = parseObject(parser, this, "technique_common");
    techniques = parseArray(parser, this, "technique");
  }
}
