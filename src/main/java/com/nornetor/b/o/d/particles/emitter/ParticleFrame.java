/*
 * A particle type drawn from one GlyphRegion, either given or built as a w by h grid over a
 * texture; its frame index is the region's cell count.
 */
package com.nornetor.b.o.d.particles.emitter;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.GlyphRegion;

public class ParticleFrame extends ParticleType {
	
	public final GlyphRegion region;
	
	public ParticleFrame(float scale, int flags, GlyphRegion region) {
		super(scale, flags);
		this.region = region;
	}
	
	public ParticleFrame(float scale, int flags, Bitmap2 tex, int w, int h) {
		this(scale, flags, new GlyphRegion(0f, 0f,
				tex.getWidth() / w, tex.getHeight() / h, w, h));
	}
	
	@Override
	public final int getFrameIndex() {
		return region.cellCount;
	}
	
}
