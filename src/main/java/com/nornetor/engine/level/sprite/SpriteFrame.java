/*
 * Named, copyable sprite frame holding an array of SpriteEffect frames plus transform, anchor,
 * origin, pivot, scale, offsets and a glyph region. Its only constructor copies another frame
 * field by field, and copy() goes through it, so duplicating a frame always runs that constructor.
 */
package com.nornetor.engine.level.sprite;

import com.nornetor.b.core.CopyUtils;
import com.nornetor.b.core.Copyable;
import com.nornetor.geometry.GeometricShape;
import com.nornetor.geometry.Polygon2D;
import com.nornetor.geometry.Rect2;
import com.nornetor.drawable.sprite.GlyphRegion;
import com.nornetor.tags.Named;

import java.util.Hashtable;

public class SpriteFrame implements Named, Copyable {
	private static final float[] TEMP_BUFFER = new float[2];
	
	private float scaleX = 1;
	private float scaleY = 1;
	private boolean visible = true;

	private String name;
	private Hashtable tags;
	private final SpriteEffect[] frames;
	private Polygon2D transform;
	private boolean mirrored;
	private final Rect2 anchor;
	private final Rect2 origin;
	private float offsetX;
	private float offsetY;
	private GlyphRegion effect;
	private Rect2 pivot;

	public SpriteFrame(SpriteFrame info) {
		super();
		// String.valueOf turns a null name into "null", giving "null_COPY"; copying a copy adds a
		// second suffix, as in "walk_COPY_COPY".
		name = new StringBuffer(String.valueOf(info.name)).append("_COPY").toString();
		// The tags table is assigned, not duplicated, so the copy and its source share one table
		// and changes to it show in both.
		tags = info.tags;
		frames = (SpriteEffect[]) CopyUtils.copyArray(info.frames, new SpriteEffect[info.frames.length]);
		transform = (Polygon2D) GeometricShape.copy(info.transform);
		mirrored = info.mirrored;
		anchor = Rect2.copyOf(info.anchor);
		scaleX = info.scaleX;
		scaleY = info.scaleY;
		origin = Rect2.copyOf(info.origin);
		offsetX = info.offsetX;
		offsetY = info.offsetY;
		effect = (GlyphRegion) CopyUtils.copyOf(info.effect);
		pivot = Rect2.copyOf(info.pivot);
	}

	@Override
	public final String getName() {
		return name;
	}

	public final SpriteEffect getFrame(int columnIndex) {
		// An index outside 0 to getFrameCount() - 1 throws ArrayIndexOutOfBoundsException.
		return frames[columnIndex];
	}

	public final int getFrameCount() {
		return frames.length;
	}

	public final Rect2 getAnchor() {
		return anchor;
	}

	@Override
	public Object copy() {
		return new SpriteFrame(this);
	}

}
