/*
 * Maps integer type ids to new GL renderer and render-state objects. Types 101 and 403 through 412
 * each get their own class, and any other id is passed to NodeFactory.createObject. The sub and
 * init arguments are used only by the parent's fallback call.
 */
package com.nornetor.gl.cache;

import com.nornetor.b.resource.ResourceBank;
import com.nornetor.gl.egl.NodeFactory;

/**
 * Object factory adding the GL renderer and state object types.
 */
public class ObjectFactory extends NodeFactory {

  protected ObjectFactory(ResourceBank bank) {
    super(bank);
  }

  @Override
  protected Object createObject(int type, int sub, Object init) {
    Object o = null;
    switch (type) {
    case 101:
      // Throws ClassCastException if getRenderer3 does not return an AbstractGlRenderer.
      o = new GlBatchRenderer((AbstractGlRenderer) getRenderer3());
      break;

    case 403:
      o = new CopyableTransform(this);
      break;

    case 404:
      o = new BlendAttribute(this);
      break;

    case 412:
      o = new ShaderState(this);
      break;

    case 408:
      o = new GradientParams(this);
      break;

    case 409:
      o = new DepthBlendState(this);
      break;

    case 410:
      o = new CullState(this);
      break;

    case 411:
      o = new LightMatrix(this);
      break;

    default:
      o = super.createObject(type, sub, init);
      break;
    }
    return o;
  }
}
