/*
 * Skeleton effect whose spawnAt builds a cylinder binding at a given point and scale, and puts a
 * vertex binding for the given bitmap into the first texture node before adding it as a part.
 */
package com.nornetor.b.o.d.particles;

import com.nornetor.gfx.vertex.Appearance;
import com.nornetor.gfx.vertex.Binding;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.ParentNode;
import com.nornetor.gfx.vertex.Skeleton;
import com.nornetor.drawable.sprite.Bitmap2;

public class FlashEffect extends Skeleton {

	public FlashEffect(FlashEffect src) {
		super(src);
	}

	public FlashEffect(GeometryFactory factory) {
		super(factory, 430, 1, 0);
	}

	public void spawnAt(float x, float y, Bitmap2 rm, float scale) {
		GeometryFactory d3d = (GeometryFactory) pool;
		Binding binding = d3d.createCylinder(x, y, 16, 1, false, true, scale);
		ParentNode sub = binding.textures[0];
		// The bitmap binding must be placed as child 0 before getChild(0) is used to set its extra
		// parameters.
		sub.setChild(0, d3d.createVertexBinding(rm));
		sub.getChild(0).setExtraParams(Appearance.getDefaultValueA(), 2, 2);
		addPart(binding);
	}

	@Override
	public Object copy() {
		return new FlashEffect(this);
	}

}
