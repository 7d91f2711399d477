/*
 * Extends the GL object factory with a buffered variant of type 101 plus two buffer types. Type
 * 101 yields a BufferedGlBatchRenderer, 406 and 407 yield a DynamicVertexBuffer and a
 * ByteBufferNode, and every other type falls through to ObjectFactory.
 */
package com.nornetor.gl.cache;

import com.nornetor.b.resource.ResourceBank;
import com.nornetor.gl.egl.ByteBufferNode;
import com.nornetor.gl.egl.DynamicVertexBuffer;

public class ExtendedObjectFactory extends ObjectFactory {

  protected ExtendedObjectFactory(ResourceBank bank) {
    super(bank);
  }

  @Override
  protected Object createObject(int type, int sub, Object init) {
    Object o = null;
    switch (type) {
    case 101:
      // Throws ClassCastException if getRenderer3 does not return a SwitchedGlRenderer.
      o = new BufferedGlBatchRenderer((SwitchedGlRenderer) getRenderer3());
      break;

    case 407:
      o = new ByteBufferNode(this);
      break;

    case 406:
      // The name is fully qualified because this package has its own ObjectFactory; the int read
      // from init, with both default arguments 0, goes to the buffer constructor.
      o = new DynamicVertexBuffer(this,
              com.nornetor.b.core.ObjectFactory.getIntValue(init, 0, 0));
      break;

    default:
      o = super.createObject(type, sub, init);
      break;
    }
    return o;
  }
}
