/*
 * Copyable bundle of drawing settings, built either from text with a layout and size (default 36,
 * mode 2) or from a bitmap with an image fragment over its whole area. The copy constructor shares
 * the text, renderer, target and bitmap references, and only the clip goes through
 * CopyUtils.copyOf.
 */
package com.nornetor.ui.screen;

import com.nornetor.b.core.CopyUtils;
import com.nornetor.b.core.Copyable2;
import com.nornetor.b.ai.text.Sequence;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.GlyphRegion;
import com.nornetor.drawable.sprite.ImageFragment;
import com.nornetor.b.o.text.TextLayout;
import com.nornetor.geometry.AxisBox;

public class DrawOptions extends Copyable2 {

	public int mode = 2;
	public Sequence text;
	public TextLayout renderer;
	public int size = 36;
	public AxisBox target;
	public Bitmap2 matrix;
	public ImageFragment clip;

	public DrawOptions() {
	}

	public DrawOptions(Sequence text) {
		this(text, null);
	}

	public DrawOptions(Sequence text, TextLayout renderer) {
		this(text, renderer, 36);
	}

	public DrawOptions(Sequence text, TextLayout renderer, int scaleValue) {
		this.setup(text, renderer, scaleValue);
	}

	public DrawOptions(DrawOptions map) {
		super(map);
		this.mode = map.mode;
		this.text = map.text;
		this.renderer = map.renderer;
		this.size = map.size;
		this.target = map.target;
		this.matrix = map.matrix;
		this.clip = (ImageFragment) CopyUtils.copyOf(map.clip);
	}

	/**
	 * Builds a clip over the full bitmap; for example, a 64 by 32 bitmap gives a region at 0,0
	 * with 64 and 32, sized 64 by 32. In this form text stays null and size stays 36.
	 */
	public DrawOptions(Bitmap2 matrix, float scaleF, int type) {
		this.matrix = matrix;
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		GlyphRegion imagePiece = new GlyphRegion(0.0f, 0.0f, width, height);
		this.clip = new ImageFragment(imagePiece, width, height);
		this.clip.setScale(scaleF);
		this.clip.setAlignment(type);
	}

	public void setup(Sequence text, TextLayout renderer, int scaleValue) {
		this.text = text;
		this.renderer = renderer;
		this.size = scaleValue;
	}

	@Override
	public Object copy() {
		return new DrawOptions(this);
	}
}
