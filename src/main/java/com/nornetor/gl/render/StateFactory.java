/*
 * Builds GL-backed render state objects keyed by numeric type id, and passes any other id to
 * NodeFactory. Type 101 is built around the factory's renderer, while the other types receive this
 * factory.
 */
package com.nornetor.gl.render;

import com.nornetor.b.resource.ResourceBank;
import com.nornetor.gl.egl.NodeFactory;

/**
 * Create shared state instances.
 *
 */
public class StateFactory extends NodeFactory {
	protected StateFactory(ResourceBank bank) {
		super(bank);
	}
	@Override
	protected Object createObject(int type, int variant, Object arg) {
		switch(type) {
			case 101:
				return new GlRenderState((GlTextureRenderer)getRenderer3());
			case 403:
				return new GlLight(this);
			case 404:
				return new TextureEnvState(this);
			case 408:
				return new FogState(this);
			case 409:
				return new DepthBlendState(this);
			case 410:
				return new CullState(this);
			case 411:
				return new GlMaterial(this);
			case 412:
				return new MaterialState(this);
			default:
				return super.createObject(type, variant, arg);
		}
	}
}
