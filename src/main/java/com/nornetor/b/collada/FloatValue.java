/*
 * Holds a single float such as a phong shininess.
 */
package com.nornetor.b.collada;

class FloatValue extends ValueElement {
  final ColladaFile owner;
  public float value2;

  public FloatValue(ColladaFile document, float in) {
    super(document);
    owner = document;
    value2 = in;
  }
}
