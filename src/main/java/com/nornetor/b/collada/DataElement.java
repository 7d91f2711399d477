/*
 * Base for elements that wrap parsed data rather than XML content.
 */
package com.nornetor.b.collada;

abstract class DataElement extends ColladaElement {
  final ColladaFile owner;

  public DataElement(ColladaFile document) {
    super(document);
    owner = document;
  }

}
