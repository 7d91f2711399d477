/*
 * Sprite that draws a rectangle taken from a bitmap atlas. drawBitmap records the source rectangle
 * and format and lays out the destination into baseX, baseY, spacingX and spacingY; drawFrame and
 * drawFragment first derive the source from a glyph-region cell or from the whole atlas.
 * applyFilter turns that destination into bounds chosen by getIndex, and render draws the stored
 * source.
 */
package com.nornetor.drawable.sprite;

import com.nornetor.b.r.transform.Transform;
import com.nornetor.geometry.AxisBox;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.GeometryUtils;

public class ImageSprite extends AbstractSpriteFont {
	/**
	 * Shared by every instance as layout scratch for drawBitmap; its contents hold only within one
	 * call.
	 */
	private static final AxisBox				scratch	= new AxisBox();

	private float								sizeH;
	private float								sizeW;
	private float								offsetY;
	private float								offsetX;
	private int									flags;

	protected ImageSprite(BitmapFontLoader renderer, int traceId) {
		super(renderer, 113, 0, traceId);
		setBits(2, 260);
		setIndex(0);
	}

	public ImageSprite(ImageSprite src) {
		super(src);
		flags = src.flags;
		offsetX = src.offsetX;
		offsetY = src.offsetY;
		sizeW = src.sizeW;
		sizeH = src.sizeH;
	}

	@Override
	protected AxisBox applyFilter(AxisBox in, AxisBox result) {
		if (atlas == null) {
			result = null;
		} else {
			// Index 2 keeps the input's X range and centre Y and fits the height to the spacing
			// aspect: a 100-wide input centred at Y 50, with spacing 40 by 20, gives a half-height
			// of 25, so Y runs from 25 to 75. Index 3 does the same on X, index 1 scales the base
			// rectangle by input size over spacing, and other indices use the base rectangle
			// unchanged.
			switch (getIndex()) {
				case 2 : {
					float hh = in.centerY();
					float ww = spacingY * in.getWidth() / spacingX * 0.5f;

					result.copyFrom(in);
					result.minY = hh - ww;
					result.maxY = hh + ww;
					break;
				}

				case 3 : {
					float ww = in.centerX();
					float hh = spacingX * in.getHeight() / spacingY * 0.5f;

					result.copyFrom(in);
					result.minX = ww - hh;
					result.maxX = ww + hh;
					break;
				}

				case 1 :
					float scaleX = in.getWidth() / spacingX;
					float scaleY = in.getHeight() / spacingY;
					result.setFromXY(baseX * scaleX, baseY * scaleY, scaleX * (baseX + spacingX),
							scaleY * (baseY + spacingY));
					break;

				default :
					result.setFromXY(baseX, baseY, baseX + spacingX, baseY + spacingY);
					break;
			}

			if (!hasAllBits(3, 4)) {
				result.negate();
			}
		}

		return result;
	}

	public void drawFrame(int frameIdx, int flags, float x, float y, float w, float h, int frameIndex) {
		float u, v, hh, ww;

		// Without a region, a sizeW of zero selects the whole atlas; otherwise the last stored
		// source rectangle is reused.
		if (region == null) {
			if (sizeW == 0) {
				u = v = 0;
				hh = atlas.getWidth();
				ww = atlas.getHeight();
			} else {
				u = offsetX;
				v = offsetY;
				hh = sizeW;
				ww = sizeH;
			}
		} else {
			// rowStride keeps the cell number before firstGlyph is added to it.
			rowStride = (short) frameIdx;
			frameIdx += firstGlyph;

			u = region.cellLeft(frameIdx);
			v = region.cellTop(frameIdx);
			hh = region.u;
			ww = region.v;

			// normalized region: scale to the atlas size
			if (region.getLayoutFlag() == 0) {
				final int width = atlas.getWidth(), height = atlas.getHeight();

				u *= width;
				v *= height;
				hh *= width;
				ww *= height;
			}
		}

		drawBitmap(atlas, u, v, hh, ww, flags, x, y, w, h, frameIndex);
	}

