/*
 * Base engine whose factory is an ExtendedObjectFactory over the same ResourceBank. It adds type 1
 * to read and write: read calls gl.deleteTextures and write calls gl.setUniform1iv. Type 0 and all
 * other types fall through to AbstractGlRenderer.
 */
package com.nornetor.gl.cache;

import com.nornetor.b.resource.ResourceBank;
import com.nornetor.drawable.sprite.BitmapFontLoader;

abstract public class SwitchedGlRenderer extends AbstractGlRenderer {
	public SwitchedGlRenderer(ResourceBank bank, BitmapFontLoader loader, int[] customSources, int[] customSizes) {
		super(bank, loader, new ExtendedObjectFactory(bank), customSources, customSizes);
	}
	@Override
	public void read(int type, int[] target, int index, int length) {
		switch (type) {
		case 1 : 
			gl.deleteTextures(length, target, index);
			break;
		default : 
			super.read(type, target, index, length);
		}
	}
	@Override
	public void write(int type, int[] data, int offset, int size) {
		switch (type) {
		case 1 : 
			gl.setUniform1iv(size, data, offset);
			break;
		default : 
			super.write(type, data, offset, size);
		}
	}
}
