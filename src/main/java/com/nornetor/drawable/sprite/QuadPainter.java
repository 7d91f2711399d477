/*
 * Callback that paints one atlas region into a destination rectangle.
 */
package com.nornetor.drawable.sprite;

public interface QuadPainter {
	public void paint(Bitmap2 atlas, float offsetX, float offsetY, float sizeW, float sizeH, int srcFormat,
			float x, float y, float w, float h, int dstFormat);
}
