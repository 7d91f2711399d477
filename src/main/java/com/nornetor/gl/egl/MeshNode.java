/*
 * Thin SkinnedNode subclass that NodeFactory builds for type 407 and ByteBufferNode extends.
 */
package com.nornetor.gl.egl;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.SkinnedNode;

public class MeshNode extends SkinnedNode
{
	protected MeshNode(MeshNode elderNode)
	{
		super(elderNode);
	}

	protected MeshNode(GeometryFactory factory)
	{
		super(factory);
	}
}
