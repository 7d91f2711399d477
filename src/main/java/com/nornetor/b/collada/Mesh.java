/*
 * Base for mesh kinds; the loader builds geometry only for ColladaMeshElement.
 */
package com.nornetor.b.collada;

class Mesh extends ColladaElement {
  final ColladaFile owner;

  Mesh(ColladaFile document) {
    super(document);
    owner = document;
  }

}
