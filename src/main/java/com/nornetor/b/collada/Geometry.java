/*
 * Reads the id and name, then advances into the element and parses its single mesh child.
 * onPrepare pushes that mesh onto the stack, and dispose disposes it along with this element.
 * buildMeshNodes acts only when the mesh is a ColladaMeshElement.
 */
package com.nornetor.b.collada;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.b.stack.ObjectStack;
import com.nornetor.xml.util.XmlHelper;

class Geometry extends ColladaElement {
  final ColladaFile owner;
  public Mesh mesh;

  public Geometry(ColladaFile document, XmlPullParser parser) throws IOException, XmlPullParserException {
    super(document);
    owner = document;

    elementId = XmlHelper.getAttribute(parser, "id");
    elementName = XmlHelper.getAttribute(parser, "name");

    parser.next();
    mesh = (Mesh) parseObject(parser, this, "mesh");
  }

  @Override
  public void onPrepare(ObjectStack stack) {
    if (mesh != null)
      stack.push(this.mesh);
  }
  
  @Override
  public void dispose() {
    super.dispose();
    if (mesh != null) mesh.dispose();
  }
}
