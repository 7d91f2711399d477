/*
 * Handles key 1 with GL 1.1 buffer-object calls and passes every other key to GlTextureRenderer.
 * read fills count new buffer names into ids from start; write deletes count names taken from ids
 * at start.
 */
package com.nornetor.gl.vbo;

import com.nornetor.gl.render.GlTextureRenderer;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.b.resource.ResourceBank;

import javax.microedition.khronos.opengles.GL11;

public abstract class VboGlContext extends GlTextureRenderer {
	public VboGlContext(final ResourceBank bank,
			final BitmapFontLoader defaultFont,
			final VboObjectFactory factory, final int[] ints) {
		super(bank, defaultFont, factory, ints);
	}

	@Override
	public void read(final int key, final int[] ids, final int start,
			final int count) {
		// Key 1 stands for buffer objects
		switch (key) {
		case 1:
			((GL11) gl).glGenBuffers(count, ids, start);
			break;
		default:
			super.read(key, ids, start, count);
			break;
		}
	}

	@Override
	public void write(final int key, final int[] ids, final int start,
			final int count) {
		// Key 1 stands for buffer objects
		switch (key) {
		case 1:
			((GL11) gl).glDeleteBuffers(count, ids, start);
			break;
		default:
			super.write(key, ids, start, count);
			break;
		}
	}
}
