/*
 * Reads the semantic and input_semantic attributes, logging any that are missing; a missing
 * input_set is read as 0.
 */
package com.nornetor.b.collada;

import org.xmlpull.v1.XmlPullParser;

import com.nornetor.xml.util.XmlHelper;

class Semantic extends ColladaElement {
  final ColladaFile owner;
  public String semantic, inputSemantic;
  public int inputSet;

  public Semantic(ColladaFile document, XmlPullParser parser) {
    super(document);
    owner = document;
    semantic = readRequiredAttribute(parser, "semantic");
    inputSemantic = readRequiredAttribute(parser, "input_semantic");
    inputSet = XmlHelper.getIntAttributeOrZero(parser, "input_set");
  }
}
