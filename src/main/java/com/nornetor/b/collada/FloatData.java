/*
 * Holds a float list such as a shading color.
 */
package com.nornetor.b.collada;

class FloatData extends DataElement {
  final ColladaFile owner;
  public float[] values;

  public FloatData(ColladaFile document, float[] input) {
    super(document);
    owner = document;
    values = input;
  }

}
