/*
 * Consumes an asset element by advancing the parser once; none of its attributes or content is
 * kept.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Asset extends ColladaElement {
  final ColladaFile owner;

  public Asset(ColladaFile document, XmlPullParser parser) throws IOException, XmlPullParserException {
    super(document);
    owner = document;
    parser.next();
  }
}
