/*
 * Base for elements that wrap a single parsed value.
 */
package com.nornetor.b.collada;

abstract class ValueElement extends ColladaElement {
  final ColladaFile owner;

  public ValueElement(ColladaFile document) {
    super(document);
    owner = document;
  }
  
}
