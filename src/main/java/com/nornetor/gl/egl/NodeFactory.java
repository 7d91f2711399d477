/*
 * Maps numeric type codes to the EGL node classes, 405 through 422, and passes any other code to
 * StateFactory.createObject.
 */
package com.nornetor.gl.egl;

import com.nornetor.sprite.appearance.AppearanceCache;
import com.nornetor.sprite.appearance.StateFactory;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.core.ObjectFactory;

public abstract class NodeFactory extends StateFactory
{
	protected NodeFactory(ResourceBank resourceBank)
	{
		super(resourceBank);
	}

	@Override
	protected Object createObject(int type, int attr, Object data)
	{
		final Object result;
		switch (type)
		{
		case 405:
			result = new VertexBuffer(this, attr);
			break;
		case 406:
			result = new VertexBufferSet(this, ObjectFactory.getIntValue(data, 0, 0));
			break;
		case 407:
			result = new MeshNode(this);
			break;
		case 415:
			result = new PaletteNode(this);
			break;
		case 421:
			result = new AppearanceCache(this);
			break;
		case 422:
			// attr is passed on as the component buffer of the new array.
			result = new DataBufferNode(this, attr);
			break;
		default:
			result = super.createObject(type, attr, data);
			break;
		}
		return result;
	}
}
