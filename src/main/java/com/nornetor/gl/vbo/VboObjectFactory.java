/*
 * Object factory over StateFactory that builds three inner type codes itself and hands every other
 * code to the superclass.
 */
package com.nornetor.gl.vbo;

import com.nornetor.gl.egl.ByteBufferNode;
import com.nornetor.gl.egl.DynamicVertexBuffer;
import com.nornetor.gl.render.StateFactory;
import com.nornetor.b.core.ObjectFactory;
import com.nornetor.b.resource.ResourceBank;

/**
 * Adds the VBO vertex state, dynamic vertex buffers and buffer nodes to the
 * standard object types.
 */
public class VboObjectFactory extends StateFactory {

	protected VboObjectFactory(final ResourceBank bank) {
		super(bank);
	}

	@Override
	protected Object createObject(final int innerType, final int shift,
			final Object loader) {
		switch (innerType) {
		case 101:
			// getRenderer3 must return a VboGlContext, or the cast throws.
			return new VboVertexState((VboGlContext) getRenderer3());
		case 406:
			// The buffer id comes from the loader and is passed to the new dynamic buffer.
			final int bufferId = ObjectFactory.getIntValue(loader, 0, 0);
			return new DynamicVertexBuffer(this, bufferId);
		case 407:
			return new ByteBufferNode(this);
		}
		return super.createObject(innerType, shift, loader);
	}
}