	public void drawFragment(int frameIdx, ImageFragment frag, float scaleFactor) {
		GlyphRegion rg = frag.getPrimary();
		scaleFactor *= frag.getScale();
		// The destination size is the primary region's U by V, times scaleFactor, times the
		// fragment scale; the fragment offset becomes the source format and its alignment becomes
		// the destination format. A primary region is required.
		drawFrame(frameIdx, frag.getOffset(), 0, 0, rg.getU() * scaleFactor, rg.getV() * scaleFactor, frag.getAlignment());
	}

	public void drawBitmap(Bitmap2 bitmap, float u, float v, float hh, float ww, int srcFormat, float x, float y,
			float w, float h, int dstFormat) {
		setAtlas(bitmap);
		offsetX = u;
		offsetY = v;
		sizeW = hh;
		sizeH = ww;
		flags = srcFormat;

		GeometryUtils.layoutRect(x, y, 0, w, h, 0, dstFormat, srcFormat, scratch);
		if (!hasAllBits(3, 4)) {
			scratch.negate();
		}

		float newX = scratch.minX, newY = scratch.minY;
		float newW = scratch.getWidth();
		float newH = scratch.getHeight();

		// invalidate runs only when the laid-out rectangle changes, so repeated identical draws
		// leave the bounds alone.
		if (newX != baseX || newY != baseY || newW != spacingX || newH != spacingY) {
			baseX = newX;
			baseY = newY;
			spacingX = newW;
			spacingY = newH;
			invalidate();
		}

		frameIndex = dstFormat;
	}

	public void drawScaled(Bitmap2 img, float w, float h, int alignment, float scale, int uvMode) {
		// Centres a w by h window in the image, so a 64-wide image with w set to 32 starts the
		// window at 16; the destination is w and h times scale.
		float offsetX = (img.width - w) * 0.5f;
		float offsetY = (img.height - h) * 0.5f;
		float dstW = w * scale;
		float dstH = h * scale;

		drawBitmap(img, offsetX, offsetY, w, h, alignment, 0, 0, dstW, dstH, uvMode);
	}

	public void drawScaledAll(Bitmap2 img, int alignment, float scale, int uvMode) {
		drawScaled(img, img.width, img.height, alignment, scale, uvMode);
	}

	@Override
	public void render(Graphics renderer, Transform matrix, int frameInterval) {
		boolean scaleFlag = false;
		float x, y, w, h;

		if (hasAllFlags(4194304)) {
			AxisBox bb = getBounds();
			x = bb.minX + matrix.getComponent(0);
			y = bb.minY + matrix.getComponent(1);
			w = bb.maxX - bb.minX;
			h = bb.maxY - bb.minY;
		} else {
			x = baseX;
			y = baseY;
			w = spacingX;
			h = spacingY;
		}

		// For formats that isOddFlag accepts, the stored size is compared with width and height
		// swapped.
		if (GeometryUtils.isOddFlag(flags)) {
			scaleFlag = (w != sizeH) || (h != sizeW);
		} else {
			scaleFlag = (w != sizeW) || (h != sizeH);
		}

		if (scaleFlag) {
			renderer.drawRegion(atlas, offsetX, offsetY, sizeW, sizeH, flags, x, y, w, h, 9);
		} else {
			renderer.drawRegionSized(atlas, offsetX, offsetY, sizeW, sizeH, flags, x, y, 9);
		}
	}

	@Override
	public void setIndex(int index) {
		super.setIndex(index);
	}

	@Override
	protected void onIndexChanged(int index) {
		float x = baseX, y = baseY;

		// frameIndex bits move the anchor: 4 adds half the width, or else 2 adds the full width;
		// 0x20 adds half the height, or else 0x10 adds the full height. The frame is then redrawn
		// at that point with the current size.
		if ((frameIndex & 4) != 0) {
			x += spacingX * 0.5f;
		} else if ((frameIndex & 2) != 0) {
			x += spacingX;
		}

		if ((frameIndex & 0x20) != 0) {
			y += spacingY * 0.5f;
		} else if ((frameIndex & 0x10) != 0) {
			y += spacingY;
		}

		drawFrame(index, flags, x, y, spacingX, spacingY, frameIndex);
	}

	@Override
	public Object copy() {
		return new ImageSprite(this);
	}

	public final int getFormat() {
		return flags;
	}
}
