/*
 * Resolves its url while being parsed, so only effects already in document.effects can be found.
 */
package com.nornetor.b.collada;

import org.xmlpull.v1.XmlPullParser;

class InstanceEffect extends ElementReference {
  final ColladaFile owner;

  public InstanceEffect(ColladaFile document, XmlPullParser parser) {
    super(document, parser, "url");
    owner = document;
    target = (Effect) ColladaLookup.findFirstElement(document.effects, this.url);
  }
}
