/*
 * offset is the position of this input within each interleaved index group, and createPrimitives
 * uses the highest offset plus one as the group size. The source is matched after its hash is
 * stripped. A missing offset or set is read as 0.
 */
package com.nornetor.b.collada;

import org.xmlpull.v1.XmlPullParser;

import com.nornetor.xml.util.XmlHelper;

class SourceInput extends ColladaElement {
  final ColladaFile owner;
  public String semantic, source;
  public int offset, set;

  public SourceInput(ColladaFile document, XmlPullParser parser) {
    super(document);
    owner = document;
    semantic = XmlHelper.getAttribute(parser, "semantic");
    source = XmlHelper.getAttribute(parser, "source"); // is a # uri
    offset = XmlHelper.getIntAttributeOrZero(parser, "offset");
    set = XmlHelper.getIntAttributeOrZero(parser, "set");
  }
}
