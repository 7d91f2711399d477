/*
 * Resolves its url against document.geometries as soon as the start tag is read, then parses the
 * optional bind_material child. createGeometryNode reads that child's commonTechnique.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class InstanceGeometry extends ElementReference {
  final ColladaFile owner;
  public Technique bindMaterial;

  public InstanceGeometry(ColladaFile document, XmlPullParser parser) throws IOException, XmlPullParserException {
    super(document, parser, "url");
    owner = document;

    target = (Geometry) ColladaLookup.findFirstElement(document.geometries, this.url);

    parser.next();
    bindMaterial = (Technique) parseObject(parser, this, "bind_material");
  }
}
